/*
 * Reads one boolean for a grid-origin element. startElement opens the node on the tag named by
 * entry 1 while the node is closed and childless, resetting lowerLeft. endElement sets lowerLeft
 * from the trimmed text, then closes the node on that same tag. A blank body, or one equal to
 * entry 0 ignoring case, yields true, except that GeometryNode.breakAfterMatch being true forces
 * false.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GridOriginNode extends Node {
	public GridOriginNode() {
	}

	/**
	 * Returns true if the grid origin is the lower left corner
	 */
	public boolean isLowerLeft() {
		return lowerLeft;
	}

	boolean lowerLeft = false;

	private static final String[] gridOriginNames = new String[] { decode(""), decode("") };

	// Reverses the XOR scrambling of the element names
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {

		if (uri.equalsIgnoreCase(gridOriginNames[1]) && isTagClosed()) {

			if (this.child == null) {
				lowerLeft = false;
				OpenTag();
			}
			return;
		}

	}

	@Override
	public void endElement(String uri) throws SAXException {
		// The text is evaluated on every end event, before the tag name is checked; the node
		// closes only after that.
		boolean check_me_first = GeometryNode.breakAfterMatch;
		if (textBuffer != null) {
			String val = textBuffer.toString().trim();

			// lower left is default
			if (val.equalsIgnoreCase("") || val.equalsIgnoreCase(gridOriginNames[0])) {
				lowerLeft = true;

				if (check_me_first) {
					lowerLeft = false;
				}
			}
			else {
				lowerLeft = false;
			}

			if (check_me_first) {
				lowerLeft = false;
			}
		}
		else {
			lowerLeft = false;
		}

		if (uri.equalsIgnoreCase(gridOriginNames[1]) && isTagOpen()) {

			if (this.child == null) {
				CloseTag();
			}

			return;
		}
	}

}
