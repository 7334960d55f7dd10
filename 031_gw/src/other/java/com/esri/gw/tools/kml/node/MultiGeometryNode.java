/*
 * Builds a MultiGeometry from a stream of SAX start and end events. The tag at tagNames[3] opens
 * this node and creates a fresh MultiGeometry. While the node is open, each recognised child tag
 * creates a child node, and that child receives all following events. When the child reports its
 * tag closed, its geometry is appended to the collection and the child slot is cleared, so only
 * one child is active at a time. Nested collections work because a child MultiGeometryNode handles
 * its own tag pair before the parent checks for its own closing tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.MultiGeometry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MultiGeometryNode extends Node {
	
    /**
     * Created anew each time this node opens and null until then, so a child must not close before
     * the opening tag has been seen.
     */
    MultiGeometry multiGeometry;

    public MultiGeometryNode() {
        super();
        // MultiGeometry only holds child geometry nodes, its text body is not
        // stored
        setBodyStore(false);
    }

    public GeometryNode getGeometry() {
        return multiGeometry;
    }

    @Override
    public void startElement(String name, Attributes atts) throws SAXException {
    	// When breakAfterMatch is false, the first matching tag name leaves the match block. When
    	// it is true, every later test still runs and a later match replaces child.
    	boolean breakAfterMatch = GeometryNode.breakAfterMatch;

        // This handles only the opening of this node itself and requires no active child. The same
        // tag seen while the node is already open falls to the branch below and becomes a nested
        // collection.
        if (name.equalsIgnoreCase(tagNames[3]) && isTagClosed() && child == null) {
            multiGeometry = new MultiGeometry();

            this.OpenTag();
            return;
        }

        match: {
            if (child == null) {
                if (name.equalsIgnoreCase(tagNames[3])) {
                    child = new MultiGeometryNode();
                    if(!breakAfterMatch) break match;
                }
                if (name.equalsIgnoreCase(tagNames[4])) {
                    child = new PointNode();
                    if(!breakAfterMatch) break match;
                }
                if (name.equalsIgnoreCase(tagNames[2])) {
                    child = new LineStringNode();
                    if(!breakAfterMatch) break match;
                }
                if (name.equalsIgnoreCase(tagNames[1])) {
                    child = new LinearRingNode();
                    if(!breakAfterMatch) break match;
                }
                if (name.equalsIgnoreCase(tagNames[0])) {
                    child = new PolygonNode();
                }
            }
        }

        // The new child receives the very start event that created it, so it can open its own tag.
        // Later start events are forwarded to whichever child is active.
        if (child != null)
            child.startElement(name, atts);
    }

    @Override
    public void endElement(String name) throws SAXException {
    	boolean breakAfterMatch = GeometryNode.breakAfterMatch;

        if (child != null) {
            child.endElement(name);

            // A finished child is harvested only here. While a child is still open, end tags never
            // reach this node's own closing check.
            if (child.isTagClosed()) {
                if (child instanceof MultiGeometryNode) {
                    // Nested collections, line strings and rings contribute the object returned by
                    // getGeometry(), while point and polygon nodes are added as the nodes
                    // themselves.
                    GeometryNode geo = ((MultiGeometryNode) child)
                            .getGeometry();
                    multiGeometry.addGeometry(geo);
                    if(!breakAfterMatch){
                    	child = null;
                    	return;
                    }
                }
                
                if (child instanceof PointNode) {
                    PointNode pt = (PointNode) child;
                    multiGeometry.addGeometry(pt);
                    if(!breakAfterMatch){
                    	child = null;
                    	return;
                    }
                }

                if (child instanceof LineStringNode) {
                    GeometryNode geo = ((LineStringNode) child).getGeometry();
                    multiGeometry.addGeometry(geo);
                    if(!breakAfterMatch){
                    	child = null;
                    	return;
                    }
                }

                if (child instanceof LinearRingNode) {
                    GeometryNode geo = ((LinearRingNode) child).getGeometry();
                    multiGeometry.addGeometry(geo);
                    if(!breakAfterMatch){
                    	child = null;
                    	return;
                    }
                }
                
                if (child instanceof PolygonNode) {
                    PolygonNode polygon = (PolygonNode) child;
                    multiGeometry.addGeometry(polygon);
                }

				// Clearing the slot lets the next sibling tag create a new child.
				child = null;
                // Returning here keeps the end tag that closed a child from also closing this
                // node.
                return;
            }
        }

        // Reached only with no active child, so this tag closes this node rather than a nested
        // one.
        if (name.equalsIgnoreCase(tagNames[3]) && isTagOpen() && child == null) {
            this.CloseTag();
            return;
        }
    }
    
    private static final String[] tagNames;
    static {
  	tagNames = new String[5];
  	tagNames[0] = decode("");
  	tagNames[1] = decode("");
  	tagNames[2] = decode("");
  	tagNames[3] = decode("");
  	tagNames[4] = decode("");
    }

    // tag names are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
  	// Each char is XORed with the key for its position modulo 5; for example, position 7 uses the
  	// case-2 key, 11. Interning returns the pooled String instance.
  	char xork[] = masked.toCharArray();
  	for(int xork_i = 0, xork_length = xork.length; xork_i < xork_length; xork_i++) {
  	    int key;
  	    switch (xork_i % 5) {
  	        case 0: key = 65; break;
  	        case 1: key = 68; break;
  	        case 2: key = 11; break;
  	        case 3: key = 58; break;
  	        default: key = 68; break;
  	    }
  	    xork[xork_i] ^= key;
  	}
  	return (new String(xork)).intern();
    }

}
