/*
 * Builds a LatLonAltBox from a box element and its nested north, south, east, west, altitude and
 * altitude-mode elements. Opening the own tag (index 0) creates a fresh box, so reopening a closed
 * node discards the earlier one. Each nested tag gets a dedicated child node that receives events
 * until it closes. endElement then passes the child's value to the matching setter and clears the
 * child. getLatLonAltBox returns null until the own tag has opened.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.LatLonAltBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonAltBoxNode extends Node {

	/**
	 * Null until the own tag opens; replaced on every reopening.
	 */
	LatLonAltBox latLonAltBox;

	public LatLonAltBoxNode() {
		this.setBodyStore(false);
	};

	// properties
	public LatLonAltBox getLatLonAltBox() {
		return latLonAltBox;
	}

	// constants

	private final static String[] tagNames = { "",
			"",  "", "",  "", 
							"", "",  "" };

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagClosed() && child == null) {
				latLonAltBox = new LatLonAltBox();
				OpenTag();
				return;
			}
		}
		// stop at the first matching child tag
		check: if (child == null) {
			if (name.equalsIgnoreCase(tagNames[2])) {
				child = new NorthNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[7])) {
				child = new SouthNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[6])) {
				child = new EastNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[3])) {
				child = new WestNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[1])) {
				child = new MinAltitudeNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[5])) {
				child = new MaxAltitudeNode();
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[4]))
				child = new AltitudeModeNode();
		}
		// Forwarding the opening event lets the new child open itself.
		if (child != null)
			child.startElement(name, attributes);
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// Assumes the own tag opened first, because every setter below writes into
			// latLonAltBox.
			if (child.isTagClosed()) {
				if (child instanceof NorthNode) {
					NorthNode n = (NorthNode) child;
					latLonAltBox.setNorth(n.getNorth());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof SouthNode) {
					SouthNode s = (SouthNode) child;
					latLonAltBox.setSouth(s.getSouth());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof EastNode) {
					EastNode east = (EastNode) child;
					latLonAltBox.setEast(east.getEast());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof WestNode) {
					WestNode w = (WestNode) child;
					latLonAltBox.setWest(w.getWest());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof MinAltitudeNode) {
					MinAltitudeNode min = (MinAltitudeNode) child;
					latLonAltBox.setMinAltitude(min.getMinAltitude());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof MaxAltitudeNode) {
					MaxAltitudeNode max = (MaxAltitudeNode) child;
					latLonAltBox.setMaxAltitude(max.getMaxAltitude());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				// The last test needs no early return; the shared clear below handles it, and also
				// any child that fell through the earlier tests when breakAfterMatch is true.
				if (child instanceof AltitudeModeNode) {
					AltitudeModeNode mode = (AltitudeModeNode) child;
					latLonAltBox.setAltitudeMode(mode.getAltitudeMode());
				}
				child = null;
				return;
			}
		}
		// The box closes only when no child is active, so a nested end event never closes it
		// early.
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagOpen() && child == null) {
				CloseTag();
				return;
			}
		}
	}
}
