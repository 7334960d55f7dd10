/*
 * Parses one data entry into a name, a display name and a value. The start tag opens the node and
 * supplies the name from an attribute. Nested display-name and value elements are each parsed by a
 * short-lived child node. When the child reports its tag closed, its result is copied into this
 * node and the child is dropped, so the next nested element can start a new one.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataNode extends Node {

	private String name = null;
	private String displayName = null;
	private String value = null;

	public DataNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
		{
			if(name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && child==null)
				{
				// SAX Attributes.getValue returns null when the attribute is absent, so in that
				// case the name stays null.
				setName(attributes.getValue(tagNames[4]));
				OpenTag();
				return;
				}

			if(child==null)
				{
				if(name.equalsIgnoreCase(tagNames[3]))
					child = new DisplayNameNode(utils);
				else if(name.equalsIgnoreCase(tagNames[1]))
					child = new ValueNode(utils);
				}
			
			
			// While a child exists, every start event goes to it, including the event that created
			// it.
			if(child!=null)
				child.startElement(name, attributes);
			
		} 	
	
	@Override
	public void endElement(String name) throws SAXException 
		{
	
		if(child!=null)
			{
			child.endElement(name);
			
			// An end event that does not close the child leaves it in place, so this node's own
			// end tag is not checked meanwhile.
			if(child.isTagClosed())			
				{
				
				
				if(child instanceof DisplayNameNode)
					{		
					DisplayNameNode displayNode = (DisplayNameNode)child;
					setDisplayName(displayNode.getDisplayName());
					}
				else if(child instanceof ValueNode)
					setValue(((ValueNode)child).getValue());
						
							
				// Releasing the child lets a later end event reach the own-tag branch and lets
				// another nested element start a fresh child.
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


	
	private static final String[] tagNames = { decode(""), decode(""), decode(""), decode(""), decode("") };

	// XOR-decodes an encoded string constant with a repeating five-character key
	private static String decode(String encoded) {
	    char[] chars = encoded.toCharArray();
	    char[] xorStr = "z{hEN".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        chars[i] ^= xorStr[i % 5];
	    }
	    return new String(chars).intern();
	  }	

}
