/*
 * Holds a rectangular extent parsed from text ordered "minY minX maxY maxX" or grown point by
 * point. It can merge other extents and write itself as a closed five-point polygon ring in JSON.
 * The extent starts inverted so isValid stays false until a point, extent or valid text is
 * supplied.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * BoxNode holder; its text holds "minY minX maxY maxX"
 * 
 */
public class BoxNode extends PolygonNode {

	/**
	 * Starting at the extreme opposite bounds makes the first addPoint set all four values. For
	 * example, addPoint(3, 5) gives xMin = xMax = 3 and yMin = yMax = 5.
	 */
	double xMin = Double.MAX_VALUE;
	double yMin = Double.MAX_VALUE;
	double xMax = -Double.MAX_VALUE;
	double yMax = -Double.MAX_VALUE;
	String coordinates;

	public void setExtent(double xmin, double ymin, double xmax, double ymax) {
		xMin = xmin;
		yMin = ymin;
		xMax = xmax;
		yMax = ymax;
	}

	public double getXMin() {
		return xMin;
	}

	public void setXMin(double xMin) {
		this.xMin = xMin;
	}

	public double getYMin() {
		return yMin;
	}

	public void setYMin(double yMin) {
		this.yMin = yMin;
	}

	public double getXMax() {
		return xMax;
	}

	public void setXMax(double xMax) {
		this.xMax = xMax;
	}

	public double getYMax() {
		return yMax;
	}

	public void setYMax(double yMax) {
		this.yMax = yMax;
	}

	@Override
	public String getCoordinates() {
		return coordinates;
	}

	private void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
		if (coordinates != null) {
			// Text without exactly four space-separated tokens is stored but leaves the extent
			// unchanged.
			String ex[] = coordinates.trim().split(" ");
			if (ex != null && ex.length == 4) {
				try {

					// Y comes first in the text. "10 20 30 40" gives yMin 10, xMin 20, yMax 30,
					// xMax 40.
					xMin = Double.parseDouble(ex[1]);
					yMin = Double.parseDouble(ex[0]);
					xMax = Double.parseDouble(ex[3]);
					yMax = Double.parseDouble(ex[2]);

					// Any value rejected by isXValid or isYValid resets all four to 0, as does
					// unparsable text.
					if (!isXValid(xMin) || !isYValid(yMin) || !isXValid(xMax) || !isYValid(yMax)) {
						xMin = yMin = xMax = yMax = 0;
					}
				} catch (NumberFormatException nfe) {
					xMin = yMin = xMax = yMax = 0;
				}
			}
		}
	}

	private static final String tagNames[] = decode(new String[] { "", "" });

	/**
	 * Unmasks the XOR-masked strings.
	 */
	private static String[] decode(String[] masked) {
		int[] key = { 14, 36, 111, 93, 13 };
		String[] names = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] ^= key[pos % 5];
			}
			names[n] = new String(chars).intern();
		}
		return names;
	}

	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase(tagNames[0]) && isTagClosed() && childNode == null) {
			// The coordinate string is reset on opening, so text from a previous element is not
			// kept.
			coordinates = "";
			OpenTag();
		}
	}

	@Override
	public void endElement(String localName) throws SAXException {
		// Every end event reparses the buffered text when it is non-blank.
		if (textBuffer.toString().trim().length() != 0) {
			setCoordinates(textBuffer.toString().trim());
		}

		if (localName.equalsIgnoreCase(tagNames[0]) && isTagOpen() && childNode == null) {
			CloseTag();
		}
	}

	public void addPoint(double x, double y) {
		if (x < xMin) {
			xMin = x;
		}
		if (y < yMin) {
			yMin = y;
		}
		if (x > xMax) {
			xMax = x;
		}
		if (y > yMax) {
			yMax = y;
		}
	}

	/**
	 * Widens this extent to enclose ext; a null ext changes nothing.
	 */
	public void addExtent(BoxNode ext) {
		if (ext != null) {

			double xmin = ext.getXMin();
			if (xmin < xMin) {
				xMin = xmin;
			}

			double ymin = ext.getYMin();
			if (ymin < yMin) {
				yMin = ymin;
			}

			double xmax = ext.getXMax();
			if (xmax > xMax) {
				xMax = xmax;
			}

			double ymax = ext.getYMax();
			if (ymax > yMax) {
				yMax = ymax;
			}
		}
	}

	public boolean isValid() {
		return xMin <= xMax && yMin <= yMax;
	}

	@Override
	public void toJson(JSONWriter writer, SRTransformations srTransformations) throws JSONException, IOException {
		// Writes an object whose tagNames[1] key holds one ring: (xMin,yMin), (xMin,yMax),
		// (xMax,yMax), (xMax,yMin), and back to (xMin,yMin) to close it.
		writer.object();
		writer.key(tagNames[1]);

		writer.array();

		writer.array();

		double[] coords = new double[] { xMin, yMin, xMax, yMax };

		// The points are read from coords after project returns; when it returns false, the two
		// nested arrays are written empty.
		if (srTransformations.project(coords, 2)) {
			writer.array();
			writer.value(coords[0]);
			writer.value(coords[1]);
			writer.endArray();

			writer.array();
			writer.value(coords[0]);
			writer.value(coords[3]);
			writer.endArray();

			writer.array();
			writer.value(coords[2]);
			writer.value(coords[3]);
			writer.endArray();

			writer.array();
			writer.value(coords[2]);
			writer.value(coords[1]);
			writer.endArray();

			writer.array();
			writer.value(coords[0]);
			writer.value(coords[1]);
			writer.endArray();
		}

		writer.endArray();

		writer.endArray();

		writer.endObject();
	}
}
