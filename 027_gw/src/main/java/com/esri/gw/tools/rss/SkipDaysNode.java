/*
 * Captures the trimmed text of one element into skipDays from forwarded SAX events. The matching
 * start tag clears the value and opens the node, and the matching end tag closes it unless a child
 * is set.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SkipDaysNode extends Node {
	
	String skipDays = "";

	private static final String tagNames[] = { decode(""), decode("") };
	
	// Restores a tag name that is stored in encoded form
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public SkipDaysNode() {
		
	}
	
	public String getSkipDays() {
		return skipDays;
	}
	
	@Override
	public void startElement(String qName, Attributes attributes) throws SAXException {

		if (!qName.equalsIgnoreCase(tagNames[0]) || !isTagClosed()) 
			return;

		if (child != null) 
			return;

		skipDays = "";

		OpenTag();

	}

	@Override
	public void endElement(String qName) throws SAXException {

		// The text is copied before the close check, so it is kept even when the node stays open.
		if (text != null) 
			skipDays = text.toString().trim();

		if (qName.equalsIgnoreCase(tagNames[1]) && isTagOpen()) {
			if (child != null) 
				return;
			CloseTag();
		}

	}
	
}
