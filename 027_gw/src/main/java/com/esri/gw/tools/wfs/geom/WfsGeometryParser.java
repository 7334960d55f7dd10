/*
 * Turns a DOM subtree that describes a WFS geometry into the package's geometry objects (Point,
 * Line, Polygon, Polyline, Multipoint, MultiPolygon, GeometryCollection). readGeometry looks at
 * the children of the given node and hands the first one whose name ends with a known suffix to a
 * matching read method. Each read method walks its own children the same way, down to private
 * helpers that turn coordinate text or child values into points. The spatial reference id flows
 * downward: every method starts with the id it was given and replaces it with one read from its
 * own node, so the nearest declaring ancestor wins. Whether x and y are swapped is decided per
 * coordinate block from that id together with the version and vendor fixed at construction.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.WfsUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no per-call state besides the constructor arguments, so one instance can parse many
 * geometries in turn; element suffixes and regex patterns are shared static tables built once when
 * the class loads.
 */
public class WfsGeometryParser {
	/**
	 * Supplies both the id lookup on each node and the axis-order decision; each parser creates
	 * its own instance.
	 */
	private WfsUtils wfsUtils = new WfsUtils();
	
	/**
	 * version and vendor are passed unchanged to wfsUtils.isReverse at every coordinate block,
	 * together with the id in effect there, to decide whether the first parsed value is y rather
	 * than x.
	 */
	String version;
	String vendor;
	boolean enabled = true;
	

	/**
	 * Both strings are stored without checks; they only matter later when isReverse is called.
	 */
	public WfsGeometryParser(String version, String vendor) {
		super();
		this.version = version;
		this.vendor = vendor;
	}

