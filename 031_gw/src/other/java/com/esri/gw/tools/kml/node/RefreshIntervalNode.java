/*
 * Reads a refresh interval as a double from the text of its element during a SAX parse. The value
 * starts at 4.0 on construction and again each time the element opens. When the element closes,
 * the trimmed text replaces it.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RefreshIntervalNode extends Node{
	
	double refreshInterval;
	
	public RefreshIntervalNode() {
		super();
		refreshInterval = 4.0; // default value
	}
	
	public double getRefreshInterval(){
		return refreshInterval;
	}
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException  {
		if (name.equalsIgnoreCase(lookupString) && isTagClosed() && child==null) {
			refreshInterval = 4.0;
			OpenTag();
			return;
		}
	}
	
	@Override
	public void endElement(String name) throws SAXException  {
		
		// Missing or unparsable text gives 0.0, not the 4.0 set when the element opened. For
		// example, " 30 " gives 30.0, while "soon" gives 0.0.
		if(textBuffer!=null)
		{
			try
			{ 
				refreshInterval = Double.valueOf(textBuffer.toString().trim());
			}
			catch(NumberFormatException ne)
			{
				refreshInterval = 0.0;
			}
		}
		else
			refreshInterval = 0.0;

		// The node closes only on its own end tag with no child active, after the value has been
		// parsed.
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
					mask = 61;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 4;
					break;
				default:
					mask = 13;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
}
