/*
 * Reads one numeric element value from SAX events into a double. startElement resets the value and
 * opens the node on a matching start tag. endElement parses the body text gathered by Node and
 * closes the node on a matching end tag. Missing or unparsable text gives 0.0.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LongitudeNode extends Node{
    /**
     * Starts at 0.0 and is set back to 0.0 on each accepted start tag, so a value from an earlier
     * element does not carry over.
     */
    double longitude = 0.0;
    private static final String[] tagNames;

    // Tag names are stored XOR-encoded with a five-value key
    static {
        String[] encoded = { "", "" };
        String[] arrstring = new String[2];
        for (int n = 0; n < encoded.length; n++) {
            char[] arrc = encoded[n].toCharArray();
            for (int n2 = 0; n2 < arrc.length; n2++) {
                int key;
                switch (n2 % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 50;
                        break;
                }
                // Each char is XORed with the key picked by its index modulo 5, so index 7 uses
                // the case-2 key.
                arrc[n2] = (char) (arrc[n2] ^ key);
            }
            arrstring[n] = new String(arrc).intern();
        }
        tagNames = arrstring;
    }

    public LongitudeNode(Utils utils) {
        this.utils = utils;
    }

    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opens only while closed and with no active child, so a nested element does not restart
        // the node.
        if (name.equalsIgnoreCase(tagNames[0]) && this.isTagClosed()) {
            if (this.child == null) {
                this.longitude = 0.0;
                this.OpenTag();
            }
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (this.bodyText != null) {
            try {
                // The text is trimmed before parsing, so " -122.5 " yields -122.5, while "abc"
                // throws and falls to 0.0.
                this.longitude = Double.valueOf(this.bodyText.toString().trim());
            }
            catch (NumberFormatException numberFormatException) {
                this.longitude = 0.0;
            }
        } else {
            this.longitude = 0.0;
        }
        // Parsing above runs on every end event, whatever its name. Closing needs tagNames[1], an
        // open node and no child.
        if (name.equalsIgnoreCase(tagNames[1]) && this.isTagOpen() && this.child == null) {
            this.CloseTag();
        }
    }
}
