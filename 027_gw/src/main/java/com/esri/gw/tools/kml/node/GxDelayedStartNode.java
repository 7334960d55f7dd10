/*
 * Holds one double read from the text of a matching element while SAX events are passed in. When
 * the name matches STRINGS[0], the tag is closed and no child is set, startElement resets the
 * value to 0.0 and calls OpenTag. endElement parses the collected bodyText, then calls CloseTag
 * when the name matches STRINGS[1], the tag is open and no child is set. getGxDelayedStart returns
 * the last result, which is 0.0 whenever parsing failed.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that reads the delayed start value of its element as a double.
 * 
 */
public class GxDelayedStartNode extends Node {

    double gxDelayedStart;
    private static final String[] STRINGS;

    public GxDelayedStartNode(Utils utils) {
        gxDelayedStart = 0.0D;
        this.utils = utils;
    }

    public double getGxDelayedStart() {
        return gxDelayedStart;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException {
        if (s.equalsIgnoreCase(STRINGS[0]) && isTagClosed() && child == null) {
            gxDelayedStart = 0.0D;
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException {
        if (bodyText != null)
            try
            {
                // Trimming first lets padded text parse, so " 2.5 " yields 2.5; text such as "abc"
                // throws and is caught below.
                gxDelayedStart = Double.valueOf(bodyText.toString().trim()).doubleValue();
            }
            catch(NumberFormatException ex)
            {
                gxDelayedStart = 0.0D;
            }
        else
            gxDelayedStart = 0.0D;
        if (s.equalsIgnoreCase(STRINGS[1]) && isTagOpen())
            if (child == null)
                CloseTag();
            else
                return;
    }

    static
    {
        // Both names are built once when the class loads, so every element event compares against
        // the same interned strings.
        STRINGS = new String[] { decode(""), decode("") };
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with the position, so index 7 uses 7 % 5 = 2 and is XORed with 63; XORing
        // again with the same key restores the character.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
