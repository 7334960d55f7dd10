package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The webMaster node represents an rss feed's webmaster tag content.
 */

public class WebMasterNode extends Node {
	
	String webMaster = "";

	public WebMasterNode() {}
	
	/**
	 * Returns the webmaster's content.
	 */
	public String getWebMaster() {
		return webMaster;
	}

	/**
	 * Called by the reader at a start tag. Opens this node when the name
	 * matches, the tag is closed and there is no child node.
	 */
	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		if(!localName.equalsIgnoreCase(tags[1]) || !isTagClosed())
			return;
		if(child!=null)
			return;
		webMaster = "";
		OpenTag();
	}

	/**
	 * Called by the reader at an end tag. Stores the collected text and closes
	 * this node when the name matches, the tag is open and there is no child node.
	 */
	@Override
	public void endElement(String localName) throws SAXException {
		if(text!=null)
			this.webMaster = text.toString().trim();
		
		if(!localName.equalsIgnoreCase(tags[0]) || !isTagOpen())
			return;
		if(child!=null)
			return;
		CloseTag();
	}

	private final static String[] tags;
	static 
	{
		/* decode encoded strings: each char is XORed with a mask picked by its index mod 5 */
		String[] encoded = { "", "" };
		int[] mask = { 82, 86, 54, 20, 75 };
		tags = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] ^= mask[k % 5];
			tags[i] = new String(chars).intern();
		}
	}
}
