/*
 * Captures the text of one element as a phone number string during SAX parsing. A matching start
 * element clears the value and opens the tag, but only while the tag is closed and no child is
 * set. Every end element copies the trimmed accumulated body text, and a matching end element
 * closes the tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that stores the trimmed body text of its element as a phone number.
 */
public class PhoneNumberNode extends Node {

    /**
     * Assigned only an empty string or a trimmed body, so it is never null and getPhoneNumber
     * returns an empty string before any element is read.
     */
    String phoneNumber;
    private static final String[] elementNames;

    static {
        elementNames = new String[] {
                decode(""),
                decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation applied to the stored name bodyText.
     */
    private static String decode(String encoded) {
        // Keys cycle 121, 54, 124, 79, 106 by index modulo 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PhoneNumberNode(Utils kmlUtils) {
        this.phoneNumber = "";
        this.utils = kmlUtils;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void startElement(String localName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(elementNames[0]) && this.isTagClosed() && this.child == null) {
            // Clearing here drops any number from an earlier element when the node is reused.
            this.phoneNumber = "";
            this.OpenTag();
        }
    }

    @Override
    public void endElement(String localName) throws SAXException {
        // Runs on every end element, whether or not the tag matches, so the value follows the
        // latest body text whenever one exists; a null buffer leaves the previous value in place.
        if (this.bodyText != null) {
            this.phoneNumber = this.bodyText.toString().trim();
        }

        // Index 1 names the closing element and is checked separately from index 0, which opens
        // the tag.
        if (localName.equalsIgnoreCase(elementNames[1]) && this.isTagOpen() && this.child == null) {
            this.CloseTag();
        }
    }
}
