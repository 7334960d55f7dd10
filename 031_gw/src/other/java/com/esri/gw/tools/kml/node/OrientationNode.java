/*
 * Collects heading, tilt and roll from nested elements, each read by its own child node. The node
 * opens on lookupTags[0]; while it is open, a matching tag creates a HeadingNode, TiltNode or
 * RollNode and forwards the events to it. When that child reports closed, endElement copies its
 * value through the setter and clears the child. Own text is not buffered, since bodyStore is
 * false. Unlike NorthNode, opening does not reset the three fields, so a reused node keeps earlier
 * angles for any child element that is absent.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrientationNode extends Node {
	public OrientationNode() {
		setBodyStore(false);
	}

	/**
	 * Each angle starts at 0.0 and changes only through its setter, either called directly or
	 * called from endElement when the matching child closes.
	 */
	private double heading = 0.0;
	private double tilt = 0.0;
	private double roll = 0.0;
	private static final String[] lookupTags = { decode(""), decode(""), decode(""), decode("") };

	// Tag names are kept XOR-encoded and decoded when the class loads.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 51;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public double getTilt() {
		return tilt;
	}

	public void setTilt(double tilt) {
		this.tilt = tilt;
	}

	public double getRoll() {
		return roll;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public void startElement(String qName, Attributes attributes) throws SAXException {
		// The flag decides whether matching stops at the first hit (false) or runs on through all
		// three checks, letting a later match replace child (true).
		boolean fallThrough = GeometryNode.matchFallThrough;

		// The own tag opens the node only when it is closed with no child active; otherwise the
		// event falls into the child handling below.
		if (qName.equalsIgnoreCase(lookupTags[0])) {

			if (isTagClosed()) {
				if (child == null) {
					OpenTag();
					return;
				}
			}
		}
		// Index 3 maps to heading, 2 to tilt and 1 to roll, and matching happens only while no
		// child is active.
		matched: if (child == null) {
			if (qName.equalsIgnoreCase(lookupTags[3])) {
				child = new HeadingNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[2])) {
				child = new TiltNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[1])) {
				child = new RollNode();
			}
		}
		if (child != null)
			child.startElement(qName, attributes);
	}

	public void endElement(String qName) throws SAXException {
		boolean fallThrough = GeometryNode.matchFallThrough;
		// The child handles the end event first. While the child stays open, the own-tag check
		// below also does nothing because it requires child to be null.
		if (child != null) {
			child.endElement(qName);
			if (child.isTagClosed()) {
				matched: {
					if (child instanceof HeadingNode) {
						HeadingNode headingNode = (HeadingNode) child;
						setHeading(headingNode.getHeading());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof TiltNode) {
						TiltNode tiltNode = (TiltNode) child;
						setTilt(tiltNode.getTilt());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof RollNode) {
						RollNode rollNode = (RollNode) child;
						setRoll(rollNode.getRoll());
					}
				}
				// Clearing child lets the next angle tag create a new child, and the return keeps
				// the child's end tag from being tested as this node's own.
				child = null;
				return;
			}
		}

		if (qName.equalsIgnoreCase(lookupTags[0])) {
			if (isTagOpen()) {
				if (child == null) {
					CloseTag();
					return;
				}
			}
		}
	}

}
