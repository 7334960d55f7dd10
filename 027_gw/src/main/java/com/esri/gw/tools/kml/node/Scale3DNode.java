package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Scale3DNode extends Node {
	public Scale3DNode(Utils utils) {
		this.setBodyStore(false);
		this.url = utils;
	}

	private double x = 1.0D;
	private double y = 1.0D;
	private double z = 1.0D;

	public double getX() {
		return this.x;
	}

	public void setX(double value) {
		this.x = value;
	}

	public double getY() {
		return this.y;
	}

	public void setY(double value) {
		this.y = value;
	}

	public double getZ() {
		return this.z;
	}

	public void setZ(double value) {
		this.z = value;
	}

	private static final String[] tagNames = { decode(""), decode("") };

	// Reverses the XOR encoding applied to the tag names.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 79;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void startElement(String name, Attributes attributes)
			throws SAXException {
		if ((name.equalsIgnoreCase(tagNames[0])) && (isTagClosed())
				&& (this.transformation == null)) {
			OpenTag();
			return;
		}
		if (this.transformation != null) {
			this.transformation.startElement(name, attributes);
			return;
		}
		if (name.equalsIgnoreCase(""))
			this.transformation = new XNode(this.url);
		else if (name.equalsIgnoreCase(""))
			this.transformation = new YNode(this.url);
		else if (name.equalsIgnoreCase(""))
			this.transformation = new ZNode(this.url);
		if (this.transformation != null) {
			this.transformation.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.transformation != null) {
			this.transformation.endElement(name);

			if (this.transformation.isTagClosed()) {
				if ((this.transformation instanceof XNode))
					setX(((XNode) this.transformation).getX());
				else if ((this.transformation instanceof YNode))
					setY(((YNode) this.transformation).getY());
				else if ((this.transformation instanceof ZNode))
					setZ(((ZNode) this.transformation).getZ());
				this.transformation = null;
			}
			return;
		}
		if ((name.equalsIgnoreCase(tagNames[1])) && (isTagOpen())
				&& (this.transformation == null)) {
			CloseTag();
			return;
		}
	}
}
