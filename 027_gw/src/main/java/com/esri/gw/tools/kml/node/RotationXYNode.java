/*
 * Builds an XY value from the attributes of an element when that element starts while this node is
 * closed and has no child, and closes the node when the element named by tagNames[0] ends. Each of
 * the four values is read in its own try block, so a missing or unparsable attribute falls back to
 * 0.0 for a coordinate or to fraction for a unit without affecting the other three. No nested
 * content is parsed, and getRotationXY returns null until a matching start element arrives.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RotationXYNode extends Node {
	public RotationXYNode(Utils utils) {
		this.setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * Null until startElement sees tagNames[2]; each such start replaces it with a fresh XY.
	 */
	XY rotationXY;

	public XY getRotationXY() {
		return rotationXY;
	}

	private static final String[] tagNames = { decode(""), decode(""),
			decode(""), decode("") };

	// Reverses the XOR encoding applied to the tag names.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles every five characters; for example, index 7 gives 7 % 5 = 2, so key
			// 83.
			switch (index % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 113;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// intern makes equal tag strings share one instance.
		return new String(chars).intern();
	}

	@Override
	public void startElement(String name, Attributes attributes)
			throws SAXException {
		if ((name.equalsIgnoreCase(tagNames[2])) && (isTagClosed())
				&& (this.child == null)) {
			this.rotationXY = new XY();
			// Double.valueOf throws on a null or non-numeric value, so "abc" or a missing
			// attribute leaves X at 0.0.
			try {
				this.rotationXY.setX(Double.valueOf(attributes
						.getValue("")));
			} catch (Exception e) {
				this.rotationXY.setX(0.0D);
			}
			try {
				this.rotationXY.setY(Double.valueOf(attributes
						.getValue("")));
			} catch (Exception e) {
				this.rotationXY.setY(0.0D);
			}
			// Enum.valueOf needs an exact, case-sensitive UnitsEnum constant name. Any other text,
			// or a null name from a missing attribute, throws and selects fraction.
			try {
				this.rotationXY.setXUnits(Enum.valueOf(UnitsEnum.class,
						attributes.getValue(tagNames[3])));
			} catch (Exception e) {
				this.rotationXY.setXUnits(UnitsEnum.fraction);
			}
			try {
				this.rotationXY.setYUnits(Enum.valueOf(UnitsEnum.class,
						attributes.getValue(tagNames[1])));
			} catch (Exception e) {
				this.rotationXY.setYUnits(UnitsEnum.fraction);
			}
			// The tag is opened only after all four fields are set.
			OpenTag();
			return;
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if ((name.equalsIgnoreCase(tagNames[0])) && (isTagOpen())
				&& (this.child == null)) {
			CloseTag();
			return;
		}
	}
}
