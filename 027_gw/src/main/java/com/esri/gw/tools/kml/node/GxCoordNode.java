/*
 * Captures a leaf element's text as a string. The start event clears the stored value and opens
 * the node, and the end event stores the trimmed body text and closes the node when the name
 * matches.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxCoordNode extends Node {

	String coord = "";

	public String getGxCoord() {
		return this.coord;
	}

	private static final String[] tagNames;

	public GxCoordNode(Utils u) {
		this.utils = u;
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {
		if (uri.equalsIgnoreCase(tagNames[0]) && this.isTagClosed() && this.child == null) {
			this.coord = "";
			this.OpenTag();
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		// With no body text the value is left as it was, which is the empty string after a fresh
		// open; otherwise surrounding whitespace is dropped, so " 1 2 3 " becomes "1 2 3".
		if (this.bodyText != null)
			this.coord = this.bodyText.toString().trim();

		if (uri.equalsIgnoreCase(tagNames[1]) && this.isTagOpen() && this.child == null)
			this.CloseTag();
	}

	// Decodes the element names matched by this node.
	static {
		String[] idx = new String[2];
		String s;
		s = "";
		int n = -1;
		while (true) {

			final char[] data = s.toCharArray();
			for (int n2 = 0; n2 < data.length; ++n2) {
				data[n2] ^= (char) ((n2 % 5 == 0) ? 5 : ((n2 % 5 == 1) ? 108 : ((n2 % 5 == 2) ? 65
						: ((n2 % 5 == 3) ? 31 : 115))));
			}
			final String s2 = new String(data).intern();
			switch (n) {
			default: {
				idx[0] = s2;
				n = 0;
				s = "";
				continue;
			}
			case 0: {
				idx[1] = s2;
				break;
			}
			}
			break;
		}
		tagNames = idx;
	}
}
