/*
 * Reads a double from the body text of an XML element, driven by SAX start and end events. The
 * start tag must match the second entry of tagNames and the end tag the first, and OpenTag and
 * CloseTag are called only when the tag state allows it and there is no child.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NearNode extends Node {
	double near = 0.0;

	private final static String[] tagNames;
	static {
		String[] localnames = { decode(""), decode("") };
		tagNames = localnames;
	}

	// Tag names are stored XOR-encoded with a repeating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 98;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 25;
				break;
			default:
				key = 77;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public double getNear() {
		return near;
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		if (!uri.equalsIgnoreCase(tagNames[1])) {
			return;
		}
		if (!isTagClosed()) {
			return;
		}
		if (child != null) {
			return;
		}
		// Clears any earlier value, so a tag that yields no number reads as 0.0.
		near = 0.0;
		OpenTag();
	}

	public NearNode(Utils url) {
		this.utils = url;
	}

	@Override
	public void endElement(String uri) throws SAXException {
		// The value is parsed on every endElement call, before the tag check, so any end tag
		// overwrites it. For example, body text " 2.5 " gives 2.5, while "abc" or a null bodyText
		// gives 0.0.
		if (bodyText != null) {
			try {
				near = Double.valueOf(bodyText.toString().trim());
			} catch (NumberFormatException e) {
				near = 0.0;
			}
		} else {
			near = 0.0;
		}

		if (!uri.equalsIgnoreCase(tagNames[0])) {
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

}
