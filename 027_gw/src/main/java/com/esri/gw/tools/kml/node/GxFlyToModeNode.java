/*
 * Maps the text of a matching element to a GxFlyToModeEnum while SAX events are passed in. When
 * the name matches STRINGS[0], the tag is closed and no child is set, startElement resets the mode
 * to undefined and calls OpenTag. endElement compares the trimmed bodyText against two names and
 * picks smooth, bounce or undefined. It then calls CloseTag when the name matches STRINGS[2], the
 * tag is open and no child is set. getGxFlyToModeNode returns the last mode.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.GxFlyToModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that reads the fly-to mode of its element into a GxFlyToModeEnum
 * (smooth, bounce, or undefined when the bodyText matches neither).
 * 
 */
public class GxFlyToModeNode extends Node {

    GxFlyToModeEnum gxFlyToMode;
    private static final String STRINGS[];

    public GxFlyToModeNode(Utils utils) {
        // Starts as undefined so a getter call before any element is read still returns a value
        // rather than null.
        gxFlyToMode = GxFlyToModeEnum.undefined;
        this.utils = utils;
    }

    public GxFlyToModeEnum getGxFlyToModeNode() {
        return gxFlyToMode;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException {
        if (s.equalsIgnoreCase(STRINGS[0]) && isTagClosed() && child == null) {
            gxFlyToMode = GxFlyToModeEnum.undefined;
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException {
        if (bodyText != null)
        {
            String s1 = bodyText.toString().trim();
            // Comparisons ignore case and run on trimmed text, so a match with STRINGS[1] gives
            // smooth, one with STRINGS[3] gives bounce, and any other text gives undefined.
            if (s1.equalsIgnoreCase(STRINGS[1]))
                gxFlyToMode = GxFlyToModeEnum.smooth;
            else
            if (s1.equalsIgnoreCase(STRINGS[3]))
                gxFlyToMode = GxFlyToModeEnum.bounce;
            else
                gxFlyToMode = GxFlyToModeEnum.undefined;
        } else
        {
            // A missing body also yields undefined, matching the default set by the constructor
            // and startElement.
            gxFlyToMode = GxFlyToModeEnum.undefined;
        }
        if (s.equalsIgnoreCase(STRINGS[2]) && isTagOpen())
            if (child == null)
                CloseTag();
            else
                return;
    }

    static
    {
        // All four names are built once when the class loads; indexes 1 and 3 are body values,
        // while 0 and 2 are element names.
        STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Index 9 uses 9 % 5 = 4 and falls to the default key 36; each character is XORed with the
        // key for its position.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
