/*
 * Captures the trimmed text of one element into content. startElement opens the node only when the
 * name matches tagName, the node is closed and no child is active. endElement copies the buffer
 * and then closes the node on the matching tag.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContentNode extends Node {
	
	/**
	 * Keeps its previous value until an end event copies buffered text; opening the tag does not
	 * change it.
	 */
	String content = "";
	private static final String tagName = decode("");

	// Tag name is stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 92;
					break;
				default:
					mask = 39;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	public String getContent() {
		return content;
	}

	public void startElement(String localName, Attributes attribs)
			throws SAXException {
		
		if (!(!localName.equalsIgnoreCase(tagName) || !isTagClosed()
				|| child != null)) {
			localName = "";
			OpenTag();
			return;
		}
	}
	

	public void endElement(String localName) throws SAXException {
		// The copy happens before the name check, so any end event delivered here overwrites
		// content.
		if (buffer != null) {
			content = buffer.toString().trim();
		}
		
		if (localName.equalsIgnoreCase(tagName) && isTagOpen()
				&& child == null) {
			CloseTag();
			return;
		}
	}
	
	
}
