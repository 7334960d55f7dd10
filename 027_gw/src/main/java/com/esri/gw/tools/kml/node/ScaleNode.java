/*
 * Reads a single number from an element's body text into scale. Opening on tagNames[1] resets
 * scale to 0.0. Every end event then reparses the trimmed bodyText and falls back to 0.0 when
 * there is no text or it does not parse. The node closes when the end event names tagNames[0]
 * while it is open and has no child.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScaleNode extends Node {

	/**
	 * Stays 0.0 when the body is absent or not a number. For example, "1.5x" gives 0.0, while "
	 * 1.5 " gives 1.5 after trimming.
	 */
	double scale = 0.0D;

	/**
	 * Unlike the other nodes here, the constructor does not call setBodyStore(false), and
	 * endElement reads bodyText.
	 */
	public ScaleNode(Utils utils) {
		this.utils = utils;
	}

	public double getScale() {
		return scale;
	}

	private static final String[] tagNames = { decode(""), decode("") };

	// Reverses the XOR encoding applied to the tag names.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 17;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 19;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void startElement(String name, Attributes attributes)
			throws SAXException {
		if ((name.equalsIgnoreCase(tagNames[1])) && (isTagClosed())
				&& (this.child == null)) {
			this.scale = 0.0D;
			OpenTag();
			return;
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		// Parsing happens before the close check, so scale is reassigned even when the end event
		// carries a different name.
		if (this.bodyText != null)
			try {
				this.scale = Double.valueOf(this.bodyText.toString().trim())
						.doubleValue();
			} catch (NumberFormatException e) {
				this.scale = 0.0D;
			}
		else {
			this.scale = 0.0D;
		}
		if ((name.equalsIgnoreCase(tagNames[0])) && (isTagOpen())
				&& (this.child == null))
			CloseTag();
	}
}
