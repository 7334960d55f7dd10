/*
 * Builds a Style from a streamed SAX element, handing each nested sub-style element to its own
 * child node. startElement creates the Style when the opening tag arrives while the node is
 * closed. Later start events either choose a child node by element name or are passed on to the
 * active child. endElement forwards events to that child until it reports closed, then stores it
 * through the matching Style setter and clears it. The opening tag must come first, because a
 * closing child is stored into style.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Style;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StyleNode extends Node {

    /**
     * Element names are compared case-insensitively in the handlers: index 3 opens the style, 8
     * closes it, 7 names the id attribute, and 0, 5, 4, 1, 6 and 2 choose the sub-style nodes.
     */
    private static final String[] tagNames;
    static {
        // Tag names are stored XOR-encoded with a five-value key
        String[] encoded = new String[9];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = "".toCharArray();
            // The key is picked by the position modulo 5, so positions 0 and 5 both use 97.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 50;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        tagNames = encoded;
    }

    /**
     * Stays null until the opening tag is handled, and each later opening from the closed state
     * replaces it.
     */
    Style style;

    public StyleNode(Utils utils) {
        super.setBodyStore(false);
        this.utils = utils;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public void startElement(String uri, Attributes atts) throws SAXException {

        // A fresh Style starts only when the node is closed and no child is active; otherwise the
        // event falls through to child handling.
        if (uri.equalsIgnoreCase(tagNames[3])) {
            if (isTagClosed() && this.child == null) {
                style = new Style();
                String id = atts.getValue(tagNames[7]);
                // Without the id attribute, utils supplies a generated id, so the style always
                // gets one.
                style.setId(id != null ? id : this.utils.generateId());
                OpenTag();
                return;
            }
        }

        // A new child is chosen only when none is active, so elements nested inside a sub-style
        // reach that sub-style instead of starting another.
        if (this.child == null) {

            // Child Nodes
            if (uri.equalsIgnoreCase(tagNames[0])) {
                this.child = new IconStyleNode(this.utils);
            } else if (uri.equalsIgnoreCase(tagNames[5])) {
                this.child = new LabelStyleNode(this.utils);
            } else if (uri.equalsIgnoreCase(tagNames[4])) {
                this.child = new LineStyleNode(this.utils);
            } else if (uri.equalsIgnoreCase(tagNames[1])) {
                this.child = new PolyStyleNode(this.utils);
            } else if (uri.equalsIgnoreCase(tagNames[6])) {
                this.child = new BalloonStyleNode(this.utils);
            } else if (uri.equalsIgnoreCase(tagNames[2])) {
                this.child = new ListStyleNode(this.utils);
            }
        }

        // Call child startElement
        if (this.child != null) {
            // The element that created the child is forwarded too, so the child sees its own
            // opening tag.
            this.child.startElement(uri, atts);
        }

    }

    @Override
    public void endElement(String uri) throws SAXException {

        if (this.child != null) {
            // Call child endElement
            this.child.endElement(uri);

            // The child stays active until it reports closed, and only then is it copied into the
            // style.
            if (this.child.isTagClosed()) {

                // Put in member variables
                if (this.child instanceof IconStyleNode) {
                    IconStyleNode node = (IconStyleNode) this.child;
                    this.style.setIconStyle(node);
                } else if (this.child instanceof LabelStyleNode) {
                    LabelStyleNode node = (LabelStyleNode) this.child;
                    this.style.setLabelStyle(node);
                } else if (this.child instanceof LineStyleNode) {
                    LineStyleNode node = (LineStyleNode) this.child;
                    this.style.setLineStyle(node);
                } else if (this.child instanceof PolyStyleNode) {
                    PolyStyleNode node = (PolyStyleNode) this.child;
                    this.style.setPolyStyle(node);
                } else if (this.child instanceof BalloonStyleNode) {
                    BalloonStyleNode node = (BalloonStyleNode) this.child;
                    this.style.setBalloonStyle(node);
                } else if (this.child instanceof ListStyleNode) {
                    ListStyleNode node = (ListStyleNode) this.child;
                    this.style.setListStyle(node);
                }
                // Clearing the child lets the next sibling sub-style be selected; otherwise every
                // later element would go to the finished child.
                this.child = null;

            }

        } else if (uri.equalsIgnoreCase(tagNames[8])) {

            // The closing tag counts only while open and with no active child.
            if (isTagOpen() && this.child == null) {
                CloseTag();
                return;
            }

        }

    }

}
