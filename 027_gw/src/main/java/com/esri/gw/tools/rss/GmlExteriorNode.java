/*
 * Collects the linear rings inside an exterior element as polygons. startElement opens the node
 * and starts a ring child for the ring element. Later start and end events are forwarded to that
 * child, and when it closes, its line points are copied into a new polygon. The node closes on its
 * own end tag only while no ring is active.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlExteriorNode extends Node {
	List<PolygonNode> polygons;
	
	public GmlExteriorNode() {
		polygons = new ArrayList<>();
	}
	
	public List<PolygonNode> getPolygons() { return polygons; }

	@Override
	public void startElement( String namespaceURI, Attributes attrs) throws SAXException {
		if (namespaceURI.equalsIgnoreCase( tagNames[2] ) && isTagClosed() && child == null) {
			OpenTag();
			return;
		}
		if ((child == null) 
				&& (namespaceURI.equalsIgnoreCase( tagNames[1] ))) {
			// A ring child is made only when none is active, so nested ring tags are passed to the
			// current ring.
			child = new GmlLinearRingNode();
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
			if ((this.child instanceof GmlLinearRingNode)) {
				GmlLinearRingNode ring = (GmlLinearRingNode)this.child;
				PolygonNode new_polygon = new PolygonNode();
				
				LineNode line = ring.getLine();
				for (PointNode pt : line.getPoints()) {
					new_polygon.addPoint( pt);
				}
				
				// Polygons accumulate in the order the rings close, and the list is never cleared,
				// so a reused node keeps earlier rings.
				this.polygons.add( new_polygon);
			}
			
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
		
		CloseTag();
	}
	
	private static final String[] tagNames = { decode(""), decode(""), decode("") };

	// Undoes the XOR scrambling of the tag name literals.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 73; break;
				case 1: key = 29; break;
				case 2: key = 74; break;
				case 3: key = 90; break;
				default: key = 56; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
