/*
 * Turns one point element into PointNode values by watching SAX-style start and end events.
 * tagAbbreviations[2] opens the node. Each tagAbbreviations[1] element inside it gets a GmlPosNode
 * child, and all events go to that child until it closes. Once it closes, its x and y become a new
 * PointNode in the list. tagAbbreviations[0] closes this node when no child is pending.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlPointNode extends Node {

    private static final String[] tagAbbreviations = new String[]{
        decode(""), decode(""), decode("")
    };
    double x = Double.MAX_VALUE;
    double y = Double.MAX_VALUE;
    /**
     * One entry per completed pos child, in order. Several pos elements under one point produce
     * several entries.
     */
    List<PointNode> points = new ArrayList<PointNode>();

    /**
     * Returns the live list itself, so callers see points added by later events.
     */
    public List<PointNode> getPoints() {
        return points;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opening requires the node to be closed and childless. Otherwise the event is routed to
        // child handling below.
        if (name.equalsIgnoreCase(tagAbbreviations[2]) && isTagClosed()) {
            if (child == null) {
                OpenTag();

                return;
            }
        }
        if (this.child == null && name.equalsIgnoreCase(tagAbbreviations[1])) {
            child = new GmlPosNode();
        }
        // The child receives its own start event, including the one that just created it.
        if (this.child != null) {
            this.child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (this.child != null) {
            this.child.endElement(name);
            if (this.child.isTagClosed()) {
                // The PointNode is built from the child's coordinates at close time; only a
                // GmlPosNode child adds a point.
                if (this.child instanceof GmlPosNode) {
                    GmlPosNode posNode = (GmlPosNode) this.child;
                    points.add(new PointNode(posNode.getX(), posNode.getY()));
                }
                this.child = null;
            }


            // The event is consumed by the child here, so this node cannot close on the same end
            // tag.
            return;
        }

        if (name.equalsIgnoreCase(tagAbbreviations[0])) {
            // The closing name is honoured only while open, so an end tag seen before opening has
            // no effect.
            if (this.isTagOpen()) {
                if (this.child != null) {
                    return;
                }
                this.CloseTag();
            }
        }
    }

    // Tag names are stored scrambled; each character is XORed with a rotating key
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
} // class GmlPointNode
