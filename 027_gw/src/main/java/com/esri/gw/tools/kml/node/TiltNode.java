/*
 * Parses a decimal tilt value from one element's text during a SAX parse and returns it from
 * getTilt. startElement resets the value to 0.0 and opens the node only when no tag is open and no
 * child is attached. endElement parses the trimmed body text and then closes the node for the
 * matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TiltNode extends Node{

	/**
	 * Holds 0.0 until an end event parses a number, and falls back to 0.0 when the text is missing
	 * or invalid.
	 */
	double tilt;
	private static final String[] tagNames = decode();
	
	public TiltNode(Utils url)
	{
		tilt = 0.0;
		this.utils = url;
	}
	
	public double getTilt() {
		return tilt;
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		try{
			// Start events match tagNames[1], while end events match tagNames[0].
			if(!uri.equalsIgnoreCase(tagNames[1]))
				return;
			
			/** Already a node has been started so this will be a child of that node */
			if(!isTagClosed())
				return;
			
			if(child!=null)
				return;
			
			tilt = 0.0;
			OpenTag();
		}catch(SAXException e){
			throw e;
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		try{
			if(bodyText!=null){
				try {
					// Double.valueOf returns a boxed Double that is unboxed into the field. " 45.5
					// " gives 45.5, "1e2" gives 100.0, and "north" throws and falls back to 0.
					tilt = Double.valueOf(bodyText.toString().trim());
				} catch (NumberFormatException e) {
					tilt = 0;
				}
			} else {
				tilt = 0.0;
			}
			
			if(!uri.equalsIgnoreCase(tagNames[0]))
				return;
			
			if(!isTagOpen())
				return;
			
			if(child!=null)
				return;
			
			CloseTag();
		}catch(NumberFormatException e){
			throw e;
		}
	}
	
	private static String[] decode() {
		String[] tagNames = { unmask(""), unmask("") };
		return tagNames;
	}

	/** Tag names are stored XOR-masked with a repeating five-value key. */
	private static String unmask(String masked) {
		// At position 4 the switch sees 4 % 5 = 4, so the default case supplies key 107.
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 12;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 107;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

}
