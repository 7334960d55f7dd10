/*
 * Holds an ordered list of child geometries and a spatial reference id, and answers the geometry
 * interface by delegating to those children. The extent, the reported type and reprojection all
 * come from the children. JSON output is refused with an error message, and GML and OGC filter
 * output are empty. convertGeometryTypeTo flattens the children into one target shape (point,
 * multipoint, polyline or polygon). For a nested collection it calls convertGeometryTypeTo on each
 * child of that collection. A null list acts like an empty one for size, type, extent and
 * conversion.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeometryCollection implements AbstractGeometry {

    /**
     * Text appended to this class's fully qualified name to form the single error message that
     * print2Json records.
     */
    private static final String ERROR_MESSAGE_SUFFIX;

    // Decodes the suffix of the error message added by print2Json
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with 124 combined with a key that cycles every seven positions,
        // so characters 0 and 7 share a mask; the decoded text is interned once at class load.
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 42;
                    break;
                case 4:
                    key = 40;
                    break;
                case 5:
                    key = 26;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (124 ^ key));
            i++;
        } while (i < chars.length);
        ERROR_MESSAGE_SUFFIX = new String(chars).intern();
    }

    /**
     * Stays null until setGeometries or addGeometry is called; readers below check for null before
     * iterating, except transform.
     */
    List<AbstractGeometry> geometries;

    /**
     * Starts at -1 and is given to every Extent, Multipoint, Polyline and Polygon built from this
     * collection, so converted results inherit it.
     */
    int wkid;

    public GeometryCollection() {
        this.wkid = -1;
    }

    public List<AbstractGeometry> getGeometries() {
        return geometries;
    }

    public void setGeometries(List<AbstractGeometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * The list is created even when the argument is null, so after addGeometry(null) getGeometries
     * returns an empty list rather than null; null children are never stored.
     */
    public void addGeometry(AbstractGeometry abstractGeometry) {
        if (geometries == null) {
            geometries = new ArrayList<AbstractGeometry>();
        }
        if (abstractGeometry != null) {
            geometries.add(abstractGeometry);
        }
    }

    /**
     * Counts only direct children; a nested collection counts as one.
     */
    public int size() {
        if (geometries != null) {
            return geometries.size();
        }
        return 0;
    }

    @Override
    public boolean print2Json(Object os, List<String> errorMsgList) {
        errorMsgList.add(this.getClass().getName() + ERROR_MESSAGE_SUFFIX);
        return false;
    }

    @Override
    public String getOGCFilterString(String xmlFieldName, String version, List<String> errorMsgList) {
        return null;
    }

    @Override
    public String print2Gml() {
        return "";
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        Iterator<AbstractGeometry> it;
        if (geometries != null && (it = geometries.iterator()).hasNext()) {
            return it.next().getEsriGeometryType();
        }
        return EsriFeatureTypeEnum.esriGeometryUnknown;
    }

    @Override
    public Extent getFullExtent(List<String> errorMsgList) {
        Extent extent = new Extent(wkid);
        if (geometries != null) {
            for (AbstractGeometry abstractGeometry : geometries) {
                extent.addExtent(abstractGeometry.getFullExtent(errorMsgList), errorMsgList);
            }
        }
        return extent;
    }

    @Override
    public int getWkid() {
        return wkid;
    }

    @Override
    public void setWkid(int wkid) {
        this.wkid = wkid;
    }

    @Override
    public boolean transform(int oldWkid, int newWkid, List<String> errorMsgList) {
        for (AbstractGeometry abstractGeometry : geometries) {
            if (!abstractGeometry.transform(oldWkid, newWkid, errorMsgList))
                return false;
        }
        setWkid(newWkid);
        return true;
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum esriGeometryType) {
        switch (esriGeometryType) {
            case esriGeometryPoint:
                // The point case returns the first vertex found in traversal order; children that
                // yield no vertex are skipped via continue. Example: [Polyline with no lines,
                // Multipoint(p1, p2)] returns p1.
                if (geometries == null) {
                    return null;
                }
                for (AbstractGeometry abstractGeometry : geometries) {
                    if (abstractGeometry instanceof Point) {
                        return (Point) abstractGeometry;
                    }
                    if (abstractGeometry instanceof Multipoint) {
                        // The loop body returns on its first element, so this only takes the first
                        // point; an empty list falls through to continue.
                        for (Point point : ((Multipoint) abstractGeometry).getPoints()) {
                            return point;
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Line) {
                        for (Point point : ((Line) abstractGeometry).getPoints()) {
                            return point;
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Polyline) {
                        // Descends from paths to vertices and returns the first vertex met; the
                        // polygon and multipolygon branches below do the same with rings.
                        for (Line line : ((Polyline) abstractGeometry).getLines()) {
                            for (Point point : line.getPoints()) {
                                return point;
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Polygon) {
                        for (Line line : ((Polygon) abstractGeometry).getLines()) {
                            for (Point point : line.getPoints()) {
                                return point;
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof MultiPolygon) {
                        for (Polygon polygon : ((MultiPolygon) abstractGeometry).getPolygons()) {
                            for (Line line : polygon.getLines()) {
                                for (Point point : line.getPoints()) {
                                    return point;
                                }
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof GeometryCollection) {
                        // Only the nested collection's first child is converted, and its result is
                        // returned even if null, ending the search. A nested collection with a
                        // null or empty list lets the outer loop go on.
                        List<AbstractGeometry> geometries = ((GeometryCollection) abstractGeometry).getGeometries();
                        if (geometries != null) {
                            for (AbstractGeometry geometry : geometries) {
                                return (Point) geometry.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPoint);
                            }
                        }
                    }
                }
                // Reached when no child produced a point, including an empty list.
                return null;
            case esriGeometryMultipoint:
                // The multipoint case gathers every non-null vertex from all children in traversal
                // order, with no removal of duplicates. A point shared by two children appears
                // twice.
                Multipoint multipoint = new Multipoint(wkid);
                if (geometries == null) {
                    return multipoint;
                }
                for (AbstractGeometry abstractGeometry : geometries) {
                    if (abstractGeometry instanceof Point) {
                        multipoint.addPoint((Point) abstractGeometry);
                        continue;
                    }
                    if (abstractGeometry instanceof Multipoint) {
                        List<Point> points = ((Multipoint) abstractGeometry).getPoints();
                        if (points != null) {
                            for (Point point : points) {
                                if (point != null) {
                                    multipoint.addPoint(point);
                                }
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Line) {
                        List<Point> points = ((Line) abstractGeometry).getPoints();
                        if (points != null) {
                            for (Point point : points) {
                                if (point != null) {
                                    multipoint.addPoint(point);
                                }
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Polyline) {
                        List<Line> lines = ((Polyline) abstractGeometry).getLines();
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
                    if (abstractGeometry instanceof Polygon) {
                        List<Line> lines = ((Polygon) abstractGeometry).getLines();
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
                    if (abstractGeometry instanceof MultiPolygon) {
                        List<Polygon> polygons = ((MultiPolygon) abstractGeometry).getPolygons();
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
                    if (abstractGeometry instanceof GeometryCollection) {
                        List<AbstractGeometry> geometries = ((GeometryCollection) abstractGeometry).getGeometries();
                        if (geometries != null) {
                            for (AbstractGeometry geometry : geometries) {
                                // Each nested child is itself converted to a multipoint and its
                                // non-null points appended, so collections of any depth are
                                // flattened.
                                List<Point> subPoints = ((Multipoint) geometry.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryMultipoint)).getPoints();
                                if (subPoints != null) {
                                    for (Point subPoint : subPoints) {
                                        if (subPoint != null) {
                                            multipoint.addPoint(subPoint);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return multipoint;
            case esriGeometryPolyline://converte em c/ Line
                // The polyline case turns every child into one or more paths, which are appended
                // in list order.
                Polyline polyline = new Polyline(wkid);
                if (geometries == null) {
                    return polyline;
                }
                for (AbstractGeometry abstractGeometry : geometries) {
                    if (abstractGeometry instanceof Point) {
                        // A single point becomes a two-vertex path that repeats the same point,
                        // giving a zero-length segment.
                        Line line = new Line(wkid);
                        line.addPoint((Point) abstractGeometry);
                        line.addPoint((Point) abstractGeometry);
                        polyline.addLine(line);
                        continue;
                    }
                    if (abstractGeometry instanceof Multipoint) {
                        // The points are joined in order and the first point is appended again,
                        // closing the path: A, B, C becomes A, B, C, A. An empty or null point
                        // list still adds an empty path.
                        Line line = new Line(wkid);
                        List<Point> points = ((Multipoint) abstractGeometry).getPoints();
                        if (points != null) {
                            for (Point point : points) {
                                line.addPoint(point);
                            }
                            if (points.size() > 0) {
                                line.addPoint(points.get(0));
                            }
                        }
                        polyline.addLine(line);
                        continue;
                    }
                    if (abstractGeometry instanceof Line) {
                        Line line = ((Line) abstractGeometry);
                        polyline.addLine(line);
                        continue;
                    }
                    if (abstractGeometry instanceof Polyline) {
                        // Returns the collection itself, not a polyline, and discards any paths
                        // gathered so far.
                        return this;
                    }
                    if (abstractGeometry instanceof Polygon) {
                        // Each polygon ring is added as an ordinary path.
                        List<Line> lines = ((Polygon) abstractGeometry).getLines();
                        if (lines != null) {
                            for (Line line : lines) {
                                polyline.addLine(line);
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof MultiPolygon) {
                        List<Polygon> polygons = ((MultiPolygon) abstractGeometry).getPolygons();
                        if (polygons != null) {
                            for (Polygon polygon : polygons) {
                                List<Line> lines = polygon.getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polyline.addLine(line);
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof GeometryCollection) {
                        List<AbstractGeometry> geometries = ((GeometryCollection) abstractGeometry).getGeometries();
                        if (geometries != null) {
                            for (AbstractGeometry geometry : geometries) {
                                // Nested children are converted recursively and their paths
                                // appended; the result is cast to Polyline.
                                List<Line> lines = ((Polyline) geometry.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPolyline)).getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polyline.addLine(line);
                                    }
                                }
                            }
                        }
                    }
                }
                return polyline;
            case esriGeometryPolygon:
                // The polygon case turns every child into rings added to a single polygon in the
                // collection's wkid.
                Polygon polygon = new Polygon(wkid);
                if (geometries == null) {
                    return polygon;
                }
                for (AbstractGeometry abstractGeometry : geometries) {
                    if (abstractGeometry instanceof Point) {
                        // A point becomes a small closed square around it
                        int wkid = ((Point) abstractGeometry).getWkid();
                        Point point = (Point) abstractGeometry;
                        Line line = new Line(wkid);
                        line.addPoint(new Point(wkid, point.x - 0.05d, point.y - 0.05d));
                        line.addPoint(new Point(wkid, point.x + 0.05d, point.y - 0.05d));
                        line.addPoint(new Point(wkid, point.x + 0.05d, point.y + 0.05d));
                        line.addPoint(new Point(wkid, point.x - 0.05d, point.y + 0.05d));
                        line.addPoint(new Point(wkid, point.x - 0.05d, point.y - 0.05d));
                        polygon.addLine(line);
                        continue;
                    }
                    if (abstractGeometry instanceof Multipoint) {
                        List<Point> points = ((Multipoint) abstractGeometry).getPoints();
                        if (points != null) {
                            // The points become one ring in list order, and the code does not
                            // append the first point again; a null list adds nothing.
                            Line line = new Line(((Multipoint) abstractGeometry).getWkid());
                            for (Point point : points) {
                                line.addPoint(point);
                            }
                            polygon.addLine(line);
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Line) {
                        // Lines and polyline paths are used as rings exactly as given.
                        polygon.addLine((Line) abstractGeometry);
                        continue;
                    }
                    if (abstractGeometry instanceof Polyline) {
                        List<Line> lines = ((Polyline) abstractGeometry).getLines();
                        if (lines != null) {
                            for (Line line : lines) {
                                polygon.addLine(line);
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof Polygon) {
                        // The first polygon child is returned on its own, dropping the other
                        // children and any rings already gathered.
                        return (Polygon) abstractGeometry;
                    }
                    if (abstractGeometry instanceof MultiPolygon) {
                        List<Polygon> polygons = ((MultiPolygon) abstractGeometry).getPolygons();
                        if (polygons != null) {
                            for (Polygon polyg : polygons) {
                                List<Line> lines = polyg.getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polygon.addLine(line);
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    if (abstractGeometry instanceof GeometryCollection) {
                        List<AbstractGeometry> geometries = ((GeometryCollection) abstractGeometry).getGeometries();
                        if (geometries != null) {
                            for (AbstractGeometry geometry : geometries) {
                                // Nested children are converted recursively to polygons, and their
                                // rings are merged into this result.
                                List<Line> lines = ((Polygon) geometry.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPolygon)).getLines();
                                if (lines != null) {
                                    for (Line line : lines) {
                                        polygon.addLine(line);
                                    }
                                }
                            }
                        }
                    }
                }
                return polygon;
        }
        // Reached only for target types not handled by the switch.
        return this;
    }
}
