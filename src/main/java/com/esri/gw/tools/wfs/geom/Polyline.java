/*
 * Models a multi-path line geometry in a given spatial reference. Its methods act on each path in
 * turn: reprojecting, converting to polygon or point geometries, and writing JSON, GML and a
 * bounding extent. The path list is null until addLine or setLines is called, and every method
 * treats a null list as having no paths.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A line geometry of one or more paths.
 */
public class Polyline implements AbstractGeometry {

    /**
     * Spatial reference id. The no-argument constructor sets it to -1, and a successful transform
     * replaces it.
     */
    int wkid;
    List<Line> lines;

    public Polyline() {
        wkid = -1;
    }

    public Polyline(int wkid) {
        this.wkid = wkid;
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    /**
     * Creates the list on first use, even when the line passed in is null. Null lines are never
     * added.
     */
    public void addLine(Line line) {
        if (lines == null) {
            lines = new ArrayList<Line>();
        }
        if (line != null) {
            lines.add(line);
        }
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
    public boolean transform(int sourceWKID, int targetWKID, List<String> errorMessages) {
        // Stops at the first path that fails. Paths already transformed keep their new
        // coordinates, and the wkid is not updated on failure.
        if (lines != null) {
            for (Line l : lines) {
                if (!l.transform(sourceWKID, targetWKID, errorMessages)) {
                    return false;
                }
            }
        }
        setWkid(targetWKID);
        return true;
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum target) {
        switch (target) {
        case esriGeometryPolyline:
            return this;
        // Closes each non-empty path into a ring by repeating its first point. Example: a path
        // A,B,C becomes the ring A,B,C,A. Empty paths are dropped.
        case esriGeometryPolygon:
            Polygon polygon = new Polygon(wkid);
            if (lines != null) {
                for (Line l : lines) {
                    if (l.size() > 0) {
                        Line ring = new Line(wkid);
                        for (Point p : l.getPoints()) {
                            ring.addPoint(p);
                        }
                        ring.addPoint(l.getPoints().get(0));
                        polygon.addLine(ring);
                    }
                }
            }
            return polygon;
        case esriGeometryPoint:
        case esriGeometryMultipoint:
            Multipoint multipoint = new Multipoint(wkid);
            if (lines != null) {
                for (Line l : lines) {
                    if (l.getPoints() != null) {
                        for (Point p : l.getPoints()) {
                            // For a Point target, the result is the first point of the first path
                            // that has points.
                            if (target == EsriFeatureTypeEnum.esriGeometryPoint) {
                                return p;
                            }
                            multipoint.addPoint(p);
                        }
                    }
                }
            }
            // No points found: a Point target yields null, while a Multipoint target yields an
            // empty multipoint.
            return target == EsriFeatureTypeEnum.esriGeometryPoint ? null : multipoint;
        default:
            // Any other target type has no conversion and returns null.
            return null;
        }
    }

    @Override
    public boolean print2Json(Object jsonContainer, List<String> errorMessages) {
        boolean success = true;
        if (lines != null) {
            JSONArray paths = new JSONArray();
            for (Line l : lines) {
                if (!l.print2Json(paths, errorMessages)) {
                    success = false;
                }
            }
            if (success) {
                ((JSONObject) jsonContainer).put("paths", paths);
            }
        }
        return success;
    }

    @Override
    public String getOGCFilterString(String filterField, String wfsVersion, List<String> errorMessages) {
        // The filter is built from the bounding extent, so it matches by box and not by the exact
        // line shape.
        return getFullExtent(errorMessages).getOGCFilterString(filterField, wfsVersion, errorMessages);
    }

    @Override
    public String print2Gml() {
        // With no paths, this still produces an empty MultiLineString element.
        StringBuilder gml = new StringBuilder("<gml:MultiLineString>");
        if (lines != null) {
            for (Line l : lines) {
                gml.append("<gml:lineStringMember>").append(l.print2Gml()).append("</gml:lineStringMember>");
            }
        }
        return gml.append("</gml:MultiLineString>").toString();
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryPolyline;
    }

    @Override
    public Extent getFullExtent(List<String> errorMessages) {
        // Starts from an extent in this geometry's wkid and grows it by each path's extent in
        // turn.
        Extent extent = new Extent(wkid);
        if (lines != null) {
            for (Line l : lines) {
                extent.addExtent(l.getFullExtent(errorMessages), errorMessages);
            }
        }
        return extent;
    }
}
