/*
 * Reads one longitude value from SAX events as a leaf node beneath the point parser. A start event
 * for the first tag name opens the node and clears the value. Each end event re-parses the
 * accumulated text, and an end event for the second tag name closes the node so the parent can
 * read the result.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LongitudeNode extends Node {

	double longitude = 0.0;

	private static final String[] tagNames = {decode(""), decode("")};

	// Tag names are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 95;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 22;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagClosed()) {
				if (child == null) {
					// The value is reset only when a closed node opens, so a value from an earlier
					// element does not carry over.
					longitude = 0.0;
					OpenTag();
				}
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.text != null) {
			try {
				// This parse runs on every end event, not only the closing one. Text such as "200"
				// fails isXValid and becomes 0.0, and text that is not a number also becomes 0.0.
				longitude = Double.valueOf(this.text.toString().trim());
				if (!isXValid(longitude)) {
					longitude = 0.0;
				}
			} catch (NumberFormatException ex) {
				longitude = 0.0;
			}
		}
		if (name.equalsIgnoreCase(tagNames[1])) {
			if (this.isTagOpen()) {
				if (child == null) {
					CloseTag();
				}
			}
		}
	}
}
