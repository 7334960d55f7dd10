package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Node {

	Node child = null;
	StringBuilder text = null;
	boolean tagOpen = false;
	// When nonzero, a name that starts a latitude child is also checked against the longitude names
	public static int flag;
	// When nonzero, the GML readers stop after the first coordinate pair or polygon
	public static int controlFlag;

	public void OpenTag() {
		tagOpen = true;
	}

	public void CloseTag() {
		tagOpen = false;
	}

	public boolean isTagOpen() {
		return tagOpen;
	}

	public boolean isTagClosed() {
		return !tagOpen;
	}

	public void startElement(String name, Attributes attributes) throws SAXException {
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text == null) {text = new StringBuilder();	}

		text.append(ch,start,length);
		if(child != null){
			child.characters(ch, start, length);
		}
	}

	public void endElement(String name) throws SAXException {
	}

	public boolean isXValid(double x) {
		if (x < -180 || x > 180) {
			return false;
		}
		return true;		
	}

	public boolean isYValid(double y) {
		if (y < -90 || y > 90) {
			return false;
		}
		return true;		
	}
}