	/**
	 * Entry point: returns the geometry built from the first child whose name ends with one of the
	 * listed suffixes, or null when no child matches.
	 */
	public AbstractGeometry readGeometry(Node node, int wkid) {		
		// A result of -1 means the node declares no id, so the caller's value stays; any other
		// value overrides it for this node and everything below it.
		int readWkid = wfsUtils.readWkidFromNode(node);
		
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		// For each child the tests run in a fixed order and the first match returns, so if a name
		// ends with more than one suffix the earlier test decides which reader runs; changing the
		// order can change the result.
		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[19]))
				return readMultiPolygon(nd, wkid);
			if (name.endsWith(elementNames[20]))
				return readMultiLineString(nd, wkid);
			if (name.endsWith(elementNames[23]))
				return readMultiSurface(nd, wkid);
			if (name.endsWith(elementNames[10]))
				return readMultiCurve(nd, wkid);

			if (name.endsWith(elementNames[25]))
				return readMultiPoint(nd, wkid);
			if (name.endsWith(elementNames[18]))
				return readMultiGeometry(nd, wkid);
			if (name.endsWith(elementNames[24]))
				return readBox(nd, wkid);
			if (name.endsWith(elementNames[11]))
				return readEnvelope(nd, wkid);
			if (name.endsWith(elementNames[22]))
				return readPoint(nd, wkid);
			if (name.endsWith(elementNames[21]))
				return readPolygon(nd, wkid);
			if (name.endsWith(elementNames[13]))
				return readLineString(nd, wkid);
			if (name.endsWith(elementNames[17]))
				return readLinearRing(nd, wkid);
			// Recurses with the child as the new root, so a wrapper element is unwrapped and its
			// own children are searched with the id resolved so far.
			if (name.endsWith(elementNames[12]))
				return readGeometry(nd, wkid);
			if (name.endsWith(elementNames[14]))
				return readGeometryCollection(nd, wkid);
			if (name.endsWith(elementNames[15]))
				return readSurface(nd, wkid);
			if (name.endsWith(elementNames[16]))
				return readCurve(nd, wkid);
		}

		return null;
	}

	/**
	 * Returns the first point found among the children, trying four encodings, or null when none
	 * yields one.
	 */
	public Point readPoint(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			// Coordinate text may hold several points; only the first is kept, and an empty result
			// moves on to the next child instead of returning null.
			if (name.endsWith(elementNames[1])) {
				Line points = parseCoordinateText(nd, wkid);

				if (points != null) {
					List<Point> pp = points.getPoints();

					if ((pp != null) && (pp.size() >= 1))
						return pp.get(0);
				}

				continue;
			}

			// The suffixes at indexes 0 and 2 are both read as a single separated x,y text by
			// parsePoint.
			if (name.endsWith(elementNames[0]))
				return parsePoint(nd, wkid);

			if (name.endsWith(elementNames[2]))
				return parsePoint(nd, wkid);

			// A child of this kind is read from its own child elements; when it yields no point
			// the loop continues to the next child.
			if (name.endsWith(elementNames[3])) {
				Line points = parseCoordinateLine(nd, wkid);

				if (points != null) {
					List<Point> pp = points.getPoints();

					if ((pp != null) && (pp.size() >= 1))
						return pp.get(0);
				}
			}
		}

		return null;
	}

	/**
	 * Collects each matching child as a polygon in one MultiPolygon; null only when the node has
	 * no children at all, while children with no match give an empty MultiPolygon.
	 */
	public MultiPolygon readPatches(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		if (nlist.getLength() > 0) {
			MultiPolygon multi = new MultiPolygon();
			multi.setWkid(wkid);

			for (int i = 0; i < nlist.getLength(); i++) {
				Node nd = nlist.item(i);
				String name = nd.getNodeName();

				if (name.endsWith(elementNames[34])) {
					Polygon poly = readPolygon(nd, wkid);

					// readPolygon can return null, and that null is added as it is.
					multi.addPolygon(poly);
				}
			}

			return multi;
		}

		return null;
	}

	/**
	 * Builds one Polygon from a box: each corner-text child adds a closed rectangle ring, and each
	 * child of the second kind adds the line parseCoordinateLine returns.
	 */
	public Polygon readBox(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		
		if (readWkid != -1)
			wkid = readWkid;
		NodeList nlist = node.getChildNodes();
		Polygon poly = new Polygon();
		poly.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);

			if (nd.getNodeName().endsWith(elementNames[9])) {
				// Only the first two points are used, as opposite corners; any further points are
				// ignored.
				Line line = parseCoordinateText(nd, wkid);

				if (line != null) {
					Point minPoint = new Point();
					minPoint.setWkid(line.getWkid());

					Point maxPoint = new Point();
					maxPoint.setWkid(line.getWkid());

					// With a single point min and max are the same object, giving a rectangle of
					// zero size; with no points both corners stay new Points carrying only the id.
					if (line.size() >= 1)
						minPoint = maxPoint = line.getPoints().get(0);

					if (line.size() >= 2)
						maxPoint = line.getPoints().get(1);

					Line line1 = new Line();
					line1.setWkid(line.getWkid());

					// Ring goes min, then along x, then to max, then back along y and closes on
					// the start; corners (1,2) and (5,8) give (1,2),(5,2),(5,8),(1,8),(1,2). Every
					// corner takes the id of the min point.
					line1.addPoint(new Point(minPoint.getWkid(), minPoint.getX(), minPoint.getY()));
					line1.addPoint(new Point(minPoint.getWkid(), maxPoint.getX(), minPoint.getY()));
					line1.addPoint(new Point(minPoint.getWkid(), maxPoint.getX(), maxPoint.getY()));
					line1.addPoint(new Point(minPoint.getWkid(), minPoint.getX(), maxPoint.getY()));
					line1.addPoint(new Point(minPoint.getWkid(), minPoint.getX(), minPoint.getY()));

					poly.addLine(line1);
				}
			}

			if (nd.getNodeName().endsWith(elementNames[8])) {
				Line line = parseCoordinateLine(nd, wkid);

				if (line != null)
					poly.addLine(line);
			}
		}

		return poly;
	}

	/**
	 * Builds a rectangle polygon from a lower and an upper corner child; returns null unless both
	 * were present. If a suffix matches more than one child, the last one wins.
	 */
	public Polygon readEnvelope(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		
		if (readWkid != -1)
			wkid = readWkid;

		Line min = null, max = null;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);

			if (nd.getNodeName().endsWith(elementNames[48]))
				min = parseCoordinateText(nd, wkid);

			if (nd.getNodeName().endsWith(elementNames[47]))
				max = parseCoordinateText(nd, wkid);
		}

		if ((min == null) || (max == null))
			return null;

		// Assumes each corner text parsed into at least one point; only the first point of each is
		// used.
		Point minPoint = min.getPoints().get(0);
		Point maxPoint = max.getPoints().get(0);

		double minX = minPoint.getX(), minY = minPoint.getY(), maxX = maxPoint.getX(), maxY = maxPoint.getY();

		// Corners run min, up in y, across in x, down and back, the opposite turn to readBox;
		// lower (0,0) and upper (10,5) give (0,0),(0,5),(10,5),(10,0),(0,0).
		Line line = new Line(wkid);

		line.addPoint(new Point(wkid, minX, minY));
		line.addPoint(new Point(wkid, minX, maxY));
		line.addPoint(new Point(wkid, maxX, maxY));
		line.addPoint(new Point(wkid, maxX, minY));
		line.addPoint(new Point(wkid, minX, minY));

		Polygon poly = new Polygon(wkid);
		poly.addLine(line);

		return poly;
	}

	/**
	 * Returns a Multipoint in every case, empty when no member child matches; a member that yields
	 * no point adds null.
	 */
	public Multipoint readMultiPoint(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		Multipoint multi = new Multipoint();
		multi.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[56])) {
				Point p = readPointMember(nd, wkid);

				multi.addPoint(p);
			}
		}

		return multi;
	}

	/**
	 * Returns the line from the first child in one of three encodings, or null; the
	 * coordinate-line encoding yields a line with a single point.
	 */
	public Line readLineString(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[61]))
				return parseCoordinateText(nd, wkid);

			if (name.endsWith(elementNames[59]))
				return parseCoordinateLine(nd, wkid);

			if (name.endsWith(elementNames[60]))
				return parseLineText(nd, wkid);
		}

		return null;
	}

	/**
	 * Gathers one line per member child into a Polyline; null only for a node without children,
	 * and a member that yields no line adds null.
	 */
	public Polyline readMultiLineString(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		if (nlist.getLength() > 0) {
			Polyline multi = new Polyline();
			multi.setWkid(wkid);

			for (int i = 0; i < nlist.getLength(); i++) {
				Node nd = nlist.item(i);
				String name = nd.getNodeName();

				if (name.endsWith(elementNames[57])) {
					Line line = readLineStringMember(nd, wkid);

					multi.addLine(line);
				}
			}

			return multi;
		}

		return null;
	}

	/**
	 * Reads a ring either from a whole block of coordinate text or point by point from child
	 * elements.
	 */
	public Line readLinearRing(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		Line line = new Line(wkid);

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			// A coordinate-text child returns at once, discarding any points already added from
			// earlier point children.
			if (name.endsWith(elementNames[62])) {
				return parseCoordinateText(nd, wkid);
			}

			if (name.endsWith(elementNames[63])) {
				return parseCoordinateText(nd, wkid);
			}

			// Each point child adds one point in document order; parsePoint may give null, which
			// is added too.
			if (name.endsWith(elementNames[64])) {
				Point p = parsePoint(nd, wkid);

				line.addPoint(p);
			}
		}

		return line;
	}

	/**
	 * Adds one ring per ring-bearing child in document order; exterior and interior rings all go
	 * through the same addLine, so their role is not recorded beyond order. Returns null only when
	 * the node has no children.
	 */
	public Polygon readPolygon(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		if (nlist.getLength() > 0) {
			Polygon poly = new Polygon();
			poly.setWkid(wkid);

			for (int i = 0; i < nlist.getLength(); i++) {
				Node nd = nlist.item(i);

				if (nd.getNodeName().endsWith(elementNames[30])) {
					Line line = readLinearRingMember(nd, wkid);

					poly.addLine(line);
				}

				if (nd.getNodeName().endsWith(elementNames[28])) {
					Line line = readRingMember(nd, wkid);

					poly.addLine(line);
				}

				if (nd.getNodeName().endsWith(elementNames[29])) {
					Line line = readInteriorRing(nd, wkid);

					poly.addLine(line);
				}

				if (nd.getNodeName().endsWith(elementNames[31])) {
					Line line = readExteriorRing(nd, wkid);

					poly.addLine(line);
				}
			}

			return poly;
		}

		return null;
	}

	/**
	 * Builds a MultiPolygon from member children; null only for a childless node, and members that
	 * yield no polygon add null.
	 */
	public MultiPolygon readMultiPolygon(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		if (nlist.getLength() > 0) {
			MultiPolygon multi = new MultiPolygon();
			multi.setWkid(wkid);

			for (int i = 0; i < nlist.getLength(); i++) {
				Node nd = nlist.item(i);
				String name = nd.getNodeName();

				if (name.endsWith(elementNames[42])) {
					Polygon poly = readPolygonMember(nd, wkid);

					multi.addPolygon(poly);
				}
			}

			return multi;
		}

		return null;
	}

	/**
	 * Keeps nesting: each member child becomes its own inner GeometryCollection, added as one
	 * element of the outer collection.
	 */
	public GeometryCollection readGeometryCollection(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection multi = new GeometryCollection();
		multi.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[54])) {
				GeometryCollection gc = readGeometryMembers(nd, wkid);

				multi.addGeometry(gc);
			}
		}

		return multi;
	}

	/**
	 * Unlike readGeometryCollection, the geometries of each member group are copied one by one
	 * into a single flat collection.
	 */
	public GeometryCollection readMultiGeometry(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection multi = new GeometryCollection();
		multi.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[58])) {
				GeometryCollection gc = readGeometryMembers(nd, wkid);

				for (int ii = 0; ii < gc.size(); ii++) {
					AbstractGeometry geom = gc.getGeometries().get(ii);

					multi.addGeometry(geom);
				}
			}
		}

		return multi;
	}

	/**
	 * Mixes two kinds of children in one collection: children of one kind are read as points, the
	 * other as patch groups that become MultiPolygons.
	 */
	public GeometryCollection readSurface(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[7])) {
				Point pp = readPoint(nd, wkid);

				gc.addGeometry(pp);
			}

			if (name.endsWith(elementNames[6])) {
				MultiPolygon mp = readPatches(nd, wkid);

				gc.addGeometry(mp);
			}
		}

		return gc;
	}

	/**
	 * Each member group is added as a nested GeometryCollection, so the result is a collection of
	 * collections of polygons.
	 */
	public GeometryCollection readMultiSurface(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[52])) {
				GeometryCollection pp = readPolygonMembers(nd, wkid);

				gc.addGeometry(pp);
			}
			if (name.endsWith(elementNames[51])) {
				GeometryCollection pp = readPolygonSurfaceMembers(nd, wkid);

				gc.addGeometry(pp);
			}
		}

		return gc;
	}

	/**
	 * Each matching child is read as a point through readPoint and added to the collection; other
	 * children are skipped.
	 */
	public GeometryCollection readCurve(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[33])) {
				Point pp = readPoint(nd, wkid);

				gc.addGeometry(pp);
			}
		}

		return gc;
	}

	/**
	 * Flattens two kinds of member groups, line strings and curve members, into one collection in
	 * document order.
	 */
	public GeometryCollection readMultiCurve(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[36])) {
				GeometryCollection pp = readLineStringMembers(nd, wkid);

				for (AbstractGeometry p : pp.getGeometries()) {
					gc.addGeometry(p);
				}
			}

			if (name.endsWith(elementNames[35])) {
				GeometryCollection pp = readCurveMembers(nd, wkid);

				for (AbstractGeometry p : pp.getGeometries()) {
					gc.addGeometry(p);
				}
			}
		}

		return gc;
	}

	/**
	 * These three patterns are compiled once in the static block and pick out coordinate groups in
	 * text for parseCoordinates: list pattern for dimension 2, tuple pattern for dimension 3, pair
	 * pattern for dimension 0.
	 */
	private static final Pattern coordinateListPattern;

	private static final Pattern coordinateTuplePattern;

	private static final Pattern coordinatePairPattern;

	/**
	 * Returns null for null text; otherwise a Line of every coordinate group the pattern for this
	 * dimension finds. A dimension other than 0, 2 or 3 runs no branch and gives an empty Line.
	 */
	private Line parseCoordinates(int wkid, String txt, int dimension) {
		if (txt == null)
			return null;

		Line line = new Line(wkid);
		// Decided once per text block, so every point of the block is swapped or none is.
		boolean reverseXY = wfsUtils.isReverse(wkid, version, vendor);

		// Each branch uses its own pattern and field separator, but the per-point steps that
		// follow are the same in all three.
		if (dimension == 0)
		{
			Matcher cords = coordinatePairPattern.matcher(txt.trim());

			while (cords.find()) {
				String coord = cords.group(0);

				String[] coords = coord.trim().split(elementNames[45]);

				if (coords == null)
					continue;

				double x = 0.0, y = 0.0;

				// If a field fails to parse, or fewer than two fields exist, the catch keeps any
				// value already parsed and leaves the rest at 0.0; the point is still added, so
				// bad groups appear as points rather than being dropped.
				try {
					x = Double.parseDouble(coords[0]);
					y = Double.parseDouble(coords[1]);
				} catch (Exception e) {
				}

				Point p = new Point(wkid);

				if (reverseXY) {
					p.setX(y);
					p.setY(x);
				} else {
					p.setX(x);
					p.setY(y);
				}

				line.addPoint(p);
			}
		}

		// Same steps as the dimension 0 branch, with the list pattern and its own separator.
		if (dimension == 2)
		{
			Matcher coordsList = coordinateListPattern.matcher(txt.trim());

			while (coordsList.find()) {
				String coord = coordsList.group(0);

				String[] coords = coord.trim().split(elementNames[43]);

				if (coords == null)
					continue;

				double x = 0.0, y = 0.0;

				try {
					x = Double.parseDouble(coords[0]);
					y = Double.parseDouble(coords[1]);
				} catch (Exception e) {
				}

				Point p = new Point(wkid);

				if (reverseXY) {
					p.setX(y);
					p.setY(x);
				} else {
					p.setX(x);
					p.setY(y);
				}

				line.addPoint(p);
			}
		}

		// Only the first two fields are read; any further value in a tuple is ignored.
		if (dimension == 3)
		{
			Matcher coordsList = coordinateTuplePattern.matcher(txt.trim());

			while (coordsList.find()) {
				String coord = coordsList.group(0);

				String[] coords = coord.trim().split(elementNames[44]);

				if (coords == null)
					continue;

				double x = 0.0, y = 0.0;

				try {
					x = Double.parseDouble(coords[0]);
					y = Double.parseDouble(coords[1]);
					
				} catch (Exception e) {
					
				}

				Point p = new Point(wkid);

				if (reverseXY) {
					p.setX(y);
					p.setY(x);
				} else {
					p.setX(x);
					p.setY(y);
				}


				line.addPoint(p);
			}
		}

		return line;
	}

	/**
	 * Reads the dimension attribute of the node and parses its whole text content as a coordinate
	 * block.
	 */
	private Line parseCoordinateText(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		int dimension = readDimensionAttribute(node);

		return parseCoordinates(wkid, node.getTextContent(), dimension);
	}

	/**
	 * Parses one x,y point from the node text; returns null for null text.
	 */
	private Point parsePoint(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		String txt = node.getTextContent();

		if (txt == null)
			return null;

		Point p = new Point(wkid);

		boolean reverseXY = wfsUtils.isReverse(wkid, version, vendor);

		// Only the first two fields count; extra fields are ignored.
		String[] coords = txt.trim().split(elementNames[4]);

		if (coords == null)
			return p;

		// Any parse failure, including a text with one field only, resets both values to 0.0,
		// unlike parseCoordinates, which keeps a partly parsed value.
		try {
			if (coords.length > 0) {
				double x = Double.parseDouble(coords[0]);
				double y = Double.parseDouble(coords[1]);
				if (reverseXY) {
					p.setX(y);
					p.setY(x);
				} else {
					p.setX(x);
					p.setY(y);
				}
			}
		} catch (Exception e) {
			p.setX(0.0);
			p.setY(0.0);
		}

		return p;
	}

	/**
	 * Same steps as parseCoordinateText, for a different element kind; the dimension attribute
	 * picks the pattern.
	 */
	private Line parseLineText(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		int dimension = readDimensionAttribute(node);

		return parseCoordinates(wkid, node.getTextContent(), dimension);
	}

	/**
	 * Builds a one-point Line from child elements holding separate number values; null when the
	 * node has no children.
	 */
	private Line parseCoordinateLine(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		if (nlist.getLength() > 0) {
			Line line = new Line(wkid);

			boolean reverseXY = wfsUtils.isReverse(wkid, version, vendor);

			// x and y start at 0.0 and keep that value unless a child supplies one; when several
			// children match, the last one wins.
			double x = 0.0, y = 0.0;

			for (int i = 0; i < nlist.getLength(); i++) {
				Node nd = nlist.item(i);

				if (nd.getNodeName().endsWith("")) {
					x = parseDoubleText(nd);
				}
				if (nd.getNodeName().endsWith("")) {
					y = parseDoubleText(nd);
				}
			}

			Point p = new Point(wkid);

			// Swapping happens after all children are read, so it applies to the final pair only.
			if (reverseXY) {
				p.setX(y);
				p.setY(x);
			} else {
				p.setX(x);
				p.setY(y);
			}

			line.addPoint(p);

			return line;
		}

		return null;
	}

	/**
	 * Unwraps a member element: returns the point from its first matching child, or null.
	 */
	private Point readPointMember(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[50]))
				return readPoint(nd, wkid);
		}

		return null;
	}

	/**
	 * Returns the line string inside the first matching child, or null.
	 */
	private Line readLineStringMember(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[65]))
				return readLineString(nd, wkid);
		}

		return null;
	}

	/**
	 * The next four helpers differ only in the child suffix they accept; each returns the ring
	 * read from the first matching child, or null.
	 */
	private Line readLinearRingMember(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[5]))
				return readLinearRing(nd, wkid);
		}

		return null;
	}

	private Line readRingMember(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[53]))
				return readLinearRing(nd, wkid);
		}

		return null;
	}

	private Line readInteriorRing(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[40]))
				return readLinearRing(nd, wkid);
		}

		return null;
	}

	private Line readExteriorRing(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[46]))
				return readLinearRing(nd, wkid);
		}

		return null;
	}

	/**
	 * Returns the polygon from the first matching child, or null.
	 */
	private Polygon readPolygonMember(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[41]))
				return readPolygon(nd, wkid);
		}

		return null;
	}

	/**
	 * Collects point, line string and polygon children into one collection in document order; a
	 * child that yields nothing adds null.
	 */
	private GeometryCollection readGeometryMembers(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection mg = new GeometryCollection();
		mg.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[37])) {
				mg.addGeometry(readPoint(nd, wkid));
			}

			if (name.endsWith(elementNames[38])) {
				mg.addGeometry(readLineString(nd, wkid));
			}

			if (name.endsWith(elementNames[39])) {
				mg.addGeometry(readPolygon(nd, wkid));
			}
		}

		return mg;
	}

	/**
	 * Each matching child is read as a polygon and added, including nulls.
	 */
	private GeometryCollection readPolygonMembers(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[49])) {
				gc.addGeometry(readPolygon(nd, wkid));
			}
		}

		return gc;
	}

	private GeometryCollection readPolygonSurfaceMembers(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection gc = new GeometryCollection();
		gc.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[26])) {
				gc.addGeometry(readPolygon(nd, wkid));
			}
		}

		return gc;
	}

	/**
	 * This helper and readCurveMembers read each matching child as a line string; readMultiCurve
	 * then copies the results into its own collection.
	 */
	private GeometryCollection readLineStringMembers(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection ps = new GeometryCollection();
		ps.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);

			String name = nd.getNodeName();

			if (name.endsWith(elementNames[55])) {
				ps.addGeometry(readLineString(nd, wkid));
			}
		}

		return ps;
	}

	private GeometryCollection readCurveMembers(Node node, int wkid) {
		int readWkid = wfsUtils.readWkidFromNode(node);
		if (readWkid != -1)
			wkid = readWkid;

		NodeList nlist = node.getChildNodes();

		GeometryCollection ps = new GeometryCollection();
		ps.setWkid(wkid);

		for (int i = 0; i < nlist.getLength(); i++) {
			Node nd = nlist.item(i);
			String name = nd.getNodeName();

			if (name.endsWith(elementNames[32])) {
				ps.addGeometry(readLineString(nd, wkid));
			}
		}

		return ps;
	}

	/**
	 * Gives 0.0 for null or non-numeric text, so a bad value becomes a coordinate of 0.0 rather
	 * than an error.
	 */
	private double parseDoubleText(Node node) {
		String text = node.getTextContent();

		if (text != null) {
			try {
				return Double.parseDouble(text.trim());
			} catch (NumberFormatException e) {
				return 0.0;
			}
		}

		return 0.0;
	}

	/**
	 * Returns the integer attribute at index 27 read with no namespace; a missing or non-numeric
	 * value gives 2, which selects the list pattern.
	 */
	private int readDimensionAttribute(Node node)
	{
		// The node must be an Element; any other node type fails this cast.
		Element elem = (Element) node;
		String attr = elem.getAttributeNS(null, elementNames[27]);

		try {
			return Integer.parseInt(attr);
		} catch (NumberFormatException e) {
			return 2;
		}
	}
	private static final String firstSpareText;
	private static final String secondSpareText;
	private static final String thirdSpareText;
	private static final String fourthSpareText;
	/**
	 * Indexed 0 to 65; every suffix test in the read methods uses a fixed index into this table,
	 * so the order of entries must not change.
	 */
	private static final String[] elementNames;
	static {
		firstSpareText = decodeText("");
		thirdSpareText = decodeText("");
		secondSpareText = decodeText("");
		fourthSpareText = decodeText("");
		// Static finals must be assigned exactly once here; the patterns at the end reuse
		// decodeText in the same way.
		final String[] names = new String[66];
		names[0] = decodeText("");
		names[1] = decodeText("");
		names[2] = decodeText("");
		names[3] = decodeText("");
		names[4] = decodeText("");
		names[5] = decodeText("");
		names[6] = decodeText("");
		names[7] = decodeText("");
		names[8] = decodeText("");
		names[9] = decodeText("");
		names[10] = decodeText("");
		names[11] = decodeText("");
		names[12] = decodeText("");
		names[13] = decodeText("");
		names[14] = decodeText("");
		names[15] = decodeText("");
		names[16] = decodeText("");
		names[17] = decodeText("");
		names[18] = decodeText("");
		names[19] = decodeText("");
		names[20] = decodeText("");
		names[21] = decodeText("");
		names[22] = decodeText("");
		names[23] = decodeText("");
		names[24] = decodeText("");
		names[25] = decodeText("");
		names[26] = decodeText("");
		names[27] = decodeText("");
		names[28] = decodeText("");
		names[29] = decodeText("");
		names[30] = decodeText("");
		names[31] = decodeText("");
		names[32] = decodeText("");
		names[33] = decodeText("");
		names[34] = decodeText("");
		names[35] = decodeText("");
		names[36] = decodeText("");
		names[37] = decodeText("");
		names[38] = decodeText("");
		names[39] = decodeText("");
		names[40] = decodeText("");
		names[41] = decodeText("");
		names[42] = decodeText("");
		names[43] = decodeText("");
		names[44] = decodeText("");
		names[45] = decodeText("");
		names[46] = decodeText("");
		names[47] = decodeText("");
		names[48] = decodeText("");
		names[49] = decodeText("");
		names[50] = decodeText("");
		names[51] = decodeText("");
		names[52] = decodeText("");
		names[53] = decodeText("");
		names[54] = decodeText("");
		names[55] = decodeText("");
		names[56] = decodeText("");
		names[57] = decodeText("");
		names[58] = decodeText("");
		names[59] = decodeText("");
		names[60] = decodeText("");
		names[61] = decodeText("");
		names[62] = decodeText("");
		names[63] = decodeText("");
		names[64] = decodeText("");
		names[65] = decodeText("");
		elementNames = names;
		coordinateListPattern = Pattern.compile(decodeText(""));
		coordinateTuplePattern = Pattern.compile(decodeText(""));
		coordinatePairPattern = Pattern.compile(decodeText(""));
	}

	// Undoes the XOR masking of the stored string constants
	private static String decodeText(String text) {
		// Works on a copy of the characters, so the argument string is left as it was.
		char[] chars = text.toCharArray();

		for (int index = 0; index < chars.length; index++) {
			int mask;

			// The mask repeats every five characters, 58, 19, 110, 43, 62; position 7 gives 7 % 5
			// = 2 and mask 110. Applying XOR with the same sequence again restores the input,
			// since XOR undoes itself.
			switch (index % 5) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 19;
				break;
			case 2:
				mask = 110;
				break;
			case 3:
				mask = 43;
				break;
			default:
				mask = 62;
				break;
			}

			chars[index] = (char) (chars[index] ^ mask);
		}

		// Interning lets equal results share one String instance.
		return new String(chars).intern();
	}
}
