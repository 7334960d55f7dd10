/*
 * Wraps a document element and keeps the DocumentNode parsed inside it. Once a DocumentNode child
 * begins, every later start and end event is handed to it. When that child reports its tag closed,
 * it is stored as the result. This node's own tag can close only while no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CreateNode extends Node{


	
	public CreateNode(Utils utils)
		{
		setBodyStore(false);
		this.utils=utils;		
		
		}


	DocumentNode document = null;

	public DocumentNode getDocument() {return document;}


	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
		{
			// The node's own tag opens only when it is closed and idle, and that event is not
			// passed to any child.
			if(name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && child==null)
				{
				OpenTag();
				return;
				}

			if(child==null)
				{
				if(name.equalsIgnoreCase(tagNames[1]))
					child = new DocumentNode(utils);
				}
			
			
			// The event that created the child is passed to it as well, so the child can open
			// itself on it.
			if(child!=null)
				child.startElement(name, attributes);
			
		} 	
	
	@Override
	public void endElement(String name) throws SAXException 
		{
	
		if(child!=null)
			{
			child.endElement(name);
			
			if(child.isTagClosed())			
				{
				// A later document element replaces one stored earlier.
				if(child instanceof DocumentNode) document = (DocumentNode)child;
				child = null;
				}			
			}
		else
			{
			if(!name.equalsIgnoreCase(tagNames[0])) return;	
			if(!isTagOpen()) return;
			if(child!=null) return;		
			CloseTag();
			}
		}


	
	private static final String[] tagNames = { decode(""), decode(""), decode("") };

	// XOR-decodes an encoded string constant with a repeating five-character key
	private static String decode(String encoded) {
	    char[] chars = encoded.toCharArray();
	    char[] xorStr = "\031]>\023i".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        chars[i] ^= xorStr[i % 5];
	    }
	    return new String(chars).intern();
	  }	
	
}
