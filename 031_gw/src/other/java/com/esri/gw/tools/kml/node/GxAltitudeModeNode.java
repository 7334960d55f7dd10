/*
 * Parses the text of one element into an AltitudeModeEnum, defaulting to clampToGround.
 * startElement opens the node on its tag and resets the value, endElement parses the collected
 * text and then closes the node if the tag matches. Callers read the result through
 * getGxAltitudeMode after the node reports itself closed.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAltitudeModeNode extends Node {
    /**
     * altitude mode
     **/
    AltitudeModeEnum gxAltitudeMode = AltitudeModeEnum.clampToGround;

    /**
     * root node identifier
     */
    private static final String tagName;

    static {
        // The single tag name is built with the same XOR scheme as in GroundOverlayNode, using its
        // own five-key cycle.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        // XOR-decode the characters, the first one before the length check
        do {
            int key;
            switch (position % 5) {
            case 0:
                key = 92;
                break;
            case 1:
                key = 7;
                break;
            case 2:
                key = 66;
                break;
            case 3:
                key = 25;
                break;
            default:
                key = 97;
                break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < length);
        tagName = new String(chars).intern();
    }

    /**
     * get altitude mode
     * 
     * return altitude mode
     */
    public AltitudeModeEnum getGxAltitudeMode() {
        return gxAltitudeMode;
    }

    /**
     * startElement.
     * 
     * @param tag
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String tag, Attributes attributes)
        throws SAXException {
        if (tag.equalsIgnoreCase(tagName) && isTagClosed() && child == null) {
            // Resetting on open means a reused node never carries over a previous element's value.
            gxAltitudeMode = AltitudeModeEnum.clampToGround;
            OpenTag();
            return;
        }
    }

    /**
     * endElement.
     * 
     * @param tag
     * @throws SAXException
     */
    @Override
    public void endElement(String tag) throws SAXException {
        // The text is parsed on every end event, before the tag check, and every path leaves
        // gxAltitudeMode set.
        if (textBuffer != null) {
            String value = textBuffer.toString().trim();
            try {
                // Enum.valueOf matches the trimmed text exactly and case-sensitively, so "
                // clampToGround " succeeds but "ClampToGround" throws and falls back to the
                // default.
                gxAltitudeMode = AltitudeModeEnum.valueOf(value);
            } catch (Exception e) {
                gxAltitudeMode = AltitudeModeEnum.clampToGround;
            }
            // When GeometryNode.breakAfterMatch is set, the parsed value is replaced with
            // clampToGround whatever the text said.
            if (GeometryNode.breakAfterMatch) {
                gxAltitudeMode = AltitudeModeEnum.clampToGround;
            }
        } else {
            gxAltitudeMode = AltitudeModeEnum.clampToGround;
        }

        // close altitude mode tag
        if (tag.equalsIgnoreCase(tagName) && isTagOpen() && child == null) {
            CloseTag();
            return;
        }
    }
}
