/*
 * Parses the text of one latitude element into a double, with 0 used when the text isn't a number
 * or isYValid rejects it; ItemNode reads the result through getLatitude.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatitudeNode extends Node
{
	private static final String tagName;
	
	// The tag name is stored encoded and decoded once when the class is loaded
	static
	{
		int[] key = { 87, 106, 92, 21, 121 };
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
			chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
		tagName = new String(chars).intern();
	}
	
	/**
	 * 0 also stands for missing or invalid, so a real zero latitude can't be told apart from a
	 * rejected value.
	 */
	double latitude = 0;

	public double getLatitude() 
	{
		return latitude;
	}

	public void setLatitude(double latitude) 
	{
		this.latitude = latitude;
	}	
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
    {
        if (name.equalsIgnoreCase(tagName) && isTagClosed() && child == null) 
		{
			// Reset so a reopened node does not carry a previous latitude.
			latitude = 0;		
			OpenTag();			
        }
    }
	
	@Override
	public void endElement(String name) throws SAXException 
	{		
		// Catch the content of the tag
		if (textBuffer != null)
		{
			try
			{
				// " 45.5 " trims to 45.5 and is kept if isYValid accepts it, while "abc" throws
				// NumberFormatException and leaves 0.
				latitude = Double.valueOf(textBuffer.toString().trim()).doubleValue();
				if (!isYValid(latitude))
					latitude = 0;
			}
			catch(NumberFormatException ex)
			{
				latitude = 0;
			}
			
		}
		
		if (name.equalsIgnoreCase(tagName) && isTagOpen() && child == null) 
		{
			CloseTag();
			return;
		}
	}	

}
