package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that parses a boolean value from its element body.
 */
public class GxInterpolateNode extends Node {
		
	public GxInterpolateNode(Utils fURL) {
		utils = fURL;
	}
	boolean gxInterpolate = false;

	private static final String[] tagNames;

	static {
		/*
		 * Tag names are kept XOR-encoded and decoded once at class load
		 */
		String[] encoded = { "", "", "" };
		tagNames = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 4;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			tagNames[n] = new String(chars).intern();
		}
	}
	
	public boolean getGxInterpolate(){
		return gxInterpolate;		
	}
		
	/*
	 * Reset the value and open the tag on its start element
	 */
	@Override
	public void startElement( final String name, final Attributes atts) throws SAXException {
		if( name.equalsIgnoreCase(tagNames[0]) && isTagClosed() && child == null ){
			/*
			 * Set default value
			 */
			gxInterpolate = false;
			
			OpenTag();
		}
	}
			

	@Override
	public void endElement( final String name ) throws SAXException {		
		/*
		 * add the gxInterpolate node value if it exists and then save it
		 */
		if( bodyText != null ){
			String s = bodyText.toString().trim();
			if( s.equalsIgnoreCase("") || s.equalsIgnoreCase(tagNames[1]) )
				gxInterpolate = true;
			else
				gxInterpolate = false;
		}else
			gxInterpolate = false;
		
		/*
		 * Close the tag on its end element
		 */
		if( name.equalsIgnoreCase(tagNames[2]) && isTagOpen() && child == null ){
			CloseTag();
		}
	}	
	
	
}
