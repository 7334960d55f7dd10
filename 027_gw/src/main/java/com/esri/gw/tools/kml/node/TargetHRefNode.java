/*
 * Collects the trimmed body text of one element as a target reference string. startElement opens
 * the node and resets targetHRef, but only for tagNames[1] from the closed state. endElement
 * copies the body text on every end event, then closes the node when tagNames[0] arrives while it
 * is open.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TargetHRefNode extends Node {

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
                        key = 13;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 79;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        tagNames = encoded;
    }

    String targetHRef;

    public TargetHRefNode(Utils utils) {
        // Begins as an empty string and is only ever replaced by a trimmed string, so the getter
        // never returns null.
        this.targetHRef = "";
        this.utils = utils;
    }

    public String getTargetHRef() {
        return targetHRef;
    }

    @Override
    public void startElement(String uri, Attributes atts) throws SAXException {

        // Start events for other element names leave the node unchanged.
        if (!uri.equalsIgnoreCase(tagNames[1])) {
            return;
        }

        if (isTagClosed() && this.child == null) {
            this.targetHRef = "";
            OpenTag();
            return;
        }

    }

    @Override
    public void endElement(String uri) throws SAXException {

        if (this.bodyText != null) {
            // This runs before the name check, so any end event overwrites the value with the
            // current trimmed text.
            this.targetHRef = this.bodyText.toString().trim();
        }

        if (!uri.equalsIgnoreCase(tagNames[0])) {
            return;
        }

        // Closing requires the node to be open, so a stray closing tag before any opening is
        // ignored.
        if (isTagOpen() && this.child == null) {
            CloseTag();
            return;
        }

    }

}
