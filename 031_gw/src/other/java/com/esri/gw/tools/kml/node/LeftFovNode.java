/*
 * Reads one left field-of-view value from a text-only element, using 0 when the text is missing or
 * not a number.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LeftFovNode extends Node {

	public LeftFovNode() {
	};

	// properties
	double leftFov = 0;

	public double getLeftFov() {
		return leftFov;
	}

	// constants

	private final static String tagName = "";

	// methods: events

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagName)) {
			if (this.isTagClosed() && child == null) {
				// Reset so a reused node does not report an earlier value.
				leftFov = 0;
				OpenTag();
				return;
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		// Every end event reparses the buffered text, before the tag name is checked; e.g. "-30"
		// gives -30.0 and empty text gives 0.
		if (textBuffer != null) {
			try {
				leftFov = Double.valueOf(textBuffer.toString().trim());
			} catch (NumberFormatException e) {
				leftFov = 0;
			}
		} else {
			leftFov = 0;
		}
		if (name.equalsIgnoreCase(tagName)) {
			if (this.isTagOpen() && child == null) {
				CloseTag();
				return;
			}
		}
	}
}
