/*
 * Reads a width as a double from an element's text in the SAX node tree. startElement zeroes the
 * value and opens the node on the opening tag name. endElement parses the trimmed body text and
 * closes the node on the closing tag name. The names come from a static table decoded when the
 * class loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WidthNode extends Node {
    
    /**
     * 0 stands for unset, missing or unparseable width.
     */
    double width = 0;

    public double getWidth() {
        return width;
    }

    public WidthNode(Utils utils) {
        this.utils = utils;
    }

    private static final String[] tagNames = new String[]{decode(""), decode("")};

    // Tag names are stored XOR-encoded and restored when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask cycles every five characters (15, 125, 87, 97, 65), so character 5 reuses
            // the mask of character 0.
            switch (index % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 65;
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
                    this.width = 0;
                    this.OpenTag();
                }
            }
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Parsed on every end event, before the name check. For example, "2.5" gives 2.5, while
        // "wide" throws NumberFormatException and resets the value to 0, as does a null body.
        if (this.bodyText != null) {
            try {
                this.width = Double.valueOf(this.bodyText.toString().trim());
            } catch (NumberFormatException e) {
                this.width=0;
            }
        }
        else this.width=0;
        // The node closes only when it is open and has no child, matching the guard in
        // startElement.
        if (name.equalsIgnoreCase(tagNames[1])) {
            if (this.isTagOpen()) {
                if (this.child == null) {
                    this.CloseTag();
                }
            }
        }
    }
}
