/*
 * Captures the text of one element during SAX parsing. startElement clears message and opens the
 * node, and endElement copies the trimmed body text and then closes it. Each step acts only on a
 * matching tag name, the inherited open/closed state and a null child, so a start must open the
 * node before an end can close it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MessageNode extends Node {
	String message = "";

	public MessageNode(Utils utils) {
		this.utils = utils;
	}

	public String getMessage() {
		return message;
	}

	private static final String[] tagNames;
	static {
		// Tag names are stored encoded; each character is XORed with a five-character key.
		String[] encoded = { "", "" };
		String[] str1 = new String[2];
		for (int tt = 0; tt < str1.length; tt++) {
			char[] chars = encoded[tt].toCharArray();
			int i = 0;
			while (i < chars.length) {
				switch (i % 5) {
				case 0: chars[i] ^= 'I'; break;
				case 1: chars[i] ^= 'S'; break;
				case 2: chars[i] ^= '_'; break;
				case 3: chars[i] ^= 'a'; break;
				default: chars[i] ^= 'g';
				}
				i++;
			}
			str1[tt] = new String(chars).intern();
		}
		tagNames = str1;
	}
	
	@Override
	public void startElement(String elementName, Attributes attributes)
			throws SAXException {
		
		if (!elementName.equalsIgnoreCase(MessageNode.tagNames[0]))
			return;
		if (!isTagClosed())
			return;

		if (this.child != null)
			return;

		this.message = "";

		OpenTag();
		return;
	}
	
	@Override
	public void endElement(String elementName) throws SAXException {
		
		// This runs before the tag-name check, so any end event with collected body text
		// overwrites message; a body of "  Hi " yields "Hi".
		if (this.bodyText != null) {
			this.message = this.bodyText.toString().trim();
		}

		if (!elementName.equalsIgnoreCase(MessageNode.tagNames[1]))
			return;
		if (!isTagOpen())
			return;

		if (this.child != null)
			return;

		CloseTag();
		return;
	}
	
}
