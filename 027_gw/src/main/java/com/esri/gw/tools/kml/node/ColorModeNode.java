/*
 * Reads a color mode element during SAX parsing into a ColorModeEnum value. startElement opens the
 * tag on a matching start name and resets the mode to normal. endElement maps the trimmed text to
 * an enum constant by name, then closes the tag on the matching end name. getColorMode returns the
 * result, which falls back to normal when the text is missing or unrecognized.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ColorModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/************************ ColorModeNode ************************/
public class ColorModeNode  extends Node{

    /**
     * Starts as normal, so a node that never sees an element still reports normal.
     */
    ColorModeEnum colorMode = ColorModeEnum.normal;
    private static final String[] tagNames = {
            decode(""),
            decode("")
    };
    
    /************************ ColorModeNode ************************/
    public ColorModeNode(Utils utils) {
        this.utils = utils;
    }

    /************************ getColorMode ************************/
    public ColorModeEnum getColorMode() {
        return colorMode;
    }

    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        if (name.equalsIgnoreCase(tagNames[0]) && isTagClosed())
            if (child == null) {
                this.colorMode = ColorModeEnum.normal;
                OpenTag();
            }
    }
    
    @Override
    public void endElement(String name) throws SAXException {

        // This runs for every end event, before the tag-name check.
        if(bodyText != null){
            String str = bodyText.toString().trim();
            try
            {
                // valueOf matches constant names exactly and case-sensitively, so "normal" maps
                // but "Normal" throws and falls back to normal. The broad catch turns any failure
                // into the default.
                this.colorMode = ColorModeEnum.valueOf(str);
            }
            catch (Exception e)
            {
                this.colorMode = ColorModeEnum.normal;
            }
        }else{
            this.colorMode = ColorModeEnum.normal;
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
        // Same position-modulo-5 XOR scheme, with keys 68, 110, 16, 16 and 46.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
