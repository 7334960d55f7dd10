/*
 * Captures a colour from one element's text during a SAX parse and exposes it through
 * getTextColor. An accepted start tag creates a fresh Color and opens the node, but only when no
 * tag is open and no child is attached. endElement hands the trimmed body text to Color.setColor
 * and then closes the node for the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TextColorNode extends Node {

	/**
	 * Replaced at each accepted start tag, so it holds only the most recent element's value and
	 * stays null before the first one.
	 */
	Color textColor;
	private static final String[] tagNames = decode();
	
	public TextColorNode(Utils url){
		this.utils = url;
	}
	
	public Color getTextColor() {
		return textColor;
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		try{
			// Start events match tagNames[1], while end events match tagNames[0].
			if(!uri.equalsIgnoreCase(tagNames[1]))
				return;
			
			/**Already a node has been started so this will be a child of that node*/
			if(!this.isTagClosed())
				return;
			
			if(child!=null)
				return;
			
			textColor = new Color();
			OpenTag();
		}catch(SAXException e){
			throw e;
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		try{
			if(bodyText!=null){
				// This runs before the tag-name check, so any end event with body text passes it
				// on. Color.setColor does the conversion.
				textColor.setColor(bodyText.toString().trim());
			}
			
			if(!uri.equalsIgnoreCase(tagNames[0]))
				return;
			
			if(!isTagOpen())
				return;
			
			if(child!=null)
				return;
			
			CloseTag();
		}catch(SAXException e){
			throw e;
		}
	}
	
	private static String[] decode() {
		String[] tagNames = { unmask(""), unmask("") };
		return tagNames;
	}

	/** Tag names are stored XOR-masked with a repeating five-value key. */
	private static String unmask(String masked) {
		// At position 3 the switch sees 3 % 5 = 3 and uses key 11, so every fifth character reuses
		// the same key.
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 79;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

}
