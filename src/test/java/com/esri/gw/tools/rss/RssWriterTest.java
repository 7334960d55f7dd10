/*
 * Feeds one RSS item to the writer the way a SAX-style parse would, through startElement,
 * characters and endElement calls, and then adds its geometry by hand. The item sits in an RssNode
 * under a RootNode. RssWriter, with a 4326 output transformation, writes the whole tree as JSON,
 * which the test reads back through substring checks.
 */
package com.esri.gw.tools.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONWriter;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class RssWriterTest {

	@Test
	void itemGoesToTheLayersOfItsGeometryTypesWithItsCustomFields() throws Exception {
		ItemNode item = new ItemNode();
		item.startElement("", null); // the item's own tag names are hidden strings
		item.startElement("magnitude", null);
		item.characters("4.5".toCharArray(), 0, 3);
		item.endElement("magnitude");
		// a custom element holding a repeated group and then another child
		item.startElement("media", null);
		// Two content children with the same name, followed by a title child.
		for (String[] child : new String[][] { { "content", "a" }, { "content", "b" }, { "title", "t" } }) {
			item.startElement(child[0], null);
			item.characters(child[1].toCharArray(), 0, 1);
			item.endElement(child[0]);
		}
		item.endElement("media");
		item.addPoint(new PointNode(10, 20));
		item.addPoint(new PointNode(-10, -20));
		// The point type is added twice. The magnitude count of 3 below shows that the duplicate
		// does not double the point features.
		item.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
		item.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
		LineNode line = new LineNode();
		line.addPoint(new PointNode(1, 2));
		line.addPoint(new PointNode(3, 4));
		item.addLine(line);
		item.addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);

		RootNode root = new RootNode();
		root.rss = new RssNode();
		root.rss.setTitle("quakes");
		root.rss.addItem(item);
		SRTransformations transformation = new SRTransformations();
		assertTrue(transformation.setOutSR("4326"));
		RssWriter writer = new RssWriter();
		writer.setTransformation(transformation);
		StringWriter out = new StringWriter();
		writer.toJson(new JSONWriter(out), root);
		String json = out.toString();

		assertTrue(item.hasGeometryType(RssFeatureTypeEnum.esriGeometryPolyline));
		assertTrue(!item.hasGeometryType(RssFeatureTypeEnum.esriGeometryPolygon));
		// two point features (one a point) and one polyline feature, none in the polygon layer
		assertEquals(3, count(json, "\"magnitude\":\"4.5\""), json);
		assertTrue(json.contains("[[[1,2],[3,4]]]"), json);
		// The repeated content children become one array of objects, and the title after them
		// stays a plain field.
		assertTrue(json.contains("\"media\":[{\"content\":\"a\"},{\"content\":\"b\"}],\"title\":\"t\""), json);
		// The second point keeps its negative coordinates, -10 and -20, under the 4326 output.
		assertTrue(json.contains(":-10,\"\":-20}"), json);
		// the custom element is a string field as long as its longest text
		assertTrue(json.contains("{\"name\":\"magnitude\",\"alias\":\"magnitude\",\"type\":\"esriFieldTypeString\",\"length\":3}"), json);
	}

	/**
	 * Counts the places where part occurs. After each hit it steps on by one character, so
	 * overlapping hits count too. It gives 0 when part is absent.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
			n++;
		}
		return n;
	}
}
