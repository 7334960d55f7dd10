/*
 * Reads a view-refresh time as a double from an element's text, holding 4.0 until a value is
 * parsed. startElement opens the node on a matching tag while the node is closed and has no child.
 * endElement parses the trimmed body and closes the node on the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// This class implements the ViewRefreshTime tag in KML document.
/**
 * This class implements the ViewRefreshTime tag in KML document.
 */
public class ViewRefreshTimeNode extends Node
{
	double viewRefreshTime = 4.0;

	public ViewRefreshTimeNode(Utils aUrl) {
		utils = aUrl;
	}

	public double getViewRefreshTime()
	{
		return viewRefreshTime;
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
			switch (index % 5) {
				case 0:
					// Index 6 gives 6 % 5 = 1, so the key for that character is 49.
					key = 81;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 125;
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
    		if (name.equalsIgnoreCase(tagNames[0]))
    		{
				if(!isTagClosed()){
					return;
				}
				if(child!=null) return;
				// The value is reset each time the node opens, so a reused node does not keep the
				// previous time.
				viewRefreshTime = 4.0;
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
    		{
    			if (this.bodyText != null)
    			{
    				String string = bodyText.toString().trim();
    				// Double.valueOf accepts forms such as "2.5" or "1e3". Unparsable text gives
    				// 0, and so does missing body text, which is not the 4.0 default.
    				try{ viewRefreshTime = Double.valueOf(string); }
    				catch(NumberFormatException nfe) { viewRefreshTime = 0; }
    			} else {
    				viewRefreshTime = 0;
    			}
    			if (name.equalsIgnoreCase(tagNames[1]))
    			{
                    if(!isTagOpen()){
						return;
					}
					if(child!=null) return;
					CloseTag();
					return;
    			}
    		}
    	}catch(NumberFormatException e){
    		throw e;
    	}	
	}
}
