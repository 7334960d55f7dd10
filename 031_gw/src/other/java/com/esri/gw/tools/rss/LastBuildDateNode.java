/*
 * Collects the trimmed text of one element whose name matches the decoded tagName, opening on its
 * start event and closing on its end event.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LastBuildDateNode extends Node
{
	private static final String tagName;
	
	// The tag name is stored encoded and decoded once when the class is loaded
	static
	{
		int[] key = { 9, 79, 2, 125, 80 };
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
			chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
		tagName = new String(chars).intern();
	}
	
	String lastBuildDate = "";
	
	public String getLastBuildDate() 
	{
		return lastBuildDate;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
    {
        if (name.equalsIgnoreCase(tagName) && isTagClosed() && child == null) 
		{
			// Reset on each open so a reused node does not keep a previous value.
			lastBuildDate = "";
			OpenTag();	
        }
	}

	@Override
	public void endElement(String name) throws SAXException 
	{
		// The text is taken on any end event while a buffer exists, before the name check, so "  x
		// " is stored as "x".
		if (textBuffer != null)
			lastBuildDate = textBuffer.toString().trim();

		if (name.equalsIgnoreCase(tagName) && isTagOpen() && child == null) 
		{
			CloseTag();
			return;
		}
	}
}
