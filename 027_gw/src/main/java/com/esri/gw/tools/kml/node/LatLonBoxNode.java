/*
 * Builds a LatLonBox from SAX-style start and end events by handing each nested element to a
 * short-lived child node. The child node is picked by tag name. When that child reports its tag
 * closed, its parsed value is copied into the matching box field and the child is dropped. Only
 * one child is active at a time, and every event goes to it while it exists. The node opens on the
 * tag in tagNames[2] and closes on the tag in tagNames[0].
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.LatLonBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonBoxNode extends Node {

    /**
     * Null until the opening tag creates it; each reopening replaces it with a fresh box, so
     * values from an earlier element are not carried over.
     */
    LatLonBox latLonBox;

    public LatLonBoxNode(Utils utils) {
        setBodyStore(false);
        this.utils = utils;
    }

    public LatLonBox getLatLonBox() {
        return this.latLonBox;
    }

    @Override
    public void startElement(String string, Attributes attrbts) throws SAXException {
        // Opening is accepted only while this node is closed, so a repeated opening tag inside an
        // open element does not reset the box.
        if ((string.equalsIgnoreCase(tagNames[2])) && (isTagClosed())) {
            if (this.child == null) {
                this.latLonBox = new LatLonBox();
                OpenTag();
            }
        } else if ((this.child == null) && (string.equalsIgnoreCase(tagNames[1]))) {
            // Each child constructor shares this node's Utils; the child is created here but opens
            // itself when the event is forwarded below.
            this.child = new NorthNode(this.utils);
        } else if ((this.child == null) && (string.equalsIgnoreCase(tagNames[3]))) {
            this.child = new SouthNode(this.utils);
        } else if ((this.child == null) && (string.equalsIgnoreCase(tagNames[4]))) {
            this.child = new EastNode(this.utils);
        } else if ((this.child == null) && (string.equalsIgnoreCase(tagNames[5]))) {
            this.child = new WestNode(this.utils);
        } else if ((this.child == null) && (string.equalsIgnoreCase(tagNames[6]))) {
            this.child = new RotationNode(this.utils);
        }
        // Forwarding also covers the event that created the child, so the child sees its own
        // opening tag.
        if (this.child != null) {
            this.child.startElement(string, attrbts);
        }
    }

    @Override
    public void endElement(String string) throws SAXException {
        // While a child is active, end events go only to it, so this node cannot close itself
        // until the child has finished.
        if (this.child != null) {
            this.child.endElement(string);

            // A child that is still open keeps receiving events; its value is read only once its
            // tag is closed.
            if (this.child.isTagClosed()) {
                if ((this.child instanceof NorthNode)) {
                    NorthNode northNode = (NorthNode) this.child;
                    this.latLonBox.setNorth(northNode.getNorth());
                } else if ((this.child instanceof SouthNode)) {
                    SouthNode southNode = (SouthNode) this.child;
                    this.latLonBox.setSouth(southNode.getSouth());
                } else if ((this.child instanceof EastNode)) {
                    EastNode eastNode = (EastNode) this.child;
                    this.latLonBox.setEast(eastNode.getEast());
                } else if ((this.child instanceof WestNode)) {
                    WestNode westNode = (WestNode) this.child;
                    this.latLonBox.setWest(westNode.getWest());
                } else if ((this.child instanceof RotationNode)) {
                    RotationNode rotationNode = (RotationNode) this.child;
                    this.latLonBox.setRotation(rotationNode.getRotation());
                }
                // Clearing the child lets the next sibling tag create a new child in startElement.
                this.child = null;
            }
        } else if (string.equalsIgnoreCase(tagNames[0]) && (isTagOpen()) && (this.child == null)) {
            // This node's own close requires no active child, which the branch above already
            // guarantees.
            CloseTag();
        }
    }
    /**
     * Indexes 0 to 6 are used by the tag tests above; the order of this array fixes which tag maps
     * to which child.
     */
    private static final String[] tagNames = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Decodes an XOR-obfuscated tag name literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            // The XOR value repeats every five characters, so characters 0, 5, 10 and so on share
            // one value. Because XOR undoes itself, running the result through the same loop gives
            // back the input.
            switch (pos % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        // Interning returns the shared canonical instance for equal strings.
        return new String(chars).intern();
    }
}
