/*
 * Builds a LatLonBox from a box element and its nested north, south, east, west and rotation
 * elements. Opening the own tag (index 2) creates a fresh box. Each nested tag gets a child node
 * that receives events until it closes. endElement then copies that child's value into the box and
 * clears the child so the next nested tag can be matched. The box closes on its own end tag only
 * while no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.LatLonBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonBoxNode extends Node {

	/**
	 * Null until the own tag opens; a new box replaces it on each reopening.
	 */
	LatLonBox latLonBox;

	public LatLonBoxNode() {
		this.setBodyStore(false);
	};

	// properties
	public LatLonBox getLatLonBox() {
		return latLonBox;
	}

	// constants

	private final static String[] tagNames = {  "",
			"",  "",  "", "",  "" };

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[2])) {
			if (this.isTagClosed() && child == null) {
				latLonBox = new LatLonBox();
				OpenTag();
				return;
			}
		}
		// stop at the first matching child tag
		check: if (child == null) {
			if (name.equalsIgnoreCase(tagNames[3])) {
				child = new NorthNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[4])) {
				child = new SouthNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[1])) {
				child = new EastNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[5])) {
				child = new WestNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[0]))
				child = new RotationNode();
		}
		if (child != null)
			child.startElement(name, attributes);
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// The setters below require that the own tag opened first, since they write into
			// latLonBox.
			if (child.isTagClosed()) {
				if (child instanceof NorthNode) {
					NorthNode n = (NorthNode) child;
					latLonBox.setNorth(n.getNorth());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof SouthNode) {
					SouthNode s = (SouthNode) child;
					latLonBox.setSouth(s.getSouth());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof EastNode) {
					EastNode east = (EastNode) child;
					latLonBox.setEast(east.getEast());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof WestNode) {
					WestNode w = (WestNode) child;
					latLonBox.setWest(w.getWest());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof RotationNode) {
					RotationNode r = (RotationNode) child;
					latLonBox.setRotation(r.getRotation());
				}
				// Reached after rotation, or after any fall-through when breakAfterMatch is true;
				// clearing the child is what re-enables matching.
				child = null;
				return;
			}
		}
		if (name.equalsIgnoreCase(tagNames[2])) {
			if (this.isTagOpen() && child == null) {
				CloseTag();
				return;
			}
		}
	}
}
