/*
 * Reads a single number from the text of its element during a SAX parse. The text is trimmed and
 * parsed as a double. If there is no text or it cannot be parsed, the value becomes 0.0.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RangeNode extends Node{
	
	double range;
	
	public RangeNode() {
		super();
		range = 0;
	}
	
	public double getRange(){
		return range;
	}
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException  {
		// The value is reset each time the element opens, so a reused node does not keep the
		// number from an earlier element.
		if (name.equalsIgnoreCase(lookupString) && isTagClosed() && child==null) {
			range = 0.0;
			OpenTag();
			return;
		}
	}
	
	@Override
	public void endElement(String name) throws SAXException  {
		
		// The value is parsed on every end event, before checking whether the event is this node's
		// own end tag. For example, text " 12.5 " gives 12.5, and "abc" falls back to 0.0.
		if(textBuffer!=null)
		{
			try
			{ 
				range = Double.valueOf(textBuffer.toString().trim());
			}
			catch(NumberFormatException ne)
			{
				range = 0.0;
			}
		}
		else
			range = 0.0;

		if (name.equalsIgnoreCase(lookupString) && isTagOpen() && child==null)  {			
			CloseTag();
			return;
		}		
	}
	
	private final static String lookupString = decode("");

	// String constants are stored masked and unmasked when the class loads.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 113;
					break;
				default:
					mask = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
