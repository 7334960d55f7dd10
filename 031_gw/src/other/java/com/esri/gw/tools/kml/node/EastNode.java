/*
 * Parses the body of one KML element as a double east value during SAX parsing. startElement
 * resets it to 0.0 and opens the tag, endElement converts the trimmed text and closes it, and
 * getEast returns the last value.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ================================================================================
public class EastNode extends Node
// ================================================================================
{
	double east;
	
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
			// result is the tag compared in both handlers.
			switch(i % 5)
			{
				case 0:
					key = 9;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// --------------------------------------------------------------------
	public EastNode()
	// --------------------------------------------------------------------
	{
		east = 0.0;
	}
	
	// --------------------------------------------------------------------
	public double getEast()
	// --------------------------------------------------------------------
	{
		return east;
	}
	
	// --------------------------------------------------------------------
	@Override
	public void startElement(String name, Attributes attributes)
		throws SAXException
	// --------------------------------------------------------------------
	{	
		if(name.equalsIgnoreCase(tagName) && isTagClosed() && child == null)
		{
			east = 0.0;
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
			// Double.valueOf accepts forms such as -122.08, 1e2 (giving 100.0), NaN or Infinity;
			// text like 12E-east throws NumberFormatException and is stored as 0.0.
			try
			{				
				east = Double.valueOf(textBuffer.toString().trim());
			}
			catch(NumberFormatException nfe)
			{
				east = 0.0;
			}
		}
		else
		{
			east = 0.0;
		}
	
		// Text is converted before the name test, so any end event delivered here overwrites east,
		// not only the closing tag of this element.
		if(name.equalsIgnoreCase(tagName) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}
}
