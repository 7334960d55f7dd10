/*
 * Captures the trimmed body text of one KML element as a display name while a SAX parser feeds it
 * events. startElement clears any earlier name and opens the tag, endElement stores the text and
 * closes it, and getDisplayName hands the result to the node's owner.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ================================================================================
public class DisplayNameNode extends Node
// ================================================================================
{
	/**
	 * Starts as an empty string from the constructor, so callers can read it before any text
	 * arrives without a null check.
	 */
	String displayName;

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
			// Each character is XORed with a key chosen by its position modulo 5; the interned
			// result is the single tag compared in both handlers.
			switch(i % 5)
			{
				case 0:
					key = 46;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// --------------------------------------------------------------------
	public DisplayNameNode()
	// --------------------------------------------------------------------
	{
		displayName = "";
	}
	
	// --------------------------------------------------------------------
	public String getDisplayName()
	// --------------------------------------------------------------------
	{
		return displayName;
	}
	
	// --------------------------------------------------------------------
	@Override
	public void startElement(String name, Attributes attributes)
		throws SAXException
	// --------------------------------------------------------------------
	{	
		if(name.equalsIgnoreCase(tagName) && isTagClosed() && child == null)
		{
			// Clearing on open means a reused node does not carry the previous element's name into
			// an element that has no text.
			displayName = "";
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
		// Text is taken before the name test, so any end event delivered here replaces the name;
		// with no buffer the value set on open stays.
		if(textBuffer != null)
		{
			displayName = textBuffer.toString().trim();
		}	
	
		if(name.equalsIgnoreCase(tagName) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}
}
