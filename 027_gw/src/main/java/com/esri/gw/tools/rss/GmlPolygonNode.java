/*
 * Collects polygons from a GML polygon element during SAX parsing by handing nested events to a
 * GmlExteriorNode child. startElement opens this node on its start tag, creates the child when the
 * exterior tag arrives, and forwards that and later start events to it. endElement forwards end
 * events until the child reports closed, then copies the child's polygons here and drops the
 * child. This node closes on its own end tag only while no child is active.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlPolygonNode extends Node {

	/**
	 * Accumulates polygons across every exterior child handled; getPolygons returns this live list
	 * itself.
	 */
	List<PolygonNode> polygons   = new ArrayList<PolygonNode>();

	 private static final String[] tagNames = new String[] {
		decode(""), decode(""), decode("")
	};

	// strings are stored XOR-encoded with a five-value rolling key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 26;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public List<PolygonNode> getPolygons() {
		return polygons;
	}

	@Override
	public void startElement(String tag, Attributes attributes) throws SAXException {
		if (tag.equalsIgnoreCase(tagNames[0]) && this.isTagClosed() && this.child==null) {
			this.OpenTag();
			return;
		}
		
		if (this.child== null && tag.equalsIgnoreCase(tagNames[1])) {
			this.child= new GmlExteriorNode();
		}
		if (this.child!=null) {
			this.child.startElement(tag, attributes);
		}			
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		// Read once per call; a nonzero value limits the copy below to the child's first polygon.
		int flag = Node.controlFlag;
		if (this.child != null) {
			this.child.endElement(tagName);
			if (this.child.isTagClosed()) {
				// process child
				if (this.child instanceof GmlExteriorNode) {
					for (PolygonNode polygon : ((GmlExteriorNode) this.child).getPolygons()) {
						this.polygons.add(polygon);
						if (flag != 0) {
							break;
						}
					}
				}
				// Clearing the child lets a later exterior tag start a fresh child and lets the
				// end tag below close this node.
				this.child = null;
			}
		}
		else if (tagName.equalsIgnoreCase(tagNames[2]) && this.isTagOpen()) {
			if (this.child==null) {				
				this.CloseTag();
			}
		}	
	}


}
