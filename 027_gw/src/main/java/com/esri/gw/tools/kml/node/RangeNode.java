/*
 * Pulls a numeric range out of an XML element's body text while SAX parsing. startElement resets
 * the value and opens the tag, endElement parses the collected body text and then closes the tag,
 * and getRange returns the result.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RangeNode extends Node {
    /**
     * Last parsed value, or 0.0 when there was no body text or it was not a number.
     */
    double range;

    public RangeNode(Utils utils) {
        this.range = 0.0;

        utils = utils;
    }

    public double getRange() {
        return this.range;
    }

    @Override
    public void startElement(String localName, Attributes attributes) throws SAXException {
        // Opens only when the name matches tagNames[0] (ignoring case), the tag is closed and no
        // child node is active.
        if (!localName.equalsIgnoreCase(tagNames[0]) || !isTagClosed() || child != null) {
        } else {
            this.range = 0.0;

            OpenTag();
        }
    }

    @Override
    public void endElement(String localName) throws SAXException {
        if (bodyText != null) {
            try {
                // For example, body " 1500.5 " trims to 1500.5, while "abc" throws and falls back
                // to 0.0.
                range = Double.valueOf(bodyText.toString().trim());
            } catch (NumberFormatException ex) {
                range = 0.0;
            }
        } else {
            range = 0.0;
        }

        // The range is set before this name check, so every end event received overwrites it.
        if (!localName.equalsIgnoreCase(tagNames[1]) || !isTagOpen() || child != null) {
        } else {
            CloseTag();
        }
    }

    private static final String tagNames[];

    static {
        tagNames = new String[] {
            decode(""), decode("")
        };
    }

    // Restores an XOR-obfuscated string; the key repeats every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 79;
                    break;
            }
            // XOR-ing again with the same key gives back the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
