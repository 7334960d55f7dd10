/*
 * Parses an integer size from one element's text during a SAX parse and returns it from
 * getTileSize. startElement resets the value to 0 and opens the node only when no tag is open and
 * no child is attached. endElement parses the trimmed body text and then closes the node only for
 * the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TileSizeNode extends Node {

	/**
	 * 0 is the initial value and also the fallback for missing or unparseable text.
	 */
	int tileSize;
	private static final String[] tagNames = decode();
	
	public TileSizeNode(Utils url)
	{
		tileSize = 0;
		this.utils = url;
	}
	
	public int getTileSize() {
		return tileSize;
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		try{
			// Start events match tagNames[0], while end events match tagNames[1].
			if(!uri.equalsIgnoreCase(tagNames[0]))
				return;
			
			/** Already a node has been started so this will be a child of that node */
			if(!isTagClosed())
				return;
			
			if(child!=null)
				return;
			
			tileSize = 0;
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
					// " 256 " trims to "256" and gives 256. "256.0" or an empty string throws
					// NumberFormatException, which the handler below turns into 0.
					tileSize = Integer.parseInt(bodyText.toString().trim());
				} catch (NumberFormatException e) {
					tileSize = 0;
				}
			} else {
				tileSize = 0;
			}
			
			if(!uri.equalsIgnoreCase(tagNames[1]))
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
		// At position 5 the switch sees 5 % 5 = 0 and uses key 113 again, the same key as position
		// 0.
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 115;
				break;
			case 2:
				key = 74;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 101;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

}
