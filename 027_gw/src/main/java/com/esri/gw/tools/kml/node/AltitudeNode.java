/*
 * Tracks one altitude element during SAX parsing and turns its body text into a double.
 * startElement opens the node and resets the value, and endElement parses the collected text and
 * closes the node once the matching closing name arrives. getAltitude then returns the result.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AltitudeNode extends Node {
    /**
     * Holds 0.0 until a body parses, and is reset to 0.0 each time the node opens.
     */
    double altitude = 0.0d;

    public AltitudeNode(Utils utils) {
        this.utils = utils;
    }

    public double getAltitude() {
        return this.altitude;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opening only happens from the closed state with no child, so a repeated opening name
        // while the node is already open is ignored.
        if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && this.child == null) {
            this.altitude = 0.0d;
            OpenTag();
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Parsing runs on every end event, before the closing-name check. Null or unparsable text
        // gives 0.0, so a body of " 12.5 " yields 12.5 and "abc" yields 0.0.
        if (this.bodyText != null) {
            try {
                this.altitude = Double.valueOf(this.bodyText.toString().trim());
            } catch (NumberFormatException e) {
                this.altitude = 0.0d;
            }
        } else {
            this.altitude = 0.0d;
        }
        if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
            CloseTag();
        }
    }

    /**
     * Index 1 is matched when opening and index 0 when closing.
     */
    private static final String[] tagNames = new String[] {
            decodeTagName(""),
            decodeTagName("")
    };

    // Tag names are stored XOR-encoded with a five-character rolling key.
    private static String decodeTagName(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters; index 7 gives 7 % 5 = 2, so key 73 is used.
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
