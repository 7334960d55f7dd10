/*
 * Reads a boolean flag from a leaf element's text. The start event resets the flag and opens the
 * node, and the end event derives the flag from the collected body text and closes the node when
 * the name matches.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxBalloonVisibilityNode extends Node {

	boolean balloonVisibility = false;

	public boolean getGxBalloonVisibility() {
		return this.balloonVisibility;
	}

	private static final String[] tagNames;

	public GxBalloonVisibilityNode(Utils u) {
		this.utils = u;
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {
		if (uri.equalsIgnoreCase(tagNames[0]) && this.isTagClosed() && this.child == null) {
			this.balloonVisibility = false;
			this.OpenTag();
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		// The flag is recomputed on every end event, whatever its name. Text that trims to empty,
		// such as "  ", or that equals tagNames[1] ignoring case gives true; any other text gives
		// false, and so does missing body text.
		if (this.bodyText != null) {
			final String value = this.bodyText.toString().trim();
			if (value.equalsIgnoreCase("") || value.equalsIgnoreCase(tagNames[1]))
				this.balloonVisibility = true;
			else
				this.balloonVisibility = false;
		} else
			this.balloonVisibility = false;

		if (uri.equalsIgnoreCase(tagNames[2]) && this.isTagOpen() && this.child == null)
			this.CloseTag();
	}

	// Decodes the element names matched by this node.
	static {
		String[] idx = new String[3];
		String s;
		s = "";
		int n = -1;
		while (true) {

			final char[] data = s.toCharArray();
			for (int n2 = 0; n2 < data.length; ++n2) {
				data[n2] ^= (char) ((n2 % 5 == 0) ? 56 : ((n2 % 5 == 1) ? 44 : ((n2 % 5 == 2) ? 111
						: ((n2 % 5 == 3) ? 52 : 121))));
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
				n = 1;
				s = "";
				continue;
			}
			case 1: {
				idx[2] = s2;
				break;
			}
			}
			break;
		}
		tagNames = idx;
	}
}
