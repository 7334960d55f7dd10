/*
 * Collects the trimmed text body of one element into linkName. startElement clears the value and
 * opens the node on the opening tag, but only while the node is closed. endElement takes the
 * collected body text on each end event and closes the node on the closing tag. Tag names are
 * decoded at class load.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the text of a link name element.
 */
public class LinkNameNode extends Node {

    /**
     * Stays empty when no body text is gathered.
     */
    String linkName = "";

    /**
     * Constructor
     *
     * @param utils
     */
    public LinkNameNode(Utils utils) {
        this.utils = utils;
    }

    public String getLinkName() {
        return linkName;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        if (name.equalsIgnoreCase(LinkNameNode.tagNames[0]) && isTagClosed()
                && (child == null)) {
            // The reset means a second element read by the same node starts from empty text.
            linkName = "";
            OpenTag();
        }
    }


    @Override
    public void endElement(String name) throws SAXException {
        // Runs on any end event, before the closing tag is checked; for example, a body of " Site
        // " becomes "Site".
        if (bodyText != null) {
            linkName = bodyText.toString().trim();
        }

        // The closing name sits at index 1, the reverse of the link description node's table.
        if ((name.equalsIgnoreCase(LinkNameNode.tagNames[1]))
                && (isTagOpen())) {
            if (child == null) {
                CloseTag();
            }
        }
    }

    private static final int[] MASK = {11, 106, 26, 126, 17};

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
            // Index 6 uses MASK[6 % 5] = MASK[1] = 106.
            chars[k] = (char) (chars[k] ^ MASK[k % MASK.length]);
        }
        return new String(chars).intern();
    }

}
