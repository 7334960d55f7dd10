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
		utils = url_in;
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
			if (this.child == null) {
				multiGeometry = new MultiGeometry();
				OpenTag();
			}
		}

		else if (this.child == null) {
			lookup: {
				// Multi Geometry
				if (localName.equalsIgnoreCase(tagNames[5])) {
					this.child = new MultiGeometryNode(utils);
					if (!flag) break lookup;
				}
				// Point
				if (localName.equalsIgnoreCase(tagNames[2])) {
					this.child = new PointNode(utils);
					if (!flag) break lookup;
				}
				// Line
				if (localName.equalsIgnoreCase(tagNames[3])) {
					this.child = new LineStringNode(utils);
					if (!flag) break lookup;
				}
				// Line Ring
				if (localName.equalsIgnoreCase(tagNames[0])) {
					this.child = new LinearRingNode(utils);
					if (!flag) break lookup;
				}
				// Polygon
				if (localName.equalsIgnoreCase(tagNames[4])) {
					this.child = new PolygonNode(utils);
				}
			}
		}

		// pass the event to the node that represents the geometry actually being used
		if (this.child != null) {
			this.child.startElement(localName, attributes);
		}
	}

	/**
	 * implements Node.endElement()
	 */
	@Override
	public void endElement(String localName) throws SAXException {
		boolean flag = GeometryNode.flag;

		GeometryNode geom;

		if (this.child != null) {
			this.child.endElement(localName);

			// if the child geometry is closed, add its geometry
			// to our MultiGeometry object
			if (this.child.isTagClosed()) {
				store: {
					if (this.child instanceof MultiGeometryNode) {
						geom = ((MultiGeometryNode) this.child).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.child instanceof PointNode) {
						geom = (PointNode) this.child;
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.child instanceof LineStringNode) {
						geom = ((LineStringNode) this.child).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.child instanceof LinearRingNode) {
						geom = ((LinearRingNode) this.child).getGeometry();
						multiGeometry.addGeometry(geom);
						if (!flag) break store;
					}

					if (this.child instanceof PolygonNode) {
						geom = (PolygonNode) this.child;
						multiGeometry.addGeometry(geom);
					}
				}

				// clear the represented object
				this.child = null;
				return;
			}
		}

		// close tag
		if (localName.equalsIgnoreCase(tagNames[6]) && isTagOpen()) {
			if (this.child == null) {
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
			while (index < chars.length) {
				switch (index % 5) {
					case 0: chars[index] ^= 90; break;
					case 1: chars[index] ^= 11; break;
					case 2: chars[index] ^= 82; break;
					case 3: chars[index] ^= 89; break;
					default: chars[index] ^= 14;
				}
				index++;
			}
			strs[strIndex] = new String(chars).intern();
		}
		tagNames = strs;
	}
}
