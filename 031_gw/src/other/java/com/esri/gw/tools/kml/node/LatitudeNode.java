/*
 * Reads one latitude from a text-only element, using 0 when the text is missing or not a number.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatitudeNode extends Node {

	public LatitudeNode() {
	};

	// properties
	double latitude = 0;

	public double getLatitude() {
		return latitude;
	}

	// constants

	private final static String tagName = "";

	// methods: events

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagName)) {
			if (this.isTagClosed() && child == null) {
				// Reset so a reused node does not keep an earlier value.
				latitude = 0;
				OpenTag();
				return;
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		// Parsing runs on every end event, before the tag name is checked; e.g. " 12.5 " gives
		// 12.5 and "n/a" gives 0.
		if (textBuffer != null) {
			try {
				latitude = Double.valueOf(textBuffer.toString().trim());
			} catch (NumberFormatException e) {
				latitude = 0;
			}
		} else {
			latitude = 0;
		}
		if (name.equalsIgnoreCase(tagName)) {
			if (this.isTagOpen() && child == null) {
				CloseTag();
				return;
			}
		}
	}
}
