/*
 * Turns an envelope element into a closed rectangular polygon. startElement opens the node and
 * hands each corner element to a lower or upper corner child. endElement forwards end events to
 * that child and copies its coordinates into the bounds once the child closes. On the envelope's
 * closing tag it builds the polygon. Only one child is active at a time.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlEnvelopeNode extends Node {
	List<PolygonNode> polygons;
	double minX;
	double minY;
	double maxX;
	double maxY;
	
	public GmlEnvelopeNode() {
		polygons = new ArrayList<>();
		
		// Bounds start inverted, with min at the largest double and max at the most negative one.
		// The check before building therefore fails when no corner was read, and normally when
		// only one was, since a lower corner alone leaves maxX below minX.
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = -1.7976931348623157E+308D;
		maxY = -1.7976931348623157E+308D;
	}
	
	public List<PolygonNode> getPolygons() { return polygons; }

	@Override
	public void startElement(String namespaceURI, Attributes attrs) throws SAXException {
		if (namespaceURI.equalsIgnoreCase( tagNames[3] ) && isTagClosed() && child == null) {
			OpenTag();
			return;
		}
		if (child != null) {

		} else if (namespaceURI.equalsIgnoreCase( tagNames[1] )) {
			child = new GmlLowerCornerNode();
		} else if (namespaceURI.equalsIgnoreCase( tagNames[2] )) {
			child = new GmlUpperCornerNode();
		}
		
		if (child != null) {
			child.startElement( namespaceURI, attrs);
		}
	}
	
	@Override
	public void endElement(String namespaceURI) throws SAXException {
		if (this.child != null) {
			this.child.endElement( namespaceURI);
			if (!this.child.isTagClosed()) {
				return;
			}
			if ((this.child instanceof GmlLowerCornerNode)) {
				GmlLowerCornerNode pt = (GmlLowerCornerNode)this.child;
				this.minX = pt.getX();
				this.minY = pt.getY();
			}
			if ((this.child instanceof GmlUpperCornerNode)) {
				GmlUpperCornerNode pt = (GmlUpperCornerNode)this.child;
				this.maxX = pt.getX();
				this.maxY = pt.getY();
			}
			
			// Dropping the child lets the next corner element start a fresh child.
			this.child = null;
			return;
		}
		if (!namespaceURI.equalsIgnoreCase( tagNames[0] )) {
			return;
		}
		if (!isTagOpen()) {
			return;
		}
		if (child != null) {
			return;
		}
		
		// The corners are walked in order: lower (0,0) and upper (2,1) give
		// (0,0),(0,1),(2,1),(2,0),(0,0). The first point is added again to close the ring.
		if ((this.minX <= this.maxX) && (this.minY <= this.maxY)) {
			PolygonNode polygon = new PolygonNode();
			PointNode p1 = new PointNode( this.minX, this.minY);
			PointNode p2 = new PointNode( this.minX, this.maxY);
			PointNode p3 = new PointNode( this.maxX, this.maxY);
			PointNode p4 = new PointNode( this.maxX, this.minY);
			polygon.addPoint( p1);
			polygon.addPoint( p2);
			polygon.addPoint( p3);
			polygon.addPoint( p4);
			polygon.addPoint( p1);
			
			this.polygons.add( polygon);
		}
		
		CloseTag();
	}
	
	private static final String[] tagNames = { decode(""), decode(""), decode(""), decode("") };

	// Undoes the XOR scrambling of the tag name literals.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 80; break;
				case 1: key = 68; break;
				case 2: key = 31; break;
				case 3: key = 20; break;
				default: key = 11; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
