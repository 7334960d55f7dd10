/*
 * Collects one container element from SAX events. The node opens on the first start tag that
 * matches its own name. Later events go to a single PlacemarkNode child, which is created when a
 * second stored name is seen. While that child is active, every start and end event is passed to
 * it. When the child reports its tag closed, the child is kept as the result and its slot is
 * cleared. A later matching tag then starts a new child that replaces the kept one.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeleteNode extends Node {

    public DeleteNode(Utils utils) {
        // Body text is not stored for this node; its content is taken from the child instead.
        setBodyStore(false);
        this.utils = utils;
    }
    /**
     * Holds the most recently completed child and stays null until the first one closes.
     */
    PlacemarkNode placemark = null;

    public PlacemarkNode getPlacemark() {
        return placemark;
    }

    /**
     * Index 0 opens this node, index 1 starts a child, and index 2 closes this node.
     */
    private static final String[] tagNames;

    static {

        String[] tmpTagNames = new String[3];
        int i = 0;

        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tmpTagNames[i] = decodeTagName("");
        i++;
        tagNames = tmpTagNames;
    }

    // Tag names are stored XOR-encoded with a five-value key
    private static String decodeTagName(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] ^= index % 5 == 0 ? 83 : index % 5 == 1 ? 56 : index % 5 == 2 ? 68 : index % 5 == 3 ? 23 : 112;
        }
        return new String(chars).intern();
    }


    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        try {
            // Requiring no active child means a nested element with the same name goes to the
            // child instead of reopening this node.
            if (name.equalsIgnoreCase(tagNames[0]) && isTagClosed() && child == null) {
                OpenTag();
                return;
            }
            if (child == null && name.equalsIgnoreCase(tagNames[1])) {
                // The new child also gets this same start event just below, so it can open itself
                // on it.
                child = new PlacemarkNode(utils);
            }
            if (child != null)
                child.startElement(name, attributes);
        } catch (SAXException e) {
            throw e;
        }

    }


    @Override
    public void endElement(String name) throws SAXException {
        try {

            if (child != null) {
                child.endElement(name);
                // Only a closed child is recorded, and clearing the slot lets this node's own end
                // tag reach the else branch.
                if (child.isTagClosed()) {
                    if (child instanceof PlacemarkNode) {
                        placemark = ((PlacemarkNode) child);
                    }
                    child = null;
                }
            }
            else if (name.equalsIgnoreCase(tagNames[2]) && isTagOpen()) {
                if (child != null)
                    return;
                CloseTag();
            }

        } catch (SAXException e) {
            throw e;
        }
    }

}
