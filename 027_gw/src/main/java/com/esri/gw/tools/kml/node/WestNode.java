/*
 * Reads a western bound as a double from an element's text in the SAX node tree. startElement
 * zeroes the value and opens the node on the opening tag name. endElement parses the trimmed body
 * text and closes the node on the closing tag name. Both names come from a static table decoded at
 * class load.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WestNode extends Node {
    
    /**
     * Stays 0 until a parse succeeds, so 0 also stands for missing or unparseable text.
     */
    double west = 0;

    public double getWest() {
        return west;
    }

    public WestNode(Utils utils) {
        this.utils = utils;
    }
    
    private static final String[] tagNames = new String[]{decode(""), decode("")};

    // Tag names are stored XOR-encoded and restored when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Masks cycle every five characters (68, 70, 118, 112, 101), so character 7 uses the
            // same mask as character 2.
            switch (index % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase(tagNames[0])) {
            if (this.isTagClosed()) {
                if (this.child == null) {
                    this.west = 0;
                    this.OpenTag();
                }
            }
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Parsing runs on every end event, before the name check. For example, " -122.5 " trims to
        // "-122.5" and yields -122.5, while "abc" or an all-blank body throws
        // NumberFormatException and leaves 0.
        if (this.bodyText != null) {
            try {
                this.west = Double.valueOf(this.bodyText.toString().trim());
            } catch (NumberFormatException e) {
                this.west=0;
            }
        }
        else this.west=0;
        // The node closes only when it is open and has no child, so end events meant for a nested
        // node do not close it.
        if (name.equalsIgnoreCase(tagNames[1])) {
            if (this.isTagOpen()) {
                if (this.child == null) {
                    this.CloseTag();
                }
            }
        }
    }
}
