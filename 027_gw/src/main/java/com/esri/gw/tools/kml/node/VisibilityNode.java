/*
 * Tracks a boolean visibility value for one element inside a SAX-driven node tree. startElement
 * resets the flag and opens the node when the first tag name arrives while the node is closed and
 * has no child. endElement recomputes the flag from the collected body text and closes the node on
 * the second tag name. All three tag names come from a static table that decode fills once when
 * the class loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds a visibility flag read from an element's text.
 */
public class VisibilityNode extends Node {

    /**
     * Entry 0 is matched when opening, entry 1 when closing, and entry 2 is the body text that
     * counts as visible.
     */
    private static final String[] tagNames = new String[]{decode(""), decode(""), decode("")};

    boolean visible = false;

    public boolean getVisibility() {
        return this.visible;
    }

    public VisibilityNode(Utils utils) {
        this.utils = utils;
    }

    // Tag names are stored XOR-encoded and restored when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats in a cycle of five, so characters 0 and 5 both use 14 and character
            // 6 uses 15; XOR with the same mask gives back the original character.
            switch (index % 5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 110;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase(tagNames[0]) && this.isTagClosed() && this.child == null) {
            this.visible = false;
            this.OpenTag();
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // This shared static flag from GeometryNode overrides the text: while it is true, visible
        // ends up false whatever the body says.
        boolean flag = GeometryNode.flag;
        // The flag is recomputed on every end event, even for unrelated element names, before the
        // close check; a null body text means not visible.
        if (this.bodyText != null) {
            String text = this.bodyText.toString().trim();
            // Empty text or the matching value marks the element as visible.
            this.visible = (text.equalsIgnoreCase("") || text.equalsIgnoreCase(tagNames[2])) && !flag;
        } else {
            this.visible = false;
        }
        // Closing requires the node to be open and to have no child, mirroring the conditions for
        // opening.
        if (name.equalsIgnoreCase(tagNames[1]) && this.isTagOpen() && this.child == null) {
            this.CloseTag();
        }
    }
}
