/*
 * Holds an ordered list of mixed geometries under one spatial reference id and turns them into a
 * single geometry of a requested Esri type. Members arrive through addGeometry, which creates the
 * list on first use and drops nulls, or are replaced wholesale through setGeometries.
 * convertGeometryTypeTo walks the members in order and folds each kind into a new Polygon,
 * Polyline or Multipoint, or picks out the first Point, recursing into nested collections.
 * transform and getFullExtent delegate to each member, while the JSON, GML and OGC filter methods
 * produce no output for a collection.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class GeometryCollection implements AbstractGeometry{

    /**
     * Spatial reference id; stays -1 until setWkid or a successful transform sets it, and new
     * Polygon, Polyline, Multipoint and Extent results are created with this value.
     */
    int wkid = -1;
    /**
     * Members in insertion order; the list can be null until the first addGeometry or
     * setGeometries call, so every method that iterates it checks for null first.
     */
    List<AbstractGeometry> geometries;

    /**
     * Returns the live list, or null when none was ever set, so a caller that changes the returned
     * list changes the collection itself.
     */
    public List<AbstractGeometry> getGeometries() {
        return geometries;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up here; passing null
     * leaves the collection reporting a size of zero.
     */
    public void setGeometries(List<AbstractGeometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * The list is created even when geometry is null, so after any call getGeometries no longer
     * returns null; null members are ignored and repeated members are kept.
     */
    public void addGeometry(AbstractGeometry geometry) {
        if (geometries == null) {
            geometries = new ArrayList<AbstractGeometry>();
        }
        if (geometry != null) {
            geometries.add(geometry);
        }

    }
    
    /**
     * Reports zero rather than failing when no list exists yet.
     */
    public int size() {
        if (geometries != null) {
            return geometries.size();
        }
        return 0;
    }

    public int getWkid() {
        return wkid;
    }

    public void setWkid(int wkid) {
        this.wkid = wkid;
    }

    /**
     * Members are transformed in list order and the loop stops at the first one that returns
     * false; members before it stay transformed while wkid keeps its old value. Only when all
     * succeed, or the list is null or empty, is wkid set to the target id and true returned.
     */
    public boolean transform(int from, int to, List<String> errorMessages) {
        if (geometries != null) {
            for (AbstractGeometry geom : geometries) {
                if (!geom.transform(from, to, errorMessages)) {
                    return false;
                }
            }
        }
        setWkid(to);
        return true;
    }

    /**
     * A null type makes the enum switch throw NullPointerException. Types without a case return
     * the collection unchanged, and null comes back only from the point case when no point is
     * found.
     */
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum type) {
         switch (type) {
            default:
                return this;

            case esriGeometryPolygon:
                {
                    // Rings from every member are gathered into this one polygon, which takes the
                    // collection's wkid rather than the members'.
                    Polygon polygon = new Polygon(this.wkid);
                    if (geometries != null) {
                        for (AbstractGeometry geom : geometries) {
                            if (geom instanceof Point) {
                                // a point becomes a small closed square around it
                                Point point = (Point) geom;
                                // Example: a point at (10, 20) yields corners (9.95, 19.95),
                                // (10.05, 19.95), (10.05, 20.05), (9.95, 20.05) and then the first
                                // corner again; the ring and its corners carry the point's own
                                // wkid, and 0.05 is measured in the point's coordinate units.
                                int wkid = point.getWkid();
                                Line line1 = new Line(wkid);
                                line1.addPoint(new Point(wkid,point.x - 0.05,point.y - 0.05));
                                line1.addPoint(new Point(wkid,point.x + 0.05,point.y - 0.05));
                                line1.addPoint(new Point(wkid,point.x + 0.05,point.y + 0.05));
                                line1.addPoint(new Point(wkid,point.x - 0.05,point.y + 0.05));
                                line1.addPoint(new Point(wkid,point.x - 0.05,point.y - 0.05));
                                polygon.addLine(line1);
                                continue;
                            }
                            if (geom instanceof Multipoint) {
                                Multipoint multiPoint = (Multipoint) geom;
                                List<Point> points = multiPoint.getPoints();
                                // The points become one ring in their given order with no closing
                                // point appended; a null point list adds no ring at all.
                                if (points != null) {
                                    Line line = new Line(multiPoint.getWkid());
                                    for (Point p : points) {
                                        line.addPoint(p);
                                    }
                                    polygon.addLine(line);
                                }
                                continue;
                            }
                            if (geom instanceof Line) {
                                // A Line member is added as a ring by reference, not copied.
                                polygon.addLine((Line) geom);
                                continue;
                            }
                            if (geom instanceof Polyline) {
                                Polyline polyline = (Polyline) geom;
                                // Each path of the polyline becomes a separate ring of the result.
                                List<Line> lines = polyline.getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polygon.addLine(line);
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof Polygon) {
                                // A Polygon member is returned as it is, so rings gathered from
                                // earlier members and anything in later members are left out of
                                // the result.
                                return (Polygon) geom;
                            }
                            if (geom instanceof MultiPolygon) {
                                // Rings of all polygons in the multipolygon are flattened into
                                // this one polygon, so which polygon each ring came from is not
                                // kept.
                                List<Polygon> polygons = ((MultiPolygon) geom).getPolygons();
                                if (polygons != null) {
                                    for (Polygon polygon2 : polygons) {
                                        List<Line> lines = polygon2.getLines();
                                        if (lines != null) {
                                            for (Line line : lines) {
                                                polygon.addLine(line);
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof GeometryCollection) {
                                GeometryCollection gcol = (GeometryCollection) geom;
                                List<AbstractGeometry> l = gcol.getGeometries();
                                if (l != null) {
                                    for (AbstractGeometry geom1 : l) {
                                        // Each child is converted on its own and its rings merged;
                                        // the cast requires that the child's conversion yields a
                                        // Polygon.
                                        AbstractGeometry polygon2 = geom1.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPolygon);
                                        List<Line> lines = ((Polygon) polygon2).getLines();
                                        if (lines != null) {
                                            for (Line line : lines) {
                                                polygon.addLine(line);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return polygon;
                }
            case esriGeometryPolyline:
                {
                    // Paths from every member are gathered into this polyline under the
                    // collection's wkid.
                    Polyline polyline = new Polyline(wkid);
                    if (geometries != null) {
                        for (AbstractGeometry geom : geometries) {
                            if (geom instanceof Point) {
                                Point point = (Point) geom;
                                // A point becomes a two-vertex path with both vertices at the same
                                // spot, a zero-length segment, under the collection's wkid rather
                                // than the point's.
                                Line line = new Line(wkid);
                                line.addPoint(point);
                                line.addPoint(point);
                                polyline.addLine(line);
                                continue;
                            }
                            if (geom instanceof Multipoint) {
                                Multipoint multiPoint = (Multipoint) geom;
                                Line line = new Line(wkid);
                                List<Point> points = multiPoint.getPoints();
                                if (points != null) {
                                    for (Point point : points) {
                                        line.addPoint(point);
                                    }
                                    // The first point is appended again so the path returns to its
                                    // start: points A, B, C give the path A, B, C, A.
                                    if (points.size() > 0) {
                                        line.addPoint(points.get(0));
                                    }
                                }
                                // The path is added even when the point list was null or empty,
                                // leaving a path with no vertices in the result.
                                polyline.addLine(line);
                                continue;
                            }
                            if (geom instanceof Line) {
                                polyline.addLine((Line) geom);
                                continue;
                            }
                            if (geom instanceof Polyline) {
                                // A Polyline member ends the conversion at once and the collection
                                // itself is returned rather than a Polyline.
                                return this;
                            }
                            if (geom instanceof Polygon) {
                                // Each ring of the polygon becomes a path, with its vertices
                                // exactly as stored, closing vertex included.
                                List<Line> lines = ((Polygon) geom).getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polyline.addLine(line);
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof MultiPolygon) {
                                // Rings of every polygon in the multipolygon become separate paths
                                // in polygon order.
                                List<Polygon> polygons = ((MultiPolygon) geom).getPolygons();
                                if (polygons != null) {
                                    for (Polygon polygon2 : polygons) {
                                        List<Line> lines = polygon2.getLines();
                                        if (lines != null) {
                                            for (Line line : lines) {
                                                polyline.addLine(line);
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof GeometryCollection) {
                                GeometryCollection gcol = (GeometryCollection) geom;
                                List<AbstractGeometry> l = gcol.getGeometries();
                                if (l != null) {
                                    for (AbstractGeometry geom1 : l) {
                                        // Each child is converted on its own and its paths merged;
                                        // the cast requires that the child's conversion yields a
                                        // Polyline.
                                        AbstractGeometry polyline2 = geom1.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPolyline);
                                        List<Line> lines = ((Polyline) polyline2).getLines();
                                        if (lines != null) {
                                            for (Line line : lines) {
                                                polyline.addLine(line);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return polyline;
                }
            case esriGeometryMultipoint:
                {
                    // Every vertex of every member is gathered here in member order, and a vertex
                    // stored more than once, such as a ring's repeated closing point, is passed to
                    // addPoint each time; null points are skipped.
                    Multipoint multipoint = new Multipoint(wkid);
                    if (geometries != null) {
                        for (AbstractGeometry geom : geometries) {
                            if (geom instanceof Point) {
                                // No null check is needed here because instanceof already excludes
                                // null.
                                multipoint.addPoint((Point) geom);
                                continue;
                            }
                            if (geom instanceof Multipoint) {
                                Multipoint multipoint2 = (Multipoint) geom;
                                List<Point> points = multipoint2.getPoints();
                                if (points != null) {
                                    for (Point point : points) {
                                        if (point != null) {
                                            multipoint.addPoint(point);
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof Line) {
                                Line linestring = (Line) geom;
                                List<Point> points = linestring.getPoints();
                                if (points != null) {
                                    for (Point point : points) {
                                        if (point != null) {
                                            multipoint.addPoint(point);
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof Polyline) {
                                Polyline polylineType = (Polyline) geom;
                                List<Line> lines = polylineType.getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        List<Point> points = line.getPoints();
                                        if (points != null) {
                                            for (Point point : points) {
                                                if (point != null) {
                                                    multipoint.addPoint(point);
                                                }
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof Polygon) {
                                Polygon polygon = (Polygon) geom;
                                List<Line> lines = polygon.getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        List<Point> points = line.getPoints();
                                        if (points != null) {
                                            for (Point point : points) {
                                                if (point != null) {
                                                    multipoint.addPoint(point);
                                                }
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof MultiPolygon) {
                                MultiPolygon engMultiPolygon = (MultiPolygon) geom;
                                List<Polygon> polygons = engMultiPolygon.getPolygons();
                                if (polygons != null) {
                                    for (Polygon polygon : polygons) {
                                        List<Line> lines = polygon.getLines();
                                        if (lines != null) {
                                            for (Line line : lines) {
                                                List<Point> points = line.getPoints();
                                                if (points != null) {
                                                    for (Point point : points) {
                                                        if (point != null) {
                                                            multipoint.addPoint(point);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (geom instanceof GeometryCollection) {
                                GeometryCollection gcol = (GeometryCollection) geom;
                                List<AbstractGeometry> l = gcol.getGeometries();
                                if (l != null) {
                                    for (AbstractGeometry geom1 : l) {
                                        // Each child is converted on its own and its points
                                        // merged; the cast requires that the child's conversion
                                        // yields a Multipoint.
                                        AbstractGeometry multiPoint = geom1.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryMultipoint);
                                        List<Point> points = ((Multipoint) multiPoint).getPoints();
                                        if (points != null) {
                                            for (Point point : points) {
                                                if (point != null) {
                                                    multipoint.addPoint(point);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return multipoint;
                }

            case esriGeometryPoint:
               // Returns the first vertex found, walking members in order and, inside a member,
               // its paths or polygons in order; a member whose point lists are all empty is
               // passed over and the walk moves on.
               if (geometries != null) {
                    for (AbstractGeometry geom : geometries) {
                        if (geom instanceof Point) {
                            return (Point) geom;
                        }
                        if (geom instanceof Multipoint) {
                            Multipoint multipoint = (Multipoint) geom;
                            List<Point> points = multipoint.getPoints();
                            // The loop body returns on its first pass, so this takes the first
                            // point of the list, or falls through to continue when the list is
                            // empty.
                            for (Point point : points) {
                                return point;
                            }
                            continue;
                        }
                        if (geom instanceof Line) {
                            Line line = (Line) geom;
                            List<Point> points = line.getPoints();
                            for (Point point : points) {
                                return point;
                            }
                            continue;
                        }
                        if (geom instanceof Polyline) {
                            Polyline pl = (Polyline) geom;
                            List<Line> lines = pl.getLines();
                            for (Line line : lines) {
                                List<Point> points = line.getPoints();
                                for (Point point : points) {
                                    return point;
                                }
                            }
                            continue;
                        }
                        if (geom instanceof Polygon) {
                            Polygon polygon = (Polygon) geom;
                            List<Line> lines = polygon.getLines();
                            for (Line line : lines) {
                                List<Point> points = line.getPoints();
                                for (Point point : points) {
                                    return point;
                                }
                            }
                            continue;
                        }
                        if (geom instanceof MultiPolygon) {
                            MultiPolygon engMultiPolygon = (MultiPolygon) geom;
                            List<Polygon> polygons = engMultiPolygon.getPolygons();
                            for (Polygon polygon : polygons) {
                                List<Line> lines = polygon.getLines();
                                for (Line line : lines) {
                                    List<Point> points = line.getPoints();
                                    for (Point point : points) {
                                        return point;
                                    }
                                }
                            }
                            continue;
                        }
                        if (geom instanceof GeometryCollection) {
                            GeometryCollection gcol = (GeometryCollection) geom;
                            List<AbstractGeometry> l = gcol.getGeometries();
                            if (l != null) {
                                for (AbstractGeometry geom1 : l) {
                                    // Only the first child of a nested collection is converted and
                                    // returned, and the cast requires that result to be a Point or
                                    // null; a nested collection with a null or empty list lets the
                                    // walk go on to the next member.
                                    return (Point) geom1.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPoint);
                                }
                            }
                        }
                    }
                }
         }
        // Reached only from the point case when no member yields a vertex, which includes a null
        // or empty member list.
        return null;
    }

    /**
     * Always fails for a collection: adds one message built from the class name and errorSuffix,
     * writes nothing to parent and returns false.
     */
    public boolean print2Json(Object parent, List<String> errorMessages) {
        errorMessages.add(getClass().getName() + errorSuffix);
        return false;
    }

    /**
     * No filter is built for a collection; null is returned and errorMessages is left untouched.
     */
    public String getOGCFilterString(String property, String wfsVersion, List<String> errorMessages) {
        return null;
    }

	/**
	 * No GML is produced for a collection.
	 */
	public String print2Gml() {
		return "";
	}

    /**
     * Reports only the first member's type, so a mixed collection is described by whichever member
     * comes first; a null or empty list gives esriGeometryUnknown.
     */
    public EsriFeatureTypeEnum getEsriGeometryType() {
        if (geometries != null) {
            for (AbstractGeometry geom : geometries) {
                return geom.getEsriGeometryType();
            }
        }
        return EsriFeatureTypeEnum.esriGeometryUnknown;
    }

    /**
     * Starts from an extent in the collection's wkid and merges each member's full extent in turn,
     * passing errorMessages through; with no members the starting extent is returned as created.
     */
    public Extent getFullExtent(List<String> errorMessages) {
        Extent extent = new Extent(wkid);
        if (geometries != null) {
            for (AbstractGeometry geom : geometries) {
                extent.addExtent(geom.getFullExtent(errorMessages), errorMessages);
            }
        }
        return extent;
    }

    /**
     * Message tail used by print2Json, assigned once when the class is loaded.
     */
    private static final String errorSuffix;

    static {
        // The characters are combined by XOR with a key that repeats every five positions, and the
        // result is interned so equal strings share one instance.
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; ++i) {
            // i % 5 chooses which key value a position uses; for example index 7 gives 2 and so
            // takes the third value, and index 10 gives 0 and starts the cycle again.
            switch (i % 5) {
            case 0:
                data[i] ^= 18;
                continue;
            case 1:
                data[i] ^= 16;
                continue;
            case 2:
                data[i] ^= 82;
                continue;
            case 3:
                data[i] ^= 92;
                continue;
            default:
                data[i] ^= 34;
                continue;
            }
        }
        errorSuffix = new String(data).intern();
    }
}
