/*
 * Collects the trimmed text of one coordinates element during SAX parsing. startElement opens the
 * node and clears any earlier text. endElement copies the buffered body text and then decides
 * whether the end tag closes the node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CoordinatesNode extends Node{


	String coordinates = ""; 
	
	public CoordinatesNode(Utils utils)
		{this.utils=utils;}	
	
	public String getCoordinates() {return coordinates;}


	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
		{
			if(!name.equalsIgnoreCase(tagNames[1])) return;			
			if(!isTagClosed()) return;
			if(child!=null) return;
			// Clearing here stops text from an earlier element from surviving into a reopened
			// node.
			coordinates = "";			
			OpenTag();
		} 	
	
	@Override
	public void endElement(String name) throws SAXException 
		{
		
		// This runs on every end event, before the name check, so the latest body text is kept
		// even when the end tag does not close this node.
		if(bodyText!=null) coordinates = bodyText.toString().trim();
		
		if(!name.equalsIgnoreCase(tagNames[0])) return;		
		if(!isTagOpen()) return;
		if(child!=null) return;
		CloseTag();

		}	

	
	private static final String[] tagNames = { decode(""), decode("") };

	// XOR-decodes an encoded string constant with a repeating five-character key
	private static String decode(String encoded) {
	    char[] chars = encoded.toCharArray();
	    char[] xorStr = "8~@_I".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        chars[i] ^= xorStr[i % 5];
	    }
	    return new String(chars).intern();
	  }	
	
}
