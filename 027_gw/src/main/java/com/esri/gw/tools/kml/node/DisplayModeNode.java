/*
 * Reads an element's text and maps it to a DisplayModeEnum value. The fourth stored name opens the
 * node, and the third closes it. On every end event, the trimmed body text is compared, ignoring
 * case, with the first and second stored names. A match gives defaultA or hide; other text keeps
 * the last value, and missing body text resets the value to defaultA.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.DisplayModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DisplayModeNode extends Node {

    public DisplayModeEnum getDisplayMode() {
        return displayMode;
    }

    /**
     * This value is returned when no element was ever read.
     */
    DisplayModeEnum displayMode = DisplayModeEnum.defaultA;
    private static final String[] tagNames;
    static {

        // Indices 0 and 1 are text values matched against the body; indices 2 and 3 are the
        // closing and opening tag names.
        String[] tmpTagNames = new String[4];
        int i = 0;

        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tagNames = tmpTagNames;
    }

    // Tag names and values are stored XOR-encoded with a five-value key
    private static String decodeTagName(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] ^= index % 5 == 0 ? 5 : index % 5 == 1 ? 124 : index % 5 == 2 ? 7 : index % 5 == 3 ? 21 : 71;
        }
        return new String(chars).intern();
    }



    public DisplayModeNode(Utils utils) {
        this.utils = utils;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        try {
            // Start tags with any other name are ignored, so nested elements cannot reopen the
            // node.
            if (!name.equalsIgnoreCase(tagNames[3]))
                return;

            if (isTagClosed()) {
                if (child != null)
                    return;
                OpenTag();
            }
        } catch (SAXException e) {
            throw e;
        }
    }

    @Override
    public void endElement(String name) throws SAXException {

        String value;
        if (bodyText != null) {
            value = bodyText.toString().trim();

            // For example, body text with surrounding spaces is trimmed first, so padding around a
            // matching value still selects it.
            if (value.equalsIgnoreCase(tagNames[0])) {
                displayMode = DisplayModeEnum.defaultA;
            } else if (value.equalsIgnoreCase(tagNames[1])) {
                displayMode = DisplayModeEnum.hide;
            }

        } else {
            // With no stored body, even an inner end tag puts the mode back to defaultA.
            displayMode = DisplayModeEnum.defaultA;
        }

        try {
            // The mapping above has already run, so an end tag with another name still updates the
            // mode but never closes the node.
            if (!name.equalsIgnoreCase(tagNames[2]))
                return;

            if (isTagOpen()) {
                if (child != null)
                    return;
                CloseTag();
            }
        } catch (SAXException e) {
            throw e;
        }
    }
}
