/*
 * Builds a quad element's state from SAX events: a start tag matching tagNames[1] on a closed node
 * with no child opens it and clears earlier coordinates, and a start tag matching tagNames[2]
 * creates a CoordinatesNode child. Every later event goes to that child until it reports itself
 * closed, and then it is kept for getCoordinates. An end tag matching tagNames[0] with no child
 * pending closes this node. The static block fills tagNames once, when the class is initialized.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxLatLonQuadNode extends Node {

	public GxLatLonQuadNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * Null until a coordinates child has closed, and reset to null each time the element reopens.
	 */
	CoordinatesNode coordinates = null;

	public CoordinatesNode getCoordinates() {
		return this.coordinates;
	}

	private static final String[] tagNames;
	// Decodes the tag name table, one character per pass.
	static {
		// The slots are filled in order 0, 1, 2: step starts at -1, and each finished string moves
		// it on until step 1 publishes the table.
		String[] names = new String[3];
		String[] target = names;
		int index = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int decoded;
			if (length == 1) {
				decoded = 0;
			} else {
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int at = pos;
					while (true) {
						char c = buffer[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 109;
							break;
						case 1:
							key = 104;
							break;
						case 2:
							key = 33;
							break;
						case 3:
							key = 12;
							break;
						default:
							key = 107;
							break;
						}
						buffer[at] = (char) (c ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						at = limit;
					}
					decoded = 1;
					continue;
				}
				if (limit <= pos) {
					String string = new String(buffer).intern();
					switch (current) {
					case 0:
						target[index] = string;
						target = names;
						index = 2;
						encoded = "";
						step = 1;
						continue decode;
					case 1:
						target[index] = string;
						tagNames = names;
						break decode;
					default:
						target[index] = string;
						target = names;
						index = 1;
						encoded = "";
						step = 0;
						continue decode;
					}
				}
				decoded = 0;
			}
		}
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && this.child == null) {
			this.coordinates = null;
			OpenTag();
			return;
		}
		if (this.child == null && name.equalsIgnoreCase(tagNames[2])) {
			this.child = new CoordinatesNode(this.utils);
		}
		if (this.child != null) {
			this.child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.child != null) {
			this.child.endElement(name);
			if (this.child.isTagClosed()) {
				if (this.child instanceof CoordinatesNode) {
					this.coordinates = (CoordinatesNode) this.child;
				}
				this.child = null;
				return;
			}
		}
		// An end tag that closed the child has already returned above, so one tag cannot close
		// both the child and this node.
		if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
			CloseTag();
		}
	}
}
