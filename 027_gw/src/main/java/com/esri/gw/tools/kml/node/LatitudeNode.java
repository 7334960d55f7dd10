/*
 * Reads one numeric element's text as a double latitude. Opening on tagNames[1] resets the value
 * to 0.0. Every later end event reparses the stored body text, and only the tag in tagNames[0]
 * closes the node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatitudeNode extends Node {

    /**
     * Stays 0.0 when the text is missing or cannot be parsed, so callers cannot tell a parsed zero
     * from a failure.
     */
    double latitude = 0.0D;

    public LatitudeNode(Utils utils) {
        this.utils = utils;
    }

    public double getLatitude() {
        return this.latitude;
    }

    @Override
    public void startElement(String string, Attributes attrbts) throws SAXException {
        if ((string.equalsIgnoreCase(tagNames[1])) && (isTagClosed())) {
            if (this.child == null) {
                // The reset keeps a value from an earlier element from surviving if this element
                // has no text.
                this.latitude = 0.0D;
                OpenTag();
            }
        }
    }

    @Override
    public void endElement(String string) throws SAXException {
        // This runs on every end event, not only the matching one. For example, body " 37.42 "
        // trims to 37.42, while "abc" throws and becomes 0.0.
        try {
            if (this.bodyText != null) {
                this.latitude = Double.valueOf(this.bodyText.toString().trim()).doubleValue();
            } else {
                this.latitude = 0.0D;
            }
        } catch (NumberFormatException e) {
            this.latitude = 0.0D;
        }
        // Closing is checked after parsing, so getLatitude already holds the final value when the
        // parent sees the tag closed.
        if ((string.equalsIgnoreCase(tagNames[0])) && (isTagOpen()) && (this.child == null)) {
            CloseTag();
        }
    }
    private static final String[] tagNames = {
        decode(""),
        decode("")
    };

    // Decodes an XOR-obfuscated tag name literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            // Same five-step repeating XOR loop as the other nodes, but with its own values.
            switch (pos % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
