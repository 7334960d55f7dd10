/*
 * Reads one attribute from a matching start element and tracks that element's open and closed
 * state through the inherited Node methods; a SAX handler calls startElement and endElement in
 * document order, after which getAtomLink returns the captured value.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AtomLinkNode extends Node {
	
	String atomLink = "";
	/**
	 * Index 2 names the start tag, index 1 the attribute read from it, and index 0 the end tag.
	 */
	private static final String[] tagNames;
	static {
	String[] [] [] u = {{{""}},{{""}},{{""}}};
	String[] tn = new String [3];
    // decode the XOR-masked tag names
    for (int i=0;i<u.length;i++) {
    	for (int j=0;j<u[i][0].length;j++) {
    		String str = u[i][0][j];
    		char[] tmp = new char[str.length()];
    		for (int k=0;k<str.length();k++) {
    		  	// The mask key cycles by position: character 7 gives d=2, so it is XORed with 27.
    		  	int d = k%5;
    		  	int c = 0;
    		 	switch (d) {
    		  	case 0: c = 116; break;
    		  	case 1: c = 22; break;
    		  	case 2: c = 27; break;
    		  	case 3: c = 45; break;
    		  	default: c = 18; break;
    		  	}
    		  	tmp[k] = (char) (str.toCharArray()[k] ^ c);
    		}
    		u[i][0][j] = new String(tmp).intern();
    	}
    	tn [i] = "".toString().substring(0, 0*i+0).intern();
        for (int j=0;j<u[i].length;j++)
        tn [i] = (tn[i]+(u[i][j][0])).intern();
    }
	tagNames = tn;
	}
	public AtomLinkNode(Utils utils) {
		this.utils=utils;
	}

	public String getAtomLink() {
		return atomLink;
	}


	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (!name.equalsIgnoreCase(tagNames[2])) return;
		if (!isTagClosed()) return;
		if (child!=null) return;
		// SAX getValue yields null when the attribute is missing, so getAtomLink may return null
		// after a match.
		atomLink=attributes.getValue(tagNames[1]);
		OpenTag();
	}


	@Override
	public void endElement(String name) throws SAXException {
		if (!name.equalsIgnoreCase(tagNames[0])) return;
		if (!isTagOpen()) return;
		if (child!=null) return;
		CloseTag();
	}
	
	
}
