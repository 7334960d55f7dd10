/*
 * Reads a single number from an element's body text. startElement opens the node on the element
 * matching tagNames[1], but only while the node is closed and has no child, and resets the value
 * to 0.0. endElement parses the body and then closes the node on the element matching tagNames[0].
 * Body storing is turned on in the constructor.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RightFovNode extends Node {
    public RightFovNode(Utils utils) {
        super();
        setBodyStore(true);
        this.utils = utils;
    }

    /**
     * Stays 0.0 when there is no body text or when the text is not a valid double.
     */
    double rightFov = 0.0;
    
    private static final String[] tagNames = {
        decode(""), decode("")
    };

    // Reverses the XOR masking applied to the tag names.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    public double getRightFov() {
        return rightFov;
    }
    
    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (!name.equalsIgnoreCase(tagNames[1])) {
            return;
        }
        if (!isTagClosed()) {
            return;
        }
        if (child != null) {
            return;
        }
        rightFov = 0.0;
        OpenTag();
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Parsing happens on every end event before the name is checked, so an unmatched end event
        // can still overwrite the value. For example, a body of " 45.5 " trims to 45.5, while
        // "abc" gives 0.0.
        if (bodyText != null) {
            try {
                rightFov = Double.valueOf(bodyText.toString().trim());
            } catch (NumberFormatException e) {
                rightFov = 0.0;
            }
        }
        else {
            rightFov = 0.0;
        }
        
        if (!name.equalsIgnoreCase(tagNames[0])) {
            return;
        }
        if (!isTagOpen()) {
            return;
        }
        if (child != null) {
            return;
        }
        CloseTag();
    }
}
