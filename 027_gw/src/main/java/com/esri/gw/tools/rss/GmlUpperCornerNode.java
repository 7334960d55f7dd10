/*
 * Parses the text of one corner element into an x and y pair, the same way GmlPosNode does.
 * startElement opens the node on its start tag; endElement parses the trimmed accumulated text and
 * then closes the node on its end tag.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlUpperCornerNode extends Node {
	String text6;
	double x = 0.0;
	double y = 0.0;;

	 private static final String[] tagNames = new String[] {
		decode(""), decode(""), decode("")
	};

	// strings are stored XOR-encoded with a five-value rolling key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	private void parseCoordinates(String s) {
		if (s== null) {
			return;
		}
		s = s.trim();
		String[] strXY = s.split(tagNames[2]);
		// Only exactly two tokens are used; any other count keeps the previous x and y, 0.0 by
		// default.
		if (strXY != null && strXY.length == 2  ) {
			try {
				// Tokens are read in y-then-x order: "51.5" and "-0.1" give x -0.1 and y 51.5.
				// Failing isXValid or isYValid, or a number format error, sets both to 0.0.
				x = Double.parseDouble(strXY[1]);
				y =Double.parseDouble(strXY[0]);
				if (!isXValid(x) || !isYValid(y)) {
					y = 0.0;
					x = 0.0;
				}
			} catch (Exception ex) {
				x = 0.0;
				y = 0.0;
			}
		}
	}

	@Override
	public void startElement(String tag, Attributes attributes) throws SAXException {
		if (tag.equalsIgnoreCase(tagNames[1]) && this.isTagClosed() && this.child==null) {
			this.text6="";
			this.OpenTag();
			return;
		}
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		if (this.text.toString().trim().length() != 0) {
			parseCoordinates(this.text.toString().trim());
		}
		if (tagName.equalsIgnoreCase(tagNames[0]) && this.isTagOpen()) {
			if (this.child==null) {
					this.CloseTag();
			}
		}
	}


}
