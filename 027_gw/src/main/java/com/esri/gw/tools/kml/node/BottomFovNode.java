/*
 * Reads one numeric field-of-view value from an element during SAX parsing. startElement opens the
 * tag on a matching start name and resets the value to 0. endElement parses the element text as a
 * double, then closes the tag on the matching end name. Callers feed events in start-then-end
 * order and read the result through getBottomFov.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/************************ BottomFovNode ************************/
public class BottomFovNode extends Node {

    /**
     * Parsed value; it stays 0 when the text is null or is not a valid number.
     */
    double bottomFov = 0;
    /**
     * Tag names are compared case-insensitively: index 0 is matched on start events and index 1 on
     * end events.
     */
    private static final String[] tagNames = {
            decode(""),
            decode("")
    };
    
    /************************ BottomFovNode ************************/
    public BottomFovNode(Utils utils) {
        this.utils = utils;
    }

    /************************ getBottomFov ************************/
    public double getBottomFov() {
        return bottomFov;
    }

    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        // The tag opens only when it is closed and no child is active, so a repeated start name
        // inside an open tag does not reset the value.
        if (name.equalsIgnoreCase(tagNames[0]) && isTagClosed())
            if (child == null) {
                this.bottomFov = 0;
                OpenTag();
            }
    }
    
    @Override
    public void endElement(String name) throws SAXException {
        
        // This runs on every end event, before the name check, so any end event reassigns the
        // value. For example, text " 12.5 " gives 12.5, while "abc" or null text gives 0.
        if(bodyText != null)
            try
            {
                this.bottomFov = Double.valueOf(bodyText.toString().trim());
            }
            catch (java.lang.NumberFormatException e)
            {
                this.bottomFov = 0;
            }
        else
            this.bottomFov = 0;
        
        // The tag closes only on the matching end name while open, so unrelated end events leave
        // it open.
        if (name.equalsIgnoreCase(tagNames[1])&& isTagOpen())
            if (child == null ) {
                CloseTag();
            }

    }

    /************************ decode ************************/
    // XOR-decodes an obfuscated tag name with this class's rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Each character is XORed with a key picked by its position modulo 5. Positions 0, 5 and
        // 10 use 61, and position 1 uses 75. Applying the same loop twice restores the input.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }
}
