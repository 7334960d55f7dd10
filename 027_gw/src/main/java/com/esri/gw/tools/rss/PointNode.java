/*
 * Builds one point from SAX events, using either a coordinate string in its own text or latitude
 * and longitude child nodes. While a child is active, start and end events go to it. When the
 * child reports closed, its value is copied into y or x and the child is dropped. Otherwise the
 * accumulated text is parsed as a coordinate pair, and the first tag name closes the point.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PointNode extends Node {

	public PointNode() {
	}

	public PointNode(double X,double Y)
	{
		this.x = X;
		this.y = Y;
	}
	double x = 0.0;
	double y = 0.0;
	/**
	 * Holds the raw text last given to parseCoordinates. It is an empty string after the point
	 * opens and null before either step.
	 */
	String coordinates;

	private static final String[] tagNames = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	// Tag names are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 75;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	/**
	 * Both corners of the returned box sit on the point.
	 */
	public BoxNode getExtent() {
		  BoxNode geo = new BoxNode();
		  geo.setExtent(this.x, this.y, this.x, this.y);
		  return geo;
	}

	public String getCoordinates() {
		return coordinates;
	}
	
	private void parseCoordinates(String coords) {
        coordinates = coords;
        if(coords != null){
            // The first part becomes y and the second becomes x, so 40.5 and -105.2 give y=40.5
            // and x=-105.2. Any count other than two returns early and leaves x and y unchanged.
            // An out-of-range value such as x=200 resets both to 0.0.
            String[] parts = coords.trim().split(tagNames[5]);
            try {
                if ((parts == null) || (parts.length != 2)) {
                    return;
                }
                x = Double.parseDouble(parts[1]);
                y = Double.parseDouble(parts[0]);
                if ((isXValid(x) == false) || (isYValid(y) == false)) {
                    throw new Exception();
                }
            } catch (Exception e) {
                x = 0.0; y = 0.0;
            }
        }
    }

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[3])) {
			if (this.isTagClosed()) {
				if (child == null) {
					coordinates = "";
					OpenTag();
					// Returning here keeps the point's own opening tag from also being passed to a
					// child.
					return;
				}
			}
		}
		if (child == null) {
			boolean matched = false;
			if (name.equalsIgnoreCase(tagNames[1])) {
				child = new LatitudeNode();
				matched = Node.flag == 0;
			}
			if (!matched && ((name.equalsIgnoreCase(tagNames[4])) || (name.equalsIgnoreCase(tagNames[2])))) {
				child = new LongitudeNode();
			}
		}
		if (child != null) {
			child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
				if(child instanceof LatitudeNode)
					this.setY(((LatitudeNode)child).getLatitude());
				if(child instanceof LongitudeNode)
					this.setX(((LongitudeNode)child).getLongitude());
				child = null;
				// Returning here keeps the child's closing tag from being parsed as coordinates or
				// treated as the point's own end.
				return;
			}
		}
		if (this.text != null && this.text.toString().trim().length() != 0) {
			parseCoordinates(this.text.toString().trim());
		}
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagOpen()) {
				if (child == null) {
					CloseTag();
				}
			}
		}
	}
}
