/*
 * Captures the trimmed text of a single category element. The element opens on tagName, and each
 * end event stores the buffered text until the tag closes. getCategory then returns that text, or
 * "" if none was read.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * CategoryNode holder
 * 
 */
public class CategoryNode extends Node {

	String category = "";
	private static final String tagName = decode("");

	/**
	 * Unmasks an XOR-masked string.
	 */
	private static String decode(String masked) {
		// Each char is XORed with key[pos % 5] and the result is interned.
		int[] key = { 104, 85, 38, 75, 125 };
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			chars[pos] ^= key[pos % 5];
		}
		return new String(chars).intern();
	}

	public String getCategory() {
		return category;
	}

	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		// Resetting on open drops text from an earlier category element.
		if (localName.equalsIgnoreCase(tagName) && isTagClosed() && childNode == null) {
			category = "";
			OpenTag();
		} 
	}

	@Override
	public void endElement(String localName) throws SAXException {
		// Reassigned on every end event, so the last buffered text before closing wins.
		if (textBuffer != null) {
			category = textBuffer.toString().trim();
		}

		if (localName.equalsIgnoreCase(tagName) && isTagOpen() && childNode == null) {
			CloseTag();
		}
	}
}
