/*
 * Collects the trimmed text of one element as a display name from SAX events. A start tag with the
 * second stored name opens the node and clears the previous name, but only while the node is
 * closed and has no child. Every end event copies the current body text, whatever its name. Only
 * an end tag with the first stored name closes the node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DisplayNameNode extends Node {

    /**
     * Stays empty until body text has been stored and an end event has been seen.
     */
    String displayName = "";

    private static final String[] tagNames;
    static {

        String[] tmpTagNames = new String[2];
        int i = 0;

        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tagNames = tmpTagNames;
    }

    // Tag names are stored XOR-encoded with a five-value key
    private static String decodeTagName(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] ^= index % 5 == 0 ? 78 : index % 5 == 1 ? 122 : index % 5 == 2 ? 109 : index % 5 == 3 ? 127 : 82;
        }
        return new String(chars).intern();
    }


    public DisplayNameNode(Utils utils) {
        this.utils = utils;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        try {
            // Other start tags are ignored, so nested elements neither clear the name nor reopen
            // the node.
            if (!name.equalsIgnoreCase(tagNames[1]))
                return;

            if (isTagClosed()) {
                if (child != null)
                    return;
                // The reset keeps a previous element's name from surviving if the new one stores
                // no body.
                displayName = "";
                OpenTag();
            }
        } catch (SAXException e) {
            throw e;
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // This runs before the name check, so an inner end tag also refreshes the name with the
        // body collected so far.
        if (bodyText != null) {
            displayName = bodyText.toString().trim();
        }

        try {
            if (!name.equalsIgnoreCase(tagNames[0]))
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
