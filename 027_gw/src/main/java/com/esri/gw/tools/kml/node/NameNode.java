/*
 * Keeps the trimmed body text of an XML element as a name, fed by SAX start and end events.
 * startElement calls OpenTag only when the tag matches the second entry of tagNames, isTagClosed()
 * is true and there is no child. endElement copies the text, then calls CloseTag only for the
 * first entry, an open tag and no child.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NameNode extends Node {
	/**
	 * Stays empty until an endElement call finds bodyText non-null, and is not cleared when a new
	 * tag opens, so the last captured text is kept.
	 */
	String name = "";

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
				key = 70;
				break;
			case 1:
				key = 3;
				break;
			case 2:
				key = 58;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 76;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public String getName() {
		return name;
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
		uri = "";
		OpenTag();
	}

	public NameNode(Utils url) {
		this.utils = url;
	}

	@Override
	public void endElement(String uri) throws SAXException {
		if (bodyText != null) {
			name = bodyText.toString().trim();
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
