package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that parses a double value from its element body.
 */
public class GxHNode extends Node {

	public GxHNode(Utils url ) {
		this.utils = url;
	}	
	
	double gxH = 0.0;

	private static final String[] tagNames;

	static {
		/*
		 * Tag names are kept XOR-encoded and decoded once at class load
		 */
		String[] encoded = { "", "" };
		tagNames = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 72;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			tagNames[n] = new String(chars).intern();
		}
	}

	public double getGxH(){
		return gxH;		
	}

	/*
	 * Reset the value and open the tag on its start element
	 */
	@Override
	public void startElement( final String name, final Attributes atts) throws SAXException {
		if(name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null ){
			gxH = 0.0;
			OpenTag();
		}
	}

	@Override
	public void endElement(final String name) throws SAXException {
		/*
		 * add the gxH node value if it exists and then save it
		 */
		if( bodyText != null ){
			try{
				gxH  = Double.valueOf(bodyText.toString().trim());
			}catch( NumberFormatException ne){
				gxH = 0.0;
			}
		}else
			gxH = 0.0;

		/*
		 * Close the tag on its end element
		 */
		if( name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null )
			CloseTag();
	}
}
