/*
 * Holds the trimmed text of one element. The tag named by tagName opens the node, and each end
 * event copies the buffered text into name before the closing tag is checked.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NameNode extends Node {

	    String name = "";

	    public String getName() {
	        return name;
	    }

	    @Override
	    public void startElement(String name, Attributes atts)
	            throws SAXException {
	        if (name.equalsIgnoreCase(tagName) && isTagClosed() && child == null) {
	            name = "";
	            this.OpenTag();
	            return;
	        }
	    }

	    @Override
	    public void endElement(String name) throws SAXException {
	        
	        // This runs on any end event, before the tag check, and keeps the previous name when
	        // no text was buffered. For example, buffered text "  Main St  " is stored as "Main
	        // St".
	        if ( textBuffer != null ) {
	            this.name = textBuffer.toString().trim();
	        }

	        if (name.equalsIgnoreCase(tagName) && isTagOpen() && child == null) {
	            this.CloseTag();
	            return;
	        }
	    }
	    
	    private static final String tagName;
	    static {
	  	tagName = decode("");
	    }

	    // tag name is stored XOR-masked with a repeating five-value key
	    private static String decode(String masked) {
	  	char xork[] = masked.toCharArray();
	  	for(int xork_i = 0, xork_length = xork.length; xork_i < xork_length; xork_i++) {
	  	    int key;
	  	    switch (xork_i % 5) {
	  	        case 0: key = 70; break;
	  	        case 1: key = 16; break;
	  	        case 2: key = 51; break;
	  	        case 3: key = 71; break;
	  	        default: key = 107; break;
	  	    }
	  	    xork[xork_i] ^= key;
	  	}
	  	return (new String(xork)).intern();
	    }
	    
	}
