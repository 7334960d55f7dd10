/*
 * Reads a color element during SAX parsing into a Color object. startElement creates a fresh Color
 * and opens the tag on a matching start name. endElement passes the trimmed body text to
 * Color.setColor and closes the tag on the matching end name. getColor returns null until the
 * first start event creates the object.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/************************ ColorNode ************************/
public class ColorNode extends Node{

    /**
     * Replaced by a new instance at each opening, so a reference taken earlier keeps its old
     * values.
     */
    Color color;
    private static final String[] tagNames = {
            decode(""),
            decode("")
    };
    
    /************************ ColorNode ************************/
    public ColorNode(Utils utils) {
        this.utils = utils;
    }

    /************************ getColor ************************/
    public Color getColor() {
        return color;
    }

    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        // Index 1 is the start name and index 0 the end name here, the reverse of BottomFovNode
        // and CookieNode.
        if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed())
            if (child == null) {
                this.color = new Color();
                OpenTag();
            }
    }
    
    @Override
    public void endElement(String name) throws SAXException {

        // Parsing the text is left to Color.setColor; this node only trims it. This line needs
        // startElement to have already created color.
        if (this.bodyText != null)
            color.setColor(bodyText.toString().trim());

        // The tag closes only on the matching end name while it is open and no child is active.
        if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen())
            if (child == null ) {
                CloseTag();
            }

    }

    /************************ decode ************************/
    // XOR-decodes an obfuscated tag name with this class's rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Same position-modulo-5 XOR scheme, with keys 74, 95, 41, 88 and 98.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
