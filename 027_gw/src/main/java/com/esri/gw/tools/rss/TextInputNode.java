/*
 * Keeps the trimmed text of one element as textInput, filled from SAX events. startElement opens
 * on tagNames[1] and endElement closes on tagNames[0], each blocked while a child is set. Unlike
 * some sibling nodes, this one clears textInput when it opens.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TextInputNode extends Node {

    String textInput = "";

    private static final String[] tagNames;

    public String getTextInput() {
        return textInput;
    }

    @Override
    public void startElement(String localName, Attributes atts) throws SAXException {
        // Case is ignored in the match, so differently cased spellings of the tag name open the
        // node too.
        if (!localName.equalsIgnoreCase(tagNames[1])) {
            return;
        }
        if (!isTagClosed()) {
            return;
        }
        if (child != null) {
            return;
        }
        // Clearing here means a reopened element whose end event arrives with a null buffer
        // reports an empty string, not the earlier text.
        textInput = "";
        OpenTag();
    }

    @Override
    public void endElement(String localName) throws SAXException {
        // The copy precedes the name check, so the last end event with a non-null buffer decides
        // textInput.
        if (text != null) {
            textInput = text.toString().trim();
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
        // XOR is applied per character with a key picked by index modulo five; applying the same
        // key twice restores the input.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        String[] names = new String[2];
        names[0] = reveal("");
        names[1] = reveal("");
        tagNames = names;
    }
}
