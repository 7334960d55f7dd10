package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.MultiGeometry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * contains the value of the &lt;MultiGeometry&gt; tag
 * domain: KML
 */
public class MultiGeometryNode extends Node {
	/**
	 * MultiGeometry object containing all geometries comprised by this element
	 */
	MultiGeometry multiGeometry;

	/**
	 * creates a new MultiGeometryNode element
	 */
	public MultiGeometryNode(Utils url_in) {
		setBodyStore(false);
		url = url_in;
	}

	/**
	 * returns a geometry object of type MultiGeometry
	 * containing all geometries comprised by this element
	 */
	public GeometryNode getGeometry() {
		return multiGeometry;
	}

	/**
	 * implements Node.startElement()
	 */
	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		boolean flag = GeometryNode.flag;
		// open tag
		if (localName.equalsIgnoreCase(tagNames[1]) && isTagClosed()) {
			if (this.transformation == null) {
				multiGeometry = new MultiGeometry();
				OpenTag();
			}
		}

		else if (this.transformation == null) {
			lookup: {
				// Multi Geometry
				if (localName.equalsIgnoreCase(tagNames[5])) {
					this.transformation = new MultiGeometryNode(url);
					if (!flag) break lookup;
				}
				// Point
				if (localName.equalsIgnoreCase(tagNames[2])) {
					this.transformation = new PointNode(url);
					if (!flag) break lookup;
				}
				// Line
				if (localName.equalsIgnoreCase(tagNames[3])) {
					this.transformation = new LineStringNode(url);
					if (!flag) break lookup;
				}
				// Line Ring
				if (localName.equalsIgnoreCase(tagNames[0])) {
					this.transformation = new LinearRingNode(url);
					if (!flag) break lookup;
				}
				// Polygon
				if (localName.equalsIgnoreCase(tagNames[4])) {
					this.transformation = new PolygonNode(url);
				}
			}
		}

		// pass the event to the node that represents the geometry actually being used
		if (this.transformation != null) {
			this.transformation.startElement(localName, attributes);
		}
	}

	/**
	 * implements Node.endElement()
	 */
	@Override
	public void endElement(String localName) throws SAXException {
		boolean flag = GeometryNode.flag;

		GeometryNode geom;

		if (this.transformation != null) {
			this.transformation.endElement(localName);

			// if the child geometry is closed, add its geometry
			// to our MultiGeometry object
			if (this.transformation.isTagClosed()) {
				store: {
					if (this.transformation instanceof MultiGeometryNode) {
						geom = ((MultiGeometryNode) this.transformation).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.transformation instanceof PointNode) {
						geom = (PointNode) this.transformation;
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.transformation instanceof LineStringNode) {
						geom = ((LineStringNode) this.transformation).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.transformation instanceof LinearRingNode) {
						geom = ((LinearRingNode) this.transformation).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.transformation instanceof PolygonNode) {
						geom = (PolygonNode) this.transformation;
						multiGeometry.addGeometry(geom);
					}
				}

				// clear the represented object
				this.transformation = null;
				return;
			}
		}

		// close tag
		if (localName.equalsIgnoreCase(tagNames[6]) && isTagOpen()) {
			if (this.transformation == null) {
				CloseTag();
			}
		}
	}

	/*
	 * decodes the tag names used by this element
	 */

	private static final String[] tagNames;
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] strs = new String[encoded.length];

		for (int strIndex = 0; strIndex < encoded.length; strIndex++) {
			char[] chars = encoded[strIndex].toCharArray();
			int index = 0;
			do {
				switch (index % 5) {
					case 0: chars[index] ^= 90; break;
					case 1: chars[index] ^= 11; break;
					case 2: chars[index] ^= 82; break;
					case 3: chars[index] ^= 89; break;
					default: chars[index] ^= 14;
				}
				index++;
			} while (index < chars.length);
			strs[strIndex] = new String(chars).intern();
		}
		tagNames = strs;
	}
}
