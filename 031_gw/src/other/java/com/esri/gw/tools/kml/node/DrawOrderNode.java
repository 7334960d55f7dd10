/*
 * Parses the body of one KML element as an integer draw order during SAX parsing. startElement
 * resets the value to 0 and opens the tag, endElement converts the trimmed text and closes it, and
 * getDrawOrder returns the result.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ================================================================================
public class DrawOrderNode extends Node
// ================================================================================
{
	int drawOrder;

	private final static String tagName =
		decode("")
		;

	// --------------------------------------------------------------------
	// the tag name is stored XOR-masked and unmasked on class load
	private static String decode(String encoded)
	// --------------------------------------------------------------------
	{
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			// Each character is XORed with a key picked by its position modulo 5; the interned
			// result is the tag compared on open and close.
			switch(i % 5)
			{
				case 0:
					key = 91;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 24;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// --------------------------------------------------------------------
	public DrawOrderNode()
	// --------------------------------------------------------------------
	{
		drawOrder = 0;
	}
	
	// --------------------------------------------------------------------
	public int getDrawOrder()
	// --------------------------------------------------------------------
	{
		return drawOrder;
	}
	
	// --------------------------------------------------------------------
	@Override
	public void startElement(String name, Attributes attributes)
		throws SAXException
	// --------------------------------------------------------------------
	{	
		if(name.equalsIgnoreCase(tagName) && isTagClosed() && child == null)
		{
			drawOrder = 0;
			OpenTag();
			return;
		}
	}
	
	// --------------------------------------------------------------------	
	@Override
	public void endElement(String name) 
		throws SAXException
	// --------------------------------------------------------------------	
	{
		if(textBuffer != null)
		{
			// Integer.valueOf accepts only a whole decimal number within int range, so text such
			// as 2.5, an empty body or 3000000000 throws NumberFormatException and yields 0, while
			// " 7 " trims to 7.
			try
			{				
				drawOrder = Integer.valueOf(textBuffer.toString().trim());
			}
			catch(NumberFormatException nfe)
			{
				drawOrder = 0;
			}
		}
		else
		{
			// Without buffered text the order is also 0, so absent, malformed and real zero values
			// look the same to callers.
			drawOrder = 0;
		}
	
		if(name.equalsIgnoreCase(tagName) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}
}
