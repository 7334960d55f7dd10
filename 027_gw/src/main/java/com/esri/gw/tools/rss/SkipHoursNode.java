/*
 * Holds skipHours, the trimmed text of one element, built from forwarded SAX events. A matching
 * start tag on a closed node with no child clears the value and opens the node, and the matching
 * end tag closes it.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SkipHoursNode extends Node {
	
	String skipHours = "";

	
	private static final String tagNames[] = { decode(""), decode("") };
	
	// Restores a tag name that is stored in encoded form
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 81;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public String getSkipHours() {
		return skipHours;
	}
	
	@Override
	public void startElement(String qName, Attributes attributes) throws SAXException {

		if (!qName.equalsIgnoreCase(tagNames[0]) || !isTagClosed()) 
			return;

		// While child is set, the start event is ignored and the current value is kept.
		if (child != null)
			return;

		skipHours = "";

		OpenTag();

	}

	@Override
	public void endElement(String qName) throws SAXException {

		if (text != null)
			skipHours = text.toString().trim();

		if (qName.equalsIgnoreCase(tagNames[1]) && isTagOpen()) {
			if (child != null)
				return;
			CloseTag();
		}
	}

}
