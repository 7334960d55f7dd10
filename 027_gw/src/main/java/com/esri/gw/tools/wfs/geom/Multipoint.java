/*
 * Holds a list of Point objects and a spatial reference id, and does each geometry operation by
 * working on those points in turn. Projection rewrites each point's coordinates in place. The
 * extent is the union of the per-point extents, and OGC filter text is built from that extent.
 * Conversion to other geometry types builds new containers around the stored points, and JSON
 * output nests one coordinate array per point under a single key.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

public class Multipoint implements com.esri.gw.tools.wfs.geom.AbstractGeometry {

    /**
     * Stays null until setPoints or addPoint is called; getFullExtent, print2Json and
     * convertGeometryTypeTo treat null as having no points.
     */
    List<com.esri.gw.tools.wfs.geom.Point> points;
    /**
     * Set to -1 by the no-argument constructor and replaced by the destination id after a fully
     * successful transform.
     */
    int wkid;
    private final static String pointsKey = decode("");

    // Reverses the XOR scrambling applied to the embedded string constants
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its index mod 5, so the key
        // cycle repeats every five characters; the interned result lets equal constants share one
        // instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Multipoint() {
        wkid = -1;
    }

    public Multipoint(int srid) {
        wkid = srid;
    }

    public List<com.esri.gw.tools.wfs.geom.Point> getPoints() {
        return points;
    }

    public void setPoints(List<com.esri.gw.tools.wfs.geom.Point> points) {
        this.points = points;
    }

    /**
     * The list is created lazily on the first call, and null arguments are dropped, so this method
     * never adds a null entry.
     */
    public void addPoint(com.esri.gw.tools.wfs.geom.Point p) {
        if (points == null) {
            points = new java.util.ArrayList();
        }
        if (p != null) {
            points.add(p);
        }
    }

    @Override
    public int getWkid() {
        return wkid;
    }

    @Override
    public void setWkid(int srid) {
        wkid = srid;
    }

    @Override
    public boolean transform(int src, int dest, java.util.List<String> errors) {
        // Points are projected one at a time through a two-element x/y array with a count of 1.
        // The first failure returns false at once, which leaves earlier points already projected
        // and wkid unchanged.
        for (com.esri.gw.tools.wfs.geom.Point p : points) {
            double pointArry[] = new double[2];
            pointArry[0] = p.getX();
            pointArry[1] = p.getY();
            if (com.esri.gw.tools.wfs.SRTransformations.project(pointArry, 1, src, dest, errors)) {
                p.setX(pointArry[0]);
                p.setY(pointArry[1]);
            } else {
                return false;
            }
        }
        // wkid moves to dest only after every point has projected.
        setWkid(dest);
        return true;
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum fromEsriType) {
        switch (fromEsriType) {
            case esriGeometryMultipoint:
                return this;

            // Returns the first stored Point itself, not a copy. A null or empty list falls
            // through to break and the method returns null.
            case esriGeometryPoint:
                if (points != null) {
                    for (com.esri.gw.tools.wfs.geom.Point p : points) {
                        return p;
                    }
                }
                break;

            case esriGeometryPolyline:
                // All points become one Line in their stored order; with a null list an empty
                // Polyline is still returned.
                com.esri.gw.tools.wfs.geom.Polyline polyline = new com.esri.gw.tools.wfs.geom.Polyline(wkid);
                if (points != null) {
                    com.esri.gw.tools.wfs.geom.Line line = new com.esri.gw.tools.wfs.geom.Line(wkid);
                    for (com.esri.gw.tools.wfs.geom.Point p : points) {
                        line.addPoint(p);
                    }
                    polyline.addLine(line);
                }
                return polyline;

            case esriGeometryPolygon:
                com.esri.gw.tools.wfs.geom.MultiPolygon polygons = new com.esri.gw.tools.wfs.geom.MultiPolygon(wkid);
                if (points != null) {
                    com.esri.gw.tools.wfs.geom.Polygon polygon = new com.esri.gw.tools.wfs.geom.Polygon(wkid);
                    com.esri.gw.tools.wfs.geom.Line ring = new com.esri.gw.tools.wfs.geom.Line(wkid);
                    for (com.esri.gw.tools.wfs.geom.Point p : points) {
                        ring.addPoint(p);
                    }
                    // Closes the ring by appending the first point again, so points A, B, C give
                    // ring A, B, C, A; points.get(0) needs a non-empty list.
                    ring.addPoint(points.get(0));
                    polygon.addLine(ring);
                    polygons.addPolygon(polygon);
                }
                return polygons;
        }
        // Reached for types without a case, and for the point case when there are no points.
        return null;
    }

    @Override
    public boolean print2Json(Object jsonObject, java.util.List<String> errors) {
        // The loop keeps going after a failing point so every failure adds its message to errors,
        // but the key is written only if all points succeed. A null list returns true and writes
        // nothing. The argument must be a JSONObject.
        boolean success = true;
        if (points != null) {
            JSONArray jpnts = new JSONArray();
            for (com.esri.gw.tools.wfs.geom.Point p : points) {
                JSONArray jPnt = new JSONArray();
                if (!p.print2Json(jPnt, errors)) {
                    success = false;
                } else {
                    jpnts.put(jPnt);
                }
            }
            if (success) {
                ((JSONObject) jsonObject).put(pointsKey, jpnts);
            }
        }
        return (success);
    }

    @Override
    public String getOGCFilterString(String inGeomField, String wfsVersion, List<String> errors) {
        // The filter is built from the bounding extent, so it covers the whole box around the
        // points rather than each point.
        String gfield = this.getFullExtent(errors).getOGCFilterString(inGeomField, wfsVersion, errors);
        return gfield;
    }

    @Override
    public String print2Gml() {
        String gml = "";
        return (gml);
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryMultipoint;
    }

    @Override
    public Extent getFullExtent(java.util.List<String> errors) {
        // The extent starts with only the wkid and is widened by each point's zero-size extent.
        Extent ext = new Extent(wkid);
        if (points != null) {
            for (com.esri.gw.tools.wfs.geom.Point p : points) {
                ext.addExtent(p.getFullExtent(errors), errors);
            }
        }
        return ext;
    }

}
