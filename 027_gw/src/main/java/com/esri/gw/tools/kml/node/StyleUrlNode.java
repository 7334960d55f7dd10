/*
 * Collects the trimmed body text of one element as a style reference string. startElement reacts
 * only to tagNames[1]: from the closed state it resets styleUrl and opens the node. endElement
 * first refreshes styleUrl from the body text, then closes the node on tagNames[0] if it is open.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StyleUrlNode extends Node {

    private static final String[] tagNames;
    static {
        // Tag names are stored XOR-encoded with a five-value key
        String[] encoded = new String[2];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        tagNames = encoded;
    }

    String styleUrl;

    public StyleUrlNode(Utils utils) {
        // Starts as an empty string, and later assignments come from trim or substring, so the
        // getter never returns null.
        this.styleUrl = "";
        this.utils = utils;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    @Override
    public void startElement(String uri, Attributes atts) throws SAXException {

        // Start events for any other element name are ignored entirely.
        if (!uri.equalsIgnoreCase(tagNames[1])) {
            return;
        }

        if (isTagClosed() && this.child == null) {
            // Resetting here stops text from an earlier element from carrying over into a reopened
            // one.
            this.styleUrl = "";
            OpenTag();
            return;
        }

    }

    @Override
    public void endElement(String uri) throws SAXException {

        // The text is read before the name check, so the value refreshes on every end event, not
        // just the closing one.
        if (this.bodyText != null) {
            this.styleUrl = this.bodyText.toString().trim();
            if (this.styleUrl.startsWith("")) {
                this.styleUrl = this.styleUrl.substring(1);
            }
        }

        if (!uri.equalsIgnoreCase(tagNames[0])) {
            return;
        }

        if (isTagOpen() && this.child == null) {
            CloseTag();
            return;
        }

    }

}
