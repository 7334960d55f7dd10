/*
 * Parses one numeric element into a double. startElement arms the node and resets the value, and
 * endElement converts the collected text and closes the node. The value stays at 0 whenever the
 * text is missing or is not a number.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FloorNode extends Node {
	
	double floor = 0d;
	
	public double getFloor() { return floor; }

	@Override
	public void startElement( String uri, Attributes attrs) throws SAXException {
		if (!uri.equalsIgnoreCase( tagNames[0] )) {
			return;
		}
		if (!isTagClosed()) {
			return;
		}
		if (child != null) {
			return;
		}
		
		// The reset means a reused node never reports the floor of an earlier element.
		floor = 0d;
		OpenTag();
	}
	
	@Override
	public void endElement( String uri) throws SAXException {
		if (text != null) {
			try {
				// This parse runs on every end event, not only on the closing one; for example
				// text " 3.5 " gives 3.5 and "abc" gives 0.
				this.floor = Double.valueOf(text.toString().trim());
			} catch (NumberFormatException e) {
				this.floor = 0d;
			}
		} else {
			this.floor = 0d;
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
				case 0: key = 1; break;
				case 1: key = 52; break;
				case 2: key = 25; break;
				case 3: key = 32; break;
				default: key = 73; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
