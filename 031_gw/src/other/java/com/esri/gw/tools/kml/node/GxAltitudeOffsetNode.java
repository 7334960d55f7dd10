/*
 * Parses the text of one element into a double offset, defaulting to 0.0. startElement opens the
 * node on its tag and resets the value, endElement parses the collected text and then closes the
 * node if the tag matches. Callers read the result through getGxAltitudeOffset.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAltitudeOffsetNode extends Node {
    /**
     * altitude offset
     **/
    double gxAltitudeOffset = 0.0d;

    /**
     * root node identifier
     */
    private static final String tagName;

    static {
        // The tag name is built with the same position-modulo-5 XOR scheme, using this class's own
        // keys.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        // XOR-decode the characters, the first one before the length check
        do {
            int key;
            switch (position % 5) {
            case 0:
                key = 111;
                break;
            case 1:
                key = 82;
                break;
            case 2:
                key = 59;
                break;
            case 3:
                key = 19;
                break;
            default:
                key = 54;
                break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < length);
        tagName = new String(chars).intern();
    }

    /**
     * get altitude offset
     * 
     * return altitude offset
     */
    public double getGxAltitudeOffset() {
        return gxAltitudeOffset;
    }

    /**
     * startElement.
     * 
     * @param tag
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String tag, Attributes attributes)
        throws SAXException {
        if (tag.equalsIgnoreCase(tagName) && isTagClosed() && child == null) {
            // Resetting on open keeps a reused node from reporting a previous element's offset.
            gxAltitudeOffset = 0.0d;
            OpenTag();
            return;
        }
    }

    /**
     * endElement.
     * 
     * @param tag
     * @throws SAXException
     */
    @Override
    public void endElement(String tag) throws SAXException {
        // Parsing runs on every end event, before the tag check, so the value is always set before
        // the node can close.
        if (textBuffer != null) {
            try {
                String value = textBuffer.toString().trim();
                // The trimmed text goes through Double.valueOf: " 12.5 " becomes 12.5 and "abc"
                // falls to the catch. Only NumberFormatException is caught, and both the catch and
                // the null-buffer case give 0.0.
                gxAltitudeOffset = Double.valueOf(value);
            } catch (NumberFormatException e) {
                gxAltitudeOffset = 0.0d;
                if (GeometryNode.breakAfterMatch) {
                    gxAltitudeOffset = 0.0d;
                }
            }
        } else {
            gxAltitudeOffset = 0.0d;
        }

        // close altitude offset tag
        if (tag.equalsIgnoreCase(tagName) && isTagOpen() && child == null) {
            CloseTag();
            return;
        }
    }
}
