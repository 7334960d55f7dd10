/*
 * Holds one int read from the text of a matching element while SAX events are passed in. When the
 * name matches STRINGS[1], the tag is closed and no child is set, startElement resets the value to
 * 0 and calls OpenTag. endElement parses the trimmed bodyText, then calls CloseTag when the name
 * matches STRINGS[0] with the tag open and no child. getGxDrawOrder returns the last result.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that reads the draw order value of its element as an int.
 * 
 */
public class GxDrawOrderNode extends Node {

    int gxDrawOrder;
    private static final String[] STRINGS;

    public GxDrawOrderNode(Utils utils) {
        gxDrawOrder = 0;
        this.utils = utils;
    }

    public int getGxDrawOrder() {
        return gxDrawOrder;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException {
        if (s.equalsIgnoreCase(STRINGS[1]) && isTagClosed()) {
            if (child == null) {
                gxDrawOrder = 0;
                OpenTag();
            }
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException {
        if (bodyText != null) {
            try {
                // Integer.parseInt accepts only whole numbers in int range, so "3" gives 3, while
                // "3.0" or "99999999999" throws and leaves 0.
                gxDrawOrder = Integer.parseInt(bodyText.toString().trim());
            }
            catch (NumberFormatException ex) {
                gxDrawOrder = 0;
            }
        } else {
            // With no collected text the value is reset, so a stale number never outlives an empty
            // element.
            gxDrawOrder = 0;
        }
        if (s.equalsIgnoreCase(STRINGS[0]) && isTagOpen()) {
            if (child == null) {
                CloseTag();
            }
        }
    }

    static
    {
        // Built once when the class loads; the names are compared ignoring case on each event.
        STRINGS = new String[] { decode(""), decode("") };
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Each position picks its key from index % 5, so index 5 reuses the key of index 0, which
        // is 71.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
