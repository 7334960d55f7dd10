/*
 * Tracks one change element during SAX parsing and captures a nested point through a PointNode
 * child. startElement opens this node on its own start name. Otherwise it creates a PointNode when
 * the point start name arrives and forwards the event to it. endElement sends end events to the
 * child first and, once the child reports its tag closed, keeps it as the point and clears the
 * child slot. Only then can this node's own end name close it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/************************ ChangeNode ************************/
public class ChangeNode extends Node {
    
    /**
     * Holds the last completed PointNode; it is null until a nested point closes.
     */
    PointNode point = null;
    private static final String[] tagNames = {
            decode(""),
            decode(""),
            decode("")
    };
    
    /************************ ChangeNode ************************/
    public ChangeNode(Utils utils) {
        // Body storing is switched off in the constructor, before any parse event arrives.
        setBodyStore(false);
        this.utils = utils;
    }
    
    /************************ getPoint ************************/
    public PointNode getPoint() {
        return point;
    }
    
    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        // Here index 1 is this node's start name and index 0 its end name. The return keeps the
        // opening event from also reaching the point check below.
        if (name.equalsIgnoreCase(tagNames[1])&& isTagClosed())
            if (child == null) {
                OpenTag();
                return;
            }
        // A PointNode is created only when no child is active, so a start event while a point is
        // open goes to the existing child.
        if (child == null && name.equalsIgnoreCase(tagNames[2]))
            child = new PointNode( utils);
        // The new child receives the same start event that created it, so it can open its own tag.
        if (child != null)
            child.startElement(name, attributes);
    }
    
    @Override
    public void endElement(String name) throws SAXException {
        
        // While a child is active, end events go to it first. The return stops the child's closing
        // event from also closing this node.
        if (child != null) {
            child.endElement(name);
            if (child.isTagClosed()) {
                // The instanceof check guards the cast before the child is kept as the point.
                if (child instanceof PointNode)
                    this.point = (PointNode) child;
                child = null;
                return;
            }
        }
        
        // This node closes only when no child is active and its tag is open.
        if (name.equalsIgnoreCase(tagNames[0])&& isTagOpen())
            if (child == null ) {
                CloseTag();
            }
    }
    
    /************************ decode ************************/
    // XOR-decodes an obfuscated tag name with this class's rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Same position-modulo-5 XOR scheme as the other nodes, with keys 31, 113, 5, 31 and 72.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
