/*
 * Reads a view-refresh mode from an element's text. startElement opens the node on a matching tag
 * while the node is closed and has no child. endElement parses the trimmed body text into a
 * ViewRefreshModeEnum and closes the node on the matching end tag. The open/closed state, body
 * text and child come from the Node base class.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ViewRefreshModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// This class implements the ViewRefreshMode tag in KML document.
/**
 * This class implements the ViewRefreshMode tag in KML document.
 */
public class ViewRefreshModeNode extends Node
{
	ViewRefreshModeEnum viewRefreshMode = ViewRefreshModeEnum.never;
	
	public ViewRefreshModeNode(Utils aLogger){
		utils = aLogger;
	}
	
	public ViewRefreshModeEnum getViewRefreshMode()
	{
		return viewRefreshMode;
	}
	
	private static final String tagNames[];
	
	static  {
		String aTagNames[] = {
	        decode(""), decode("")
	    };
		tagNames = aTagNames;
	}

	// Tag names are stored XOR-masked with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so that
			// character is XORed with 33.
			switch (index % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 43;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void startElement(String name, Attributes atts)  throws SAXException {
    	try
    	{
    		if (name.equalsIgnoreCase(tagNames[1]))
    		{
                // A matching tag that arrives while the node is already open is ignored, so a
                // nested repeat does not reset the value.
                if(!isTagClosed()){
					return;
				}
				if(child!=null) return;
				viewRefreshMode = ViewRefreshModeEnum.never;
				OpenTag();
			}
		}catch(SAXException sae){
			throw sae; 
		}	
	}

	@Override
	public void endElement(String name) throws SAXException {
    	try
    	{
    		
    		if (bodyText != null)
    		{
    			String string = bodyText.toString().trim();
    			// Enum.valueOf needs the exact constant name, including case, so any other text
    			// makes it throw and the mode falls back to never.
    			try{ viewRefreshMode = ViewRefreshModeEnum.valueOf(string); }
    			catch(Exception e) {viewRefreshMode = ViewRefreshModeEnum.never; }
    		} else {
    			viewRefreshMode = ViewRefreshModeEnum.never;
    		}
    		if (name.equalsIgnoreCase(tagNames[0]))
            {
    			if(!isTagOpen()){				
    				return;
    			}
    			if(child!=null) return;
    			CloseTag();			
    			return; 
            }

    	}catch(Exception e){
    		throw e;
    	}
	}
}
