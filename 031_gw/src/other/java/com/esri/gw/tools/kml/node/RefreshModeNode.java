/*
 * Reads a refresh mode from the text of its element during a SAX parse. The trimmed text is
 * matched against the RefreshModeEnum constants when the element closes. The value starts as
 * onChange, is reset to onChange each time the element opens, and falls back to onChange whenever
 * there is no text or no constant matches.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.enums.RefreshModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RefreshModeNode extends Node{
	
	RefreshModeEnum refreshMode;
	
	public RefreshModeNode(){
		super();
		refreshMode = RefreshModeEnum.onChange; //default value
	}
	
	public RefreshModeEnum getRefreshMode(){
		return refreshMode;
	}
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException  {
		if (name.equalsIgnoreCase(lookupString) && isTagClosed() && child==null) {
			refreshMode = RefreshModeEnum.onChange;
			OpenTag();
			return;
		}
	}
	
	@Override
	public void endElement(String name) throws SAXException  {
		if(textBuffer!=null)
		{
			String value = textBuffer.toString();
			try
			{ 
				// Enum valueOf is case-sensitive and needs an exact constant name, so text such as
				// " onChange " matches after trimming, but a different spelling or letter case
				// throws.
				refreshMode = RefreshModeEnum.valueOf(value.trim());
			}
			catch(Exception e)
			{	//when input value is not RefreshModeEnum will get exception
				refreshMode = RefreshModeEnum.onChange;
			}

			if(GeometryNode.breakAfterMatch)
				refreshMode = RefreshModeEnum.onChange;
		}
		else{
			refreshMode = RefreshModeEnum.onChange;
		}
		

		// Closing happens only on this node's own end tag while it is open and childless. Other
		// end events still update the value above but leave the node open.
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
					mask = 46;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 17;
					break;
				default:
					mask = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
