package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LanguageNode extends Node
{
	private static final String tagName;
	
	// The tag name is stored encoded and decoded once when the class is loaded
	static
	{
		int[] key = { 66, 10, 71, 24, 81 };
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
			chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
		tagName = new String(chars).intern();
	}
	
	String language = "";
	public String getLanguage() 
	{
		return language;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
    {
        if (name.equalsIgnoreCase(tagName) && isTagClosed() && child == null) 
		{
			language = "";		
			OpenTag();			
        }
    }
	
	@Override
	public void endElement(String name) throws SAXException 
	{
		// Catch the content of the tag
		if (textBuffer != null)
			language = textBuffer.toString().trim();
		
		if (name.equalsIgnoreCase(tagName) && isTagOpen() && child == null) 
		{
			CloseTag();
			return;
		}
	}	

}
