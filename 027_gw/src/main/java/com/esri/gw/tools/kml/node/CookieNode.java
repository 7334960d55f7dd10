/*
 * Captures the text of a cookie element as a trimmed string during SAX parsing. startElement
 * clears the value and opens the tag on a matching start name, provided it is closed and has no
 * child. endElement copies the trimmed body text and closes the tag on the matching end name.
 * getCookie returns the last captured text, or the empty string if none was read.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/************************ CookieNode ************************/
public class CookieNode extends Node {

    /**
     * Starts empty rather than null, so getCookie never returns null.
     */
    String cookie = "";
    private static final String[] tagNames = {
            decode(""),
            decode("")
    };
    
    /************************ CookieNode ************************/
    public CookieNode(Utils utils) {
        this.utils = utils;
    }

    /************************ getCookie ************************/
    public String getCookie() {
        return cookie;
    }

    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        if (name.equalsIgnoreCase(tagNames[0]) && isTagClosed())
            if (child == null) {
                this.cookie = "";
                OpenTag();
            }
    }

    @Override
    public void endElement(String name) throws SAXException {
        
        // Unlike the numeric and enum nodes, null text leaves the previous value in place. Any end
        // event that carries text overwrites it, even one whose name does not match.
        if(bodyText != null){
            this.cookie = bodyText.toString().trim();
        }
        
        // The tag closes only on the matching end name while it is open and no child is active.
        if (name.equalsIgnoreCase(tagNames[1])&& isTagOpen())
            if (child == null ) {
                CloseTag();
            }

    }

    /************************ decode ************************/
    // XOR-decodes an obfuscated tag name with this class's rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Same position-modulo-5 XOR scheme, with keys 52, 33, 27, 80 and 60.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
