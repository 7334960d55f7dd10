/*
 * Captures the trimmed text body of a single element into linkSnippet, resetting it each time the
 * element opens.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LinkSnippetNode extends Node {

	/**
	 * Stays an empty string if the element has no text buffer.
	 */
	String linkSnippet = ""; 

	public String getLinkSnippet() {
		return linkSnippet;
	}

	private final static String tag;
	static {
		// XOR-encoded with a five-value repeating key
		char[] chars = "".toCharArray();
		int[] key = { 122, 24, 39, 42, 38 };
		for (int pos = 0; pos < chars.length; pos++) {
			chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
		}
		tag = new String(chars).intern();
	}

	@Override
	public void startElement(String name, Attributes attribute) throws SAXException {
		if (name.equalsIgnoreCase(tag) && isTagClosed() && child == null) {
			linkSnippet = "";
			OpenTag();
			return;
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (textBuffer != null) {
			// Taken on any end event while a text buffer exists, before the close check.
			linkSnippet = textBuffer.toString().trim();
		}
		if (name.equalsIgnoreCase(tag) && isTagOpen() && child == null) {
			CloseTag();
			return;
		} 
	}
}
