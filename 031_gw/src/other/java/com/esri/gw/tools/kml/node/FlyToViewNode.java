/*
 * Reads one boolean flag for one element. startElement opens the node when the tag named by table
 * entry 0 arrives while the node is closed and has no child, and resets the flag. endElement sets
 * the flag from the trimmed text buffer and then closes the node on that same tag. The flag comes
 * out true only for a blank body, or a body equal to entry 1 ignoring case, and only while
 * GeometryNode.breakAfterMatch is false.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a boolean fly-to-view flag from the text of its element.
 */
public class FlyToViewNode extends Node {

	// constructor
	public FlyToViewNode() {
		// default is false
	}

	/**
	 * Returns the parsed fly-to-view flag.
	 */
	public boolean getFlyToView() {
		return flyToView;
	}

	boolean flyToView = false;

	/**
	 * Entry 0 is the element name tested on start and end tags; entry 1 is the body text that
	 * counts as true.
	 */
	private static final String[] flyToViewNames = new String[] { decode(""), decode("") };

	// Reverses the XOR scrambling of the element names
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {

		if (uri.equalsIgnoreCase(flyToViewNames[0]) && isTagClosed()) {

			if (this.child == null) {
				flyToView = false;
				OpenTag();
			}
			return;
		}

	}

	@Override
	public void endElement(String uri) throws SAXException {
		// When this shared flag is true, every branch below leaves flyToView false, whatever the
		// text holds.
		boolean check_me_first = GeometryNode.breakAfterMatch;

		if (textBuffer != null) {
			String val = textBuffer.toString().trim();

			if (val.equalsIgnoreCase("") || val.equalsIgnoreCase(flyToViewNames[1])) {
				flyToView = true;

				if (check_me_first) {
					flyToView = false;
				}
			}
			else {
				flyToView = false;
			}

			if (check_me_first) {
				flyToView = false;
			}
		}
		else {
			flyToView = false;
		}

		if (uri.equalsIgnoreCase(flyToViewNames[0]) && isTagOpen()) {

			if (this.child == null) {
				CloseTag();
			}

			return;
		}

	}

}
