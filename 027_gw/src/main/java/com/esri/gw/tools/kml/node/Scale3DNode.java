/*
 * Collects a three-axis scale whose components start at 1.0 and fills them from child nodes as
 * their elements close. Once the element named by tagNames[0] opens, start and end events go to
 * the current child if there is one. Otherwise, a start element may create an XNode, YNode or
 * ZNode by name, and that new child then receives the same event. When the child reports its tag
 * closed, its value is copied into x, y or z and the child is dropped, so at most one child is
 * live at a time. The node closes on tagNames[1] only when no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Scale3DNode extends Node {
	public Scale3DNode(Utils utils) {
		this.setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * An axis whose child element never appears keeps 1.0.
	 */
	private double x = 1.0D;
	private double y = 1.0D;
	private double z = 1.0D;

	public double getX() {
		return this.x;
	}

	public void setX(double value) {
		this.x = value;
	}

	public double getY() {
		return this.y;
	}

	public void setY(double value) {
		this.y = value;
	}

	public double getZ() {
		return this.z;
	}

	public void setZ(double value) {
		this.z = value;
	}

	private static final String[] tagNames = { decode(""), decode("") };

	// Reverses the XOR encoding applied to the tag names.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 79;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void startElement(String name, Attributes attributes)
			throws SAXException {
		if ((name.equalsIgnoreCase(tagNames[0])) && (isTagClosed())
				&& (this.child == null)) {
			OpenTag();
			return;
		}
		// An active child takes every start event, including nested ones, until it closes.
		if (this.child != null) {
			this.child.startElement(name, attributes);
			return;
		}
		// Reached only when there is no child. An unrecognised name leaves child null, and the
		// event is ignored.
		if (name.equalsIgnoreCase(""))
			this.child = new XNode(this.utils);
		else if (name.equalsIgnoreCase(""))
			this.child = new YNode(this.utils);
		else if (name.equalsIgnoreCase(""))
			this.child = new ZNode(this.utils);
		if (this.child != null) {
			// The new child gets the same start event so that it can open on its own tag.
			this.child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.child != null) {
			this.child.endElement(name);

			// The value is copied only after the child's own endElement has closed it. Until then
			// the child stays, and later events keep going to it.
			if (this.child.isTagClosed()) {
				if ((this.child instanceof XNode))
					setX(((XNode) this.child).getX());
				else if ((this.child instanceof YNode))
					setY(((YNode) this.child).getY());
				else if ((this.child instanceof ZNode))
					setZ(((ZNode) this.child).getZ());
				// Clearing child lets the next sibling element create a new child and lets this
				// node's own close check run.
				this.child = null;
			}
			// Returning here means the end event that closes a child never also closes this node.
			return;
		}
		if ((name.equalsIgnoreCase(tagNames[1])) && (isTagOpen())
				&& (this.child == null)) {
			CloseTag();
			return;
		}
	}
}
