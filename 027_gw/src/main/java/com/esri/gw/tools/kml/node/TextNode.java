/*
 * Collects one element's trimmed text during a SAX parse and returns it from getText. startElement
 * clears the text and opens the node only when no tag is open and no child is attached. endElement
 * copies the body text and then closes the node only for the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TextNode extends Node {

	/**
	 * Begins as an empty string and is reset to one at each accepted start. Every assignment is a
	 * non-null string, so getText never returns null.
	 */
	String text;
	private static final String[] tagNames = decode();
	
	public TextNode(Utils url)
	{
		text = "";
		this.utils = url;
	}
	
	public String getText() {
		return text;
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		try{
			if(!uri.equalsIgnoreCase(tagNames[1]))
				return;
			
			/** Already a node has been started so this will be a child of that node */
			if(!this.isTagClosed())
				return;
			
			if(child!=null)
				return;
			
			text = "";
			OpenTag();
		}catch(SAXException e){
			throw e;
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		try{
			// Runs before the name check, so any end event that carries body text overwrites the
			// stored text.
			if(bodyText!=null)
				text=bodyText.toString().trim();
		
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
		// At position 9 the switch sees 9 % 5 = 4, which falls to the default case and uses key
		// 90.
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 90;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

}
