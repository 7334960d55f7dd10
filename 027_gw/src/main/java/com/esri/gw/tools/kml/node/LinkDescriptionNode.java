/*
 * Collects the trimmed text body of one element. startElement resets the stored text and opens the
 * node when the opening tag arrives while it is closed. endElement copies any gathered body text
 * on each end event and closes the node on the closing tag. Tag names are decoded when the class
 * loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the text of a link description element.
 */
public class LinkDescriptionNode extends Node {

    /**
     * Keeps its initial empty value when the element has no body text.
     */
    String linkDescription = "";

    /**
     * Constructor
     *
     * @param utils
     */
    public LinkDescriptionNode(Utils utils) {
        this.utils = utils;
    }

    public String getLinkDescription() {
        return linkDescription;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        if (name.equalsIgnoreCase(LinkDescriptionNode.tagNames[1]) && isTagClosed()
                && (child == null)) {
            // The reset stops a reused node from returning the previous element's text.
            linkDescription = "";
            OpenTag();
        }
    }


    @Override
    public void endElement(String name) throws SAXException {
        // This runs before the tag check, so any end event overwrites the value; for example, a
        // body of "  Home " becomes "Home".
        if (bodyText != null) {
            linkDescription = bodyText.toString().trim();
        }

        // Here tagNames[0] closes the node and tagNames[1] opens it.
        if ((name.equalsIgnoreCase(LinkDescriptionNode.tagNames[0]))
                && (isTagOpen())) {
            if (child == null) {
                CloseTag();
            }
        }
    }

    private static final int[] MASK = {57, 76, 122, 8, 110};

    private static final String tagNames[];

    static {
        String[] masked = {"", ""};
        tagNames = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            tagNames[n] = unmask(masked[n]);
        }
    }

    /**
     * Undoes the character masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            // At index 5 the key wraps back to MASK[0] = 57.
            chars[k] = (char) (chars[k] ^ MASK[k % MASK.length]);
        }
        return new String(chars).intern();
    }

}
