/*
 * Captures the trimmed text of one element as a string, using the same open and close checks as
 * the numeric node. startElement clears the value and opens the node, and endElement stores the
 * text and closes it.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GeneratorNode extends Node {
	String generator = "";
	
	public String getGenerator() { return generator; }

	@Override
	public void startElement(String uri, Attributes attrs) throws SAXException {
		if (!uri.equalsIgnoreCase( tagNames[0] )) {
			return;
		}
		if (!isTagClosed()) {
			return;
		}
		if (child != null) {
			return;
		}
		
		// Clearing on each new element makes an element whose text is null yield an empty string.
		generator = "";
		OpenTag();
	}
	
	@Override
	public void endElement(String uri) throws SAXException {
		if (text != null) {
			// Unlike the numeric node, a null text keeps the current value instead of resetting
			// it.
			generator = text.toString().trim();
		}
		
		if (uri.equalsIgnoreCase( tagNames[1] )) {
			if (!isTagOpen()) 
				return;
			if (child != null) 
				return;
			
			CloseTag();
		}
	}
	
	private static final String[] tagNames = { decode(""), decode("") };

	// Undoes the XOR scrambling of the tag name literals.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 122; break;
				case 1: key = 35; break;
				case 2: key = 86; break;
				case 3: key = 67; break;
				default: key = 46; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
