/*
 * Holds one double read from the text of a matching element while SAX events are passed in. When
 * the name matches STRINGS[0], the tag is closed and no child is set, startElement resets the
 * value to 0.0 and calls OpenTag. endElement parses the collected bodyText, then calls CloseTag
 * when the name matches STRINGS[1], the tag is open and no child is set. getGxDuration returns the
 * last result.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that reads the duration value of its element as a double.
 * 
 */
public class GxDurationNode extends Node {

    double gxDuration;
    private static final String[] STRINGS;

    public GxDurationNode(Utils utils) {
        gxDuration = 0.0D;
        this.utils = utils;
    }

    public double getGxDuration() {
        return gxDuration;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException {
        if (s.equalsIgnoreCase(STRINGS[0]) && isTagClosed() && child == null) {
            gxDuration = 0.0D;
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException {
        if (bodyText != null)
            try
            {
                // Double.valueOf accepts signs and exponents after trimming, so " 1e3 " yields
                // 1000.0; unparsable text falls to the catch and gives 0.0.
                gxDuration = Double.valueOf(bodyText.toString().trim()).doubleValue();
            }
            catch(NumberFormatException ex)
            {
                gxDuration = 0.0D;
            }
        else
            gxDuration = 0.0D;
        if (s.equalsIgnoreCase(STRINGS[1]) && isTagOpen())
            if (child == null)
                CloseTag();
            else
                return;
    }

    static
    {
        // Both names are built once when the class loads and interned.
        STRINGS = new String[] { decode(""), decode("") };
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Index 3 uses 3 % 5 = 3 and is XORed with 96; the cycle repeats every five characters.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
