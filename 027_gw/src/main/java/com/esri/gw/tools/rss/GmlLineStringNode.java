/*
 * Collects the points of one line-string element as a SAX-style parser feeds it start and end
 * events, and hands them out as a LineNode. A start tag matching tagAbbreviations[1] opens this
 * node. A tagAbbreviations[2] element inside it creates a GmlPosListNode child, and every later
 * event goes to that child until the child reports itself closed. At that point the child's points
 * are appended here. An end tag matching tagAbbreviations[0], seen with no child attached, closes
 * the node.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlLineStringNode extends Node {

    /**
     * Points in document order. When several pos-list children appear, their points are joined end
     * to end.
     */
    List<PointNode> points = new ArrayList<PointNode>();

    /**
     * Builds a fresh LineNode on each call from the points gathered so far. An empty list yields
     * an empty line.
     */
    public LineNode getLine() {
        LineNode retLine;
        retLine = new LineNode();
        for (PointNode pn : points) {
            retLine.addPoint(pn);
        }
        return retLine;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opens only while still closed and childless, so a repeated opening tag is not treated as
        // a reopen.
        if (name.equalsIgnoreCase(tagAbbreviations[1]) && isTagClosed()) {
            if (child == null) {
                OpenTag();
                return;
            }
        }
        if (child == null && name.equalsIgnoreCase(tagAbbreviations[2])) {
            child = new GmlPosListNode();
        }
        if (child != null) {
            // The new child also receives this opening event, so it can open itself.
            child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (child != null) {
            child.endElement(name);
            // Points are copied only after the child has seen its own closing tag; until then the
            // child stays attached.
            if (child.isTagClosed()) {
                if (child instanceof GmlPosListNode) {
                    GmlPosListNode posListNode = (GmlPosListNode) child;
                    for (PointNode pn : posListNode.getPoints()) {
                        points.add(pn);
                    }
                }
                child = null;
            }
            // An end event handled by the child never also closes this node, even if the names
            // match.
            return;
        }
        if (name.equalsIgnoreCase(tagAbbreviations[0]) && isTagOpen()) {
            if (this.child != null) {
                return;
            }
            CloseTag();
        }
    }

    private static final String[] tagAbbreviations = new String[]{
        decode(""), decode(""), decode("")
    };

    // Tag names are stored scrambled; each character is XORed with a rotating key
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
} // class GmlLineStringNode
