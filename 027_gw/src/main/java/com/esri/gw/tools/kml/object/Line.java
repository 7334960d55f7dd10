/*
 * Keeps a KML line geometry as a list of PointNode objects and turns it into text, an extent or
 * JSON. setCoordinates parses a coordinate string with a regex, building x, y and optional z
 * points that addPoint appends to a list it creates on first use. getPointsAsDoubleArray,
 * getExtent, toString and toKmlJson all read that list. The output keys, separators and pattern
 * come from a static string table.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Line extends GeometryNode {
	private boolean extrude = false;
	private boolean tessellate = false;
	private AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;
	/**
	 * Stays null until addPoint or setPoints runs, so readers must check for null.
	 */
	private List<PointNode> points = null;
	private String coordinates = null;
	/**
	 * Instance initializers run after the static block, so strings is already filled when this
	 * compiles.
	 */
	private final Pattern coordinatePattern = Pattern.compile(Line.strings[0]);
	private Utils utils = null;
	static private final String[] strings;

	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each table entry is XORed character by character with a key chosen by position mod 5,
		// then interned.
		for (int slot = 0; slot < encoded.length; slot++) {
			char[] chars = encoded[slot].toCharArray();
			int pos = 0;
			// each character is XORed with a key that repeats every five positions
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 72;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[slot] = new String(chars).intern();
		}
		strings = decoded;
	}

	public Line(Utils u) {
		utils = u;
	}

	public boolean isExtrude() {
		return extrude;
	}

	public void setExtrude(boolean ext) {
		extrude = ext;
	}

	public boolean isTessellate() {
		return tessellate;
	}

	public void setTessellate(boolean ts) {
		tessellate = ts;
	}

	public AltitudeModeEnum getAltitudeMode() {
		return altitudeMode;
	}

	public void setAltitudeMode(AltitudeModeEnum am) {
		altitudeMode = am;
	}

	public List<PointNode> getPoints() {
		return points;
	}

	public void setPoints(List<PointNode> val) {
		points = val;
	}

	public void addPoint(PointNode val) {
		if (points == null) {
			points = new ArrayList<PointNode>();
		}

		points.add(val);
	}

	/**
	 * Keeps only x and y, so z is dropped. The result is null with no list and an empty array for
	 * an empty list.
	 */
	public double[][] getPointsAsDoubleArray() {
		if (points != null) {
			double[][] pointArray = new double[points.size()][];
			int i = 0;
			for (PointNode p : points) {
				pointArray[i++] = new double[] { p.getX(), p.getY() };
			}

			return pointArray;
		}

		return null;
	}

	public String getCoordinates() {
		return coordinates;
	}

	/**
	 * The raw value is stored untrimmed. Matches are appended to any existing points, so calling
	 * this twice accumulates points, and null leaves the points untouched.
	 */
	public void setCoordinates(String val) {
		coordinates = val;
		if (coordinates != null) {
			val = val.trim();
			Matcher matcher = coordinatePattern.matcher(val);
			while (matcher.find()) {
				String s = matcher.group(0);
				String[] g = s.split("");
				if ((g != null) && (g.length > 0)) {
					PointNode v = new PointNode(utils);
					try {
						v.setX(Double.parseDouble(g[0]));
						v.setY(Double.parseDouble(g[1]));
						if (g.length > 2) {
							v.setZ(Double.parseDouble(g[2]));
						}
					} catch (NumberFormatException e) {
						System.err.println(strings[1] + s);
					}

					addPoint(v);
				}
			}
		}
	}

	@Override
	public String toString() {
		// With two points this builds entry 4, the first point, entry 5, the second point, then
		// entry 3.
		StringBuilder result = new StringBuilder(strings[4]);
		if (points != null) {
			int i = 0;
			for (PointNode v : points) {
				if (i++ > 0) {
					result.append(strings[5]);
				}

				result.append(v.toString());
			}
		}

		result.append(strings[3]);

		return result.toString();
	}

	@Override
	public Extent getExtent(KmlService kmlService) {

		// Uses x and y only. With no points the new Extent is returned without any point added.
		final Extent extent = new Extent();

		if (points != null) {
			for (final PointNode v : points) {
				extent.addPoint(v.getX(), v.getY());
			}
		}

		return extent;
	}

	@Override
	public void toKmlJson(JSONWriter writer, final SRTransformations transformation) throws JSONException, IOException {
		writer.object();
		writer.key(strings[2]);
		writer.array();
		// Both arrays are opened even when points is null, giving an empty inner array.
		writer.array();
		if (points != null) {
			for (final PointNode v : points) {
				final double[] coords = new double[] { v.getX(), v.getY() };
				// Points that fail projection are skipped, so the output can hold fewer pairs than
				// points. The values written are read back from coords after project returns true.
				if (transformation.project(coords, 1)) {
					writer.array();
					writer.value(coords[0]);
					writer.value(coords[1]);
					writer.endArray();
				}
			}
		}

		writer.endArray();
		writer.endArray();
		writer.endObject();
	}
}
