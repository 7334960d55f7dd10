/*
 * Represents a polygon as a list of Line rings that share one spatial reference id. Transform,
 * extent and JSON output each go through the rings in order and delegate to Line. GML output joins
 * label constants around each ring's space-separated coordinates. Conversion to points or a
 * multipoint reads the ring points, conversion to a polyline hands the same Line objects over as
 * paths, and conversion to a polygon returns this object.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

public class Polygon implements AbstractGeometry {

    /**
     * Set to -1 by the no-argument constructor and replaced by dest after a fully successful
     * transform.
     */
    int wkid;
    /**
     * Stays null until setLines or addLine is called.
     */
    List<Line> lines;
    private static final String[] gmlParts = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR scrambling applied to the embedded string constants
    private static String decode(String s) {
        // Same per-position XOR scheme as the other geometry classes, but with its own five keys.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Polygon() {
        wkid = -1;
    }

    public Polygon(int wkid) {
        this.wkid = wkid;
    }

    /**
     * Counts rings, not points, and needs lines to be set.
     */
    public int size() {
        return (lines.size());
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    /**
     * The list is created on first use, and null rings are skipped.
     */
    public void addLine(com.esri.gw.tools.wfs.geom.Line line) {
        if (lines == null) {
            lines = new java.util.ArrayList();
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
    public void setWkid(int srid) {
        wkid = srid;
    }

    @Override
    public boolean transform(int src, int dest, java.util.List<String> errors) {
        for (Line extRing : lines) {
            // The first failing ring stops the loop, which leaves earlier rings projected and wkid
            // unchanged.
            if (!extRing.transform(src, dest, errors)) {
                return false;
            }
        }
        setWkid(dest);
        return true;
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum fromEsriType) {
        switch (fromEsriType) {
            case esriGeometryPoint:
                if (lines != null) {
                    // Returns the first point of the first ring whose point list is non-empty, or
                    // null if no ring has one.
                    for (com.esri.gw.tools.wfs.geom.Line line : lines) {
                        List<Point> points = line.getPoints();
                        if (points != null) {
                            for (Point point : points) {
                                return point;
                            }
                        }
                    }
                }
                break;

            // Every ring's points are flattened into one multipoint, skipping null rings and null
            // points. A ring stored as A, B, C, A adds A twice.
            case esriGeometryMultipoint:
                com.esri.gw.tools.wfs.geom.Multipoint multipoint = new com.esri.gw.tools.wfs.geom.Multipoint(wkid);
                if (lines != null) {
                    for (com.esri.gw.tools.wfs.geom.Line line : lines) {
                        if (line != null) {
                            List<com.esri.gw.tools.wfs.geom.Point> points = line.getPoints();
                            if (points != null) {
                                for (com.esri.gw.tools.wfs.geom.Point point : points) {
                                    if (point != null) {
                                        multipoint.addPoint(point);
                                    }
                                }
                            }
                        }
                    }
                }
                return multipoint;

            case esriGeometryPolyline:
                com.esri.gw.tools.wfs.geom.Polyline polyline = new com.esri.gw.tools.wfs.geom.Polyline(wkid);
                if (lines != null) {
                    for (com.esri.gw.tools.wfs.geom.Line line : lines) {
                        polyline.addLine(line);
                    }
                } else {
                    // A polygon without rings gives null here, while the multipoint case returns
                    // an empty multipoint.
                    return null;
                }
                return polyline;

            case esriGeometryPolygon:
                return this;
        }
        return null;
    }

    @Override
    public boolean print2Json(Object jsonObject, java.util.List<String> errors) {
        boolean success = true;
        if (lines != null) {
            JSONArray jLines = new JSONArray();

            for (com.esri.gw.tools.wfs.geom.Line l : lines) {
                // Every ring appends into the shared jLines array. The loop continues after a
                // failure so all errors are collected, and the key is written only if every ring
                // succeeds. The argument must be a JSONObject.
                if (!l.print2Json(jLines, errors)) {
                    success = false;
                }
            }
            if (success) {
                ((JSONObject) jsonObject).put(gmlParts[0], jLines);
            }
        }
        return success;
    }

    @Override
    public String getOGCFilterString(String inGeomField, String wfsVersion, List<String> errors) {
        String gfield = this.getFullExtent(errors).getOGCFilterString(inGeomField, wfsVersion, errors);
        return gfield;
    }

    @Override
    public String print2Gml() {
        String gml = "";
        gml += gmlParts[12];
        // Each ring gets opening labels 7, 5, 2, 8 and 1, then its coordinates, then closing
        // labels 9, 10, 6, 4 and 3; labels 12 and 11 wrap the whole output.
        for (Line ring : lines) {
            gml+=gmlParts[7];
            gml+=gmlParts[5];
            gml+=gmlParts[2];            
            gml += gmlParts[8];
            gml += gmlParts[1];
            List<Point> points = ring.getPoints();
            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i);
                if (i != 0) {
                    gml += " ";
                }
                // Points are written as "x y" with single spaces between them, so (0, 0) and (1,
                // 0) give "0.0 0.0 1.0 0.0".
                gml += p.getX() + " " + p.getY();
            }
            gml += gmlParts[9];
            gml += gmlParts[10];
            gml+=gmlParts[6];
            gml+=gmlParts[4];
            gml+=gmlParts[3];
        }
        gml += gmlParts[11];
        return gml;
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryPolygon;
    }

    @Override
    public Extent getFullExtent(java.util.List<String> errors) {
        // Starts from the wkid alone and is widened by each ring's extent; with no rings it stays
        // in its initial state.
        Extent ext = new Extent(wkid);
        if (lines != null) {
            for (Line l : lines) {
                ext.addExtent(l.getFullExtent(errors), errors);
            }
        }
        return ext;
    }

}
