/*
 * Holds source, the trimmed text of one element, filled from forwarded SAX events. The node opens
 * only from a closed state with no child, and it closes on the matching end tag.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SourceNode extends Node {

	String source = "";

	private static final String tagNames[] = { decode(""), decode("") };
	
	// Restores a tag name that is stored in encoded form
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public SourceNode() {
		
	}
	

	public String getSource() {
		return source;
	}
	
	@Override
	public void startElement(String qName, Attributes attributes) throws SAXException {
		if (!qName.equalsIgnoreCase(tagNames[0]) || !isTagClosed())
			return;

		if (child != null)
			return;

		source = "";

		OpenTag();

	}

	@Override
	public void endElement(String qName) throws SAXException {

		if (text != null)
			source = text.toString().trim();

		// Closing needs both the end name and an open state, so a stray end tag leaves the node as
		// it was.
		if (qName.equalsIgnoreCase(tagNames[1]) && isTagOpen()) {
			if (child != null)
				return;
			CloseTag();
		}

	}
	
}
