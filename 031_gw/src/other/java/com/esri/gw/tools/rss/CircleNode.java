/*
 * Reads a whitespace-separated coordinate text into a center x, y and a radius, and writes them as
 * a JSON polygon in the shape of a square. startElement opens the node on the tag at tagNames[1].
 * endElement parses any nonblank buffered text, then closes the node on that same tag. toJson
 * writes an object whose tagNames[0] key holds one ring of five projected corner points, or an
 * empty ring when projection fails.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CircleNode extends PolygonNode {
	
	/**
	 * These default to 0 and are set back to 0 whenever parsing fails or the values are out of
	 * range.
	 */
	double x  = 0;
	double y = 0;
	double radius = 0;

	String coordinates;

	private static final String tagNames[] = { decode(""), decode("") };

	// Tag names are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 99;
					break;
				default:
					mask = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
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

	public String getCoordinates() {
		return coordinates;
	}
	
	
	/**
	 * The text is stored as given. It is then trimmed and split on single spaces, and only exactly
	 * three tokens are parsed. For example, "p 10.5 20" gives x = 10.5 and y = 20. Double spaces
	 * create empty tokens, which changes the count, so the numeric fields are left as they were.
	 */
	private void parseCoordinates(String coor) {
		coordinates = coor;
		if (coordinates != null) {
			String []coordXYGT = coordinates.trim().split(" ");
			if(coordXYGT == null || coordXYGT.length != 3)
				return;
				try {
					x = Double.parseDouble(coordXYGT[1]);
					y =  Double.parseDouble(coordXYGT[2]);
					radius = Double.parseDouble(coordXYGT[2]);
					if(!isXValid(x) || !isYValid(y)){
						x = 0.0;
						y=0.0;
						radius = 0.0;
					}	
				} catch (NumberFormatException e) {
					x = 0.0;
					y = 0.0;
					radius = 0.0;
				}
		}	
	}

	@Override
	public void startElement(String localName, Attributes attribs)
			throws SAXException {
		
		if (localName.equalsIgnoreCase(tagNames[1]) && isTagClosed()
				&& child == null) {
			// Clears any coordinates left from an earlier element before the node opens.
			coordinates = "";
			OpenTag();
			return;
		}
		
	}
	
	
	
	@Override
	public void endElement(String localName) throws SAXException {
		// Parsing runs on every end event with nonblank buffered text, before the tag-name check.
		if(buffer.toString().trim().length()!=0)
			parseCoordinates(buffer.toString().trim());

		if (localName.equalsIgnoreCase(tagNames[1]) && isTagOpen()
				&& child == null) {
			CloseTag();
			return;
		} 
	}
	
		@Override
	public void toJson(JSONWriter writer, SRTransformations transform)throws JSONException, IOException {
		
			int old = depth;
			writer.object();
			writer.key(tagNames[0]);
			writer.array();
			writer.array();
			// Holds the minimum corner followed by the maximum corner; x = 10, y = 20, radius = 1
			// gives {9, 19, 11, 21}.
			double point[] = {x-radius,y-radius,x+radius,y+radius};
				
			  
				// The code afterwards reads point as the projected values. When project returns
				// false, no vertices are written and the ring stays empty.
				if (transform.project(point, 2)) {
					// Vertices run min-min, min-max, max-max, max-min, then repeat the first one
					// so the ring closes.
					writer.array();
					writer.value(point[0]);
					writer.value(point[1]);
					writer.endArray();
					writer.array();
					writer.value(point[0]);
					writer.value(point[3]);
					writer.endArray();
					writer.array();
					writer.value(point[2]);
					writer.value(point[3]);
					writer.endArray();
					writer.array();
					writer.value(point[2]);
					writer.value(point[1]);
					writer.endArray();
					writer.array();
					writer.value(point[0]);
					writer.value(point[1]);
					writer.endArray();
				}

				// Closes the ring and then the outer array of rings.
				writer.endArray();
			writer.endArray();
			writer.endObject();
			// When the shared flag on the kml Node class is set, depth ends one above its value on
			// entry.
			if(com.esri.gw.tools.kml.node.Node.sharedFlag)
				depth = old+1;
		
	}
}
