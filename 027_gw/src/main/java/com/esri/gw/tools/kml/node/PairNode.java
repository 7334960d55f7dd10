/*
 * Assembles a Pair during SAX parsing by routing events to one child node at a time. A start
 * element with the pair's own name, arriving while the tag is closed, creates an empty Pair and
 * opens the tag. While no child is active, other start elements pick a KeyNode, StyleUrlNode or
 * StyleNode child and forward the event to it. On each end element the active child gets the event
 * first. Once that child reports its tag closed, its value is copied into the Pair and the child
 * is dropped. A matching end element with no child closes the pair's own tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Pair;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that collects a {@link Pair} from its key, style URL and style child nodes.
 */
public class PairNode extends Node {

    /**
     * Child values are copied into this instance, so the opening element must arrive before any
     * key or style element.
     */
    Pair pair;
    private static final String[] elementNames;

    static {
        // Index 2 opens the pair and index 4 closes it; indexes 0, 3 and 1 select the key, style
        // URL and style children.
        elementNames = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation applied to the stored name strings.
     */
    private static String decode(String encoded) {
        // Uses the same position-keyed XOR as the other nodes, here with keys 65, 4, 44, 78, 72 by
        // index modulo 5; index 7, for example, uses key 44.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PairNode(Utils kmlUtils) {
        this.setBodyStore(false);
        this.utils = kmlUtils;
    }

    public Pair getPair() {
        return pair;
    }

    @Override
    public void startElement(String localName, Attributes attributes) throws SAXException {
        // Read once, so child selection and result copying in this call see a single value of the
        // shared static flag.
        boolean geometryFlag = GeometryNode.geometryFlag;

        // The opening check comes first and returns, so the pair's own element is never passed to
        // a child.
        if (localName.equalsIgnoreCase(elementNames[2]) && this.isTagClosed() && this.child == null) {
            this.pair = new Pair();
            this.OpenTag();
            return;
        }

        if (this.child == null) {
            // With geometryFlag false, the first matching name ends selection; with it true, the
            // remaining checks still run and a later match replaces the child chosen earlier.
            childSelection:
            {
                if (localName.equalsIgnoreCase(elementNames[0])) {
                    this.child = new KeyNode(this.utils);
                    if (!geometryFlag) {
                        break childSelection;
                    }
                }

                if (localName.equalsIgnoreCase(elementNames[3])) {
                    this.child = new StyleUrlNode(this.utils);
                    if (!geometryFlag) {
                        break childSelection;
                    }
                }

                if (localName.equalsIgnoreCase(elementNames[1])) {
                    this.child = new StyleNode(this.utils);
                }
            }
        }

        // The child receives the same start element that created it, which lets it open its own
        // tag; with no child, unmatched elements are dropped.
        if (this.child != null) {
            this.child.startElement(localName, attributes);
        }
    }

    @Override
    public void endElement(String localName) throws SAXException {
        boolean geometryFlag = GeometryNode.geometryFlag;

        if (this.child != null) {
            this.child.endElement(localName);
            // A child that is still open keeps receiving events; its value is taken only once it
            // has closed.
            if (this.child.isTagClosed()) {
                childResult:
                {
                    // Uses the same flag-controlled fall-through as selection; each branch copies
                    // a value only when the child is of that branch's type.
                    if (this.child instanceof KeyNode) {
                        KeyNode keyNode = (KeyNode) this.child;
                        this.pair.setKey(keyNode.getKey());
                        if (!geometryFlag) {
                            break childResult;
                        }
                    }

                    if (this.child instanceof StyleUrlNode) {
                        StyleUrlNode styleUrlNode = (StyleUrlNode) this.child;
                        this.pair.setStyleUrl(styleUrlNode.getStyleUrl());
                        if (!geometryFlag) {
                            break childResult;
                        }
                    }

                    if (this.child instanceof StyleNode) {
                        StyleNode styleNode = (StyleNode) this.child;
                        this.pair.setStyle(styleNode.getStyle());
                    }
                }

                // Clearing the child and returning means the end element that closed a child
                // cannot also close the pair.
                this.child = null;
                return;
            }
        }

        if (localName.equalsIgnoreCase(elementNames[4]) && this.isTagOpen() && this.child == null) {
            this.CloseTag();
        }
    }
}
