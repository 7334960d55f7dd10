package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AtomContributorNode extends Node {
    private AtomNameNode nameNode = null;
    private AtomUriNode uriNode = null;

    /**
     * Unlike AtomAuthorNode, the constructor leaves body storage at whatever the base class sets.
     */
    public AtomContributorNode(Utils utils) {
        this.utils = utils;
    }

    public AtomNameNode getAtomNameNode() {
        return this.nameNode;
    }

    public AtomUriNode getAtomUriNode() {
        return this.uriNode;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Here index 3 opens the node and index 0 closes it, an order that differs from
        // AtomAuthorNode's table.
        if (name.equalsIgnoreCase(tagNames[3]) && isTagClosed() && this.child == null) {
            OpenTag();
            return;
        }
        // A new child is created only when none is active. Index 1 maps to a name node and index 2
        // to a URI node.
        if (this.child == null) {
            if (name.equalsIgnoreCase(tagNames[1])) {
                this.child = new AtomNameNode(this.utils);
            } else if (name.equalsIgnoreCase(tagNames[2])) {
                this.child = new AtomUriNode(this.utils);
            }
        }
        if (this.child != null) {
            // The start event is forwarded so the child can open itself on the same name.
            this.child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (this.child != null) {
            this.child.endElement(name);
            // If a second name or URI element follows, it overwrites the earlier one.
            if (this.child.isTagClosed()) {
                if (this.child instanceof AtomNameNode) {
                    this.nameNode = (AtomNameNode) this.child;
                } else if (this.child instanceof AtomUriNode) {
                    this.uriNode = (AtomUriNode) this.child;
                }
                this.child = null;
            }
        } else if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
            CloseTag();
        }
    }

    private static final String[] tagNames = new String[] {
            decodeTagName(""),
            decodeTagName(""),
            decodeTagName(""),
            decodeTagName("")
    };

    // Tag names are stored XOR-encoded with a five-character rolling key.
    private static String decodeTagName(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Index 6 gives 6 % 5 = 1, so key 42 is used.
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
