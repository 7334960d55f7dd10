/*
 * Stores one element's trimmed text in title as SAX events arrive. A start whose name matches
 * tagNames[1] opens the node and an end matching tagNames[0] closes it, each only when child is
 * null. Text is captured on every end event the node receives.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TitleNode extends Node {

    String title = "";

    /**
     * The first decoded name closes the node and the second opens it; both must exist before any
     * callback, which the static block ensures.
     */
    private static final String[] tagNames;

    public String getTitle() {
        return title;
    }

    @Override
    public void startElement(String localName, Attributes atts) throws SAXException {
        if (!localName.equalsIgnoreCase(tagNames[1])) {
            return;
        }
        if (!isTagClosed()) {
            return;
        }
        if (child != null) {
            return;
        }
        localName = "";
        OpenTag();
    }

    @Override
    public void endElement(String localName) throws SAXException {
        // Not gated by the name, so the text present at any end event replaces title when the
        // buffer is non-null.
        if (text != null) {
            title = text.toString().trim();
        }
        if (!localName.equalsIgnoreCase(tagNames[0])) {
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

    // Tag names are stored XOR-encoded and decoded once at class load.
    private static String reveal(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        // Five keys repeat in turn over the characters, so character 10 uses the same key as
        // character 0.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }

    static {
        String[] names = new String[2];
        names[0] = reveal("");
        names[1] = reveal("");
        tagNames = names;
    }
}
