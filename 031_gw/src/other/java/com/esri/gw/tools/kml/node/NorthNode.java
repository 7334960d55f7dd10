/*
 * Reads a single number from the text of one element. startElement opens the node on its tag and
 * resets north to 0.0. endElement parses the trimmed buffered text with Double.valueOf, using 0.0
 * when nothing was buffered or the text is not a number, and then closes the node if the ended tag
 * is its own.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NorthNode extends Node {
	private static final String lookupTag = decode("");
	double north = 0.0;

	// The tag name is kept XOR-encoded and decoded when the class loads.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public double getNorth() {
		return north;
	}

	public void startElement(String qName, Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase(lookupTag)) {

			if (isTagClosed()) {
				if (child == null) {
					north = 0.0;
					OpenTag();
					return;
				}
			}
		}
	}

	public void endElement(String qName) throws SAXException {
		// Parsing runs on every end event before the tag check. For example, " 45.5 " trims to
		// 45.5, while "abc" throws NumberFormatException and leaves 0.0.
		parse: {
			if (textBuffer != null) {
				try {
					String textBuffer0 = textBuffer.toString();
					textBuffer0 = textBuffer0.trim();

					north = Double.valueOf(textBuffer0);
					break parse;
				} catch (NumberFormatException exNum) {
					north = 0.0;
					if (!GeometryNode.matchFallThrough) {
						break parse;
					}
				}
			}
			// Reached when no text was buffered, or after a failed parse while the fall-through
			// flag is true; in both cases the result is 0.0.
			north = 0.0;
		}
		if (qName.equalsIgnoreCase(lookupTag)) {
			if (isTagOpen()) {
				if (child == null) {
					CloseTag();
					return;
				}
			}
		}
	}

}
