/*
 * Turns a geometry string into an AbstractGeometry. It first tries a delimited form of four
 * numbers as an extent, then parses JSON and tries extent, point, multipoint, polyline and polygon
 * readers in that fixed order, returning the first non-null result. Each reader lets a
 * spatial-reference wkid found in the JSON override the caller's wkid. When the reverse flag is
 * set, each reader swaps x and y in every coordinate. Parse errors are swallowed, and the result
 * is null when nothing matches or the JSON is invalid.
 */
package com.esri.gw.tools.wfs;

import com.esri.gw.tools.wfs.geom.AbstractGeometry;
import com.esri.gw.tools.wfs.geom.Extent;
import com.esri.gw.tools.wfs.geom.Line;
import com.esri.gw.tools.wfs.geom.Multipoint;
import com.esri.gw.tools.wfs.geom.Point;
import com.esri.gw.tools.wfs.geom.Polygon;
import com.esri.gw.tools.wfs.geom.Polyline;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonGeometryParser {
	
	
	public AbstractGeometry parse(String json, int wkid, boolean isReverse) {
		if(json != null) {
			//Test if it's an Extent given as four delimited values.
			try {
				// The delimited form is used only when there are exactly four parts and all of
				// them parse as numbers; any exception falls through to JSON parsing.
				String[] vals = json.split("");
				if(vals.length == 4) {
					double xmin = Double.valueOf(vals[0]).doubleValue();
					double ymin = Double.valueOf(vals[1]).doubleValue();
					double xmax = Double.valueOf(vals[2]).doubleValue();
					double ymax = Double.valueOf(vals[3]).doubleValue();

					// The axes are swapped pairwise. For example, values 1,2,3,4 become xmin 2,
					// ymin 1, xmax 4, ymax 3.
					if(isReverse == true) {
						double tmp = xmin;
						xmin = ymin;
						ymin = tmp;
						tmp = xmax;
						xmax = ymax;
						ymax = tmp;
					}

					Extent e = new Extent(wkid, xmin, ymin, xmax, ymax);
					return e;
				}
			} catch(Exception e) {
			}
		}

		JSONObject jsonObject;
		try {
			
			jsonObject = new JSONObject(json);
			
			// Order decides ambiguous input. An object that has the four extent fields becomes an
			// Extent even if it also carries point or path data.
			AbstractGeometry geom = parseExtent(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parsePoint(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parseMultipoint(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parseUnsupportedAfterMultipoint(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parsePolyline(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parsePolygon(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parseUnsupportedAfterPolygon(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
			geom = parseUnsupportedFallback(jsonObject, wkid, isReverse);
			if(geom != null) {
				return geom;
			}
		} catch (JSONException e) {
 		}
		return null;
	}
	
	
	/**
	 * All four numeric fields are required; if any one is missing, the reader returns null so the
	 * next reader is tried.
	 */
	private AbstractGeometry parseExtent(JSONObject json, int wkid, boolean counterClockwise) {
		double xmin = -1;
		double ymin = -1;
		double xmax = -1;
		double ymax = -1;
		try {
			xmin = json.getDouble(enc(""));
			ymin = json.getDouble(enc(""));
			xmax = json.getDouble(enc(""));
			ymax = json.getDouble(enc(""));
		} catch(JSONException e) {
			return null;
		}
		// readWkid returns -1 when no spatial reference is present, and the caller's wkid is kept
		// in that case.
		int foundWkid = readWkid(json);
		if(foundWkid != -1) {
			wkid = foundWkid;
		}
		if(counterClockwise == true) {
			double tmp = xmin;
			xmin = ymin;
			ymin = tmp;
			tmp = xmax;
			xmax = ymax;
			ymax = tmp;
		}	
		Extent e = new Extent(wkid, xmin, ymin, xmax, ymax);
		return e;
	}


	/**
	 * Both coordinate fields are required. The optional third value is read but the Point is built
	 * from x and y only.
	 */
	private AbstractGeometry parsePoint(JSONObject json, int wkid, boolean counterClockwise) {
		double x = -1;
		double y = -1;
		double z = 0;
		try {
			x = json.getDouble("");
			y = json.getDouble("");
		} catch(JSONException e) {
			return null;
		}
		try {
			z = json.getDouble("");
		} catch(JSONException e) {
			//there is no z value
		}
		
		int foundWkid = readWkid(json);
		if(foundWkid != -1) {
			wkid = foundWkid;
		}
		if(counterClockwise == true) {
			double tmp = x;
			x = y;
			y = tmp;
		}
		return new Point(wkid, x, y);
	}
	

	/**
	 * wkid is resolved before any points are built, so every point gets the same wkid as the
	 * Multipoint. An entry that is not an array, or whose first two elements are not numbers, is
	 * dropped on its own. The reader returns null when no point survives, including when the
	 * coordinate array is missing.
	 */
	private AbstractGeometry parseMultipoint(JSONObject json, int wkid, boolean counterClockwise) {
		boolean hasM = false;
		try {
			hasM = json.getBoolean(enc(""));
		} catch(JSONException e) { }
		
		boolean hasZ = false;
		try {
			hasZ = json.getBoolean(enc(""));
		} catch(JSONException e) { }

		int foundWkid = readWkid(json);
		if(foundWkid != -1) {
			wkid = foundWkid;
		}

		List<Point> points = new ArrayList<Point>();
		try {
			JSONArray coordinates = json.getJSONArray(enc(""));
			for(int i=0; i<coordinates.length(); i++) {
				try {
					JSONArray combinedCoordinates = coordinates.getJSONArray(i);
					try {
						if(combinedCoordinates.length() == 4) { //M values are ignored
							
						}
						double x = combinedCoordinates.getDouble(0);
						double y = combinedCoordinates.getDouble(1);
						double z = 0;
						try {
							z = combinedCoordinates.getDouble(2);
						} catch(JSONException e) { }
						if(counterClockwise == true) {
							double tmp = x;
							x = y;
							y = tmp;
						}
						points.add(new Point(wkid, x, y));	
					} catch(JSONException e) {
						//malformed Point	
					}	
				} catch(JSONException e) {
					//malformed Multipoint
				}
			}	
		} catch(JSONException e) {
			//malformed geometry
		}
		if(points.size() > 0) {
			Multipoint m = new Multipoint(wkid);
			for(Point p: points) {
				m.addPoint(p);
			}
			return m;
		}
		return null;
	}	

	private AbstractGeometry parseUnsupportedAfterMultipoint(JSONObject json, int wkid, boolean counterClockwise) {
		return null;
	}
	
	
	
	/**
	 * The try block covers a whole path, so one bad coordinate discards the entire path, unlike
	 * the multipoint reader, which drops only the bad point. An empty path array still adds an
	 * empty Line. The reader returns null only when no path survives.
	 */
	private AbstractGeometry parsePolyline(JSONObject json, int wkid, boolean counterClockwise) {
		boolean hasM = false;
		try {
			hasM = json.getBoolean(enc(""));
		} catch(JSONException e) { }
		boolean hasZ = false;
		try {
			hasZ = json.getBoolean(enc(""));
		} catch(JSONException e) { }
		
		int foundWkid = readWkid(json);
		if(foundWkid != -1) {
			wkid = foundWkid;
		}

		List<Line> lines = new ArrayList<Line> ();
		try {
			JSONArray paths = json.getJSONArray(enc(""));
			for(int i=0; i<paths.length(); i++) {
				try {
					JSONArray points = paths.getJSONArray(i);

					Line line = new Line(wkid);
					for(int j=0; j<points.length(); j++) {
						JSONArray combinedCoordinates = points.getJSONArray(j);
						if(combinedCoordinates.length() == 4) { //M values are ignored
							
						}
						double x = combinedCoordinates.getDouble(0);
						double y = combinedCoordinates.getDouble(1);
						double z = 0;
						try {
							z = combinedCoordinates.getDouble(2);
						} catch(JSONException e) { }
						if(counterClockwise == true) {
							double tmp = x;
							x = y;
							y = tmp;
						}
						line.addPoint(new Point(wkid, x, y));

					}

					lines.add(line);
				} catch(JSONException e) {
					//malformed Line, it is skipped
				}
			}	
		} catch(JSONException e) {
			//malformed geometry
		}
		if(lines.size() > 0) {
			Polyline m = new Polyline(wkid);
			for(Line line: lines) {
				m.addLine(line);
			}
			return m;
		}
		return null;
	}

	/**
	 * Works like parsePolyline but reads rings into a Polygon. A bad coordinate drops the whole
	 * ring, and an empty ring is still added.
	 */
	private AbstractGeometry parsePolygon(JSONObject json, int wkid, boolean counterClockwise) {
		boolean hasM = false;
		try {
			hasM = json.getBoolean(enc(""));
		} catch(JSONException e) { }
		boolean hasZ = false;
		try {
			hasZ = json.getBoolean(enc(""));
		} catch(JSONException e) { }
		
		int foundWkid = readWkid(json);
		if(foundWkid != -1) {
			wkid = foundWkid;
		}
		List<Line> lines = new ArrayList<Line> ();
		try {
			JSONArray rings = json.getJSONArray(enc(""));
			for(int i=0; i<rings.length(); i++) {
				try {
					JSONArray points = rings.getJSONArray(i);
					Line line = new Line(wkid);
					for(int j=0; j<points.length(); j++) {
						JSONArray combinedCoordinates = points.getJSONArray(j);
						if(combinedCoordinates.length() == 4) { //M values are ignored
							
						}
						double x = combinedCoordinates.getDouble(0);
						double y = combinedCoordinates.getDouble(1);
						double z = 0;
						try {
							z = combinedCoordinates.getDouble(2);
						} catch(JSONException e) { }
						if(counterClockwise == true) {
							double tmp = x;
							x = y;
							y = tmp;
						}
						line.addPoint(new Point(wkid, x, y));

					}

					lines.add(line);
				} catch(JSONException e) {
					//malformed ring, it is skipped
				}
			}	
		} catch(JSONException e) {
			//malformed geometry
		}
		if(lines.size() > 0) {
			Polygon m = new Polygon(wkid);
			for(Line line: lines) {
				m.addLine(line);
			}
			return m;
		}
		return null;
	}
	
	private AbstractGeometry parseUnsupportedAfterPolygon(JSONObject json, int wkid, boolean counterClockwise) {
		return null;
	}

	private AbstractGeometry parseUnsupportedFallback(JSONObject json, int wkid, boolean counterClockwise) {
		return null;
	}

	/**
	 * Reads a nested object and then an integer inside it; gives -1 if either is absent or not
	 * convertible.
	 */
	private int readWkid(JSONObject json) {
		int wkid = -1;
		try {
			JSONObject obj = json.getJSONObject(enc(""));
			wkid = obj.getInt(enc(""));
		} catch(JSONException ex) {

		}
		return wkid;
	}
	
	// XOR-decodes an obfuscated string literal
	private static String enc(String s) {
		char[] chars = s.toCharArray();
		int o = 0;
		for(int i=0; i < chars.length; i++) {
			char k = 0;
			switch(o % 5) {
			case 0: k = 0x62; break;
			case 1: k = 0x15; break;
			case 2: k = 0x28; break;
			case 3: k = 0x0b; break;
			case 4: k = 0x3e; break;
			default: break;
			}
			chars[i] = (char)(chars[i] ^ k);
			o++;
		} 
		return new String(chars).intern();
	}
}
