/*
 * Captures the trimmed text of one element as a name. The node opens on the second tag name and
 * closes on the first, the reverse index order of the sibling leaf nodes. The parent reads the
 * result through getName once the node reports closed.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NameNode extends Node {

	String name = "";

	private static final String[] tagNames = {decode(""), decode("")};

	// Tag names are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 40;
				break;
			default:
				key = 9;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public String getName() {
		return name;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[1])) {
			if (this.isTagClosed()) {
				if (child == null) {
					// this.name is needed here because the parameter called name hides the field.
					this.name = "";
					OpenTag();
				}
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.text != null) {
			// This runs on each end event, so the last trimmed text before closing is the one
			// kept.
			this.name = this.text.toString().trim();
		}
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagOpen()) {
				if (child == null) {
					CloseTag();
				}
			}
		}
	}
}
