/*
 * Represents one x/y coordinate with a spatial reference id, and it is the unit that the
 * multipoint and polygon classes rely on for coordinates and extents. Projection goes through
 * SRTransformations using the point's own wkid as the source. Conversion builds new geometries,
 * and the line and polygon cases make a small square around the point. JSON output rejects
 * non-finite coordinates and writes into either a JSONObject or a JSONArray, while GML output
 * wraps the coordinates in label constants.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

public class Point implements AbstractGeometry {

    /**
     * Defaults to wkid -1 at the origin; the (x, y) constructor keeps wkid at -1.
     */
    int wkid = -1;
    double x = 0, y = 0;
    private static final String[] gmlLabels = {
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
                    key = 7;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Point() {
        wkid = -1;
        x = 0;
        y = 0;
    }

    public Point(int wkid) {
        this.wkid = wkid;
        this.x = 0;
        this.y = 0;
    }

    public Point(int wkid, double x, double y) {
        this.wkid = wkid;
        this.x = x;
        this.y = y;
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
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
    public boolean transform(int src, int dest, java.util.List<String> errors) {
        double pointArry[] = new double[2];
        pointArry[0] = x;
        pointArry[1] = y;
        // The source system is this point's wkid. x, y and wkid change only when project succeeds,
        // because the array is a local copy.
        if (com.esri.gw.tools.wfs.SRTransformations.project(pointArry, 1, wkid, dest, errors)) {
            x = pointArry[0];
            y = pointArry[1];
            setWkid(dest);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum fromEsriType) {
        switch (fromEsriType) {
            case esriGeometryPoint:
                return this;

            case esriGeometryMultipoint:
                com.esri.gw.tools.wfs.geom.Multipoint multipoint = new com.esri.gw.tools.wfs.geom.Multipoint(wkid);
                // The multipoint gets a new Point with the same values, so later edits to this
                // point do not reach it.
                multipoint.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, x, y));
                return multipoint;

            case esriGeometryPolyline:
                com.esri.gw.tools.wfs.geom.Polyline poly = new com.esri.gw.tools.wfs.geom.Polyline(wkid);
                com.esri.gw.tools.wfs.geom.Line line = new com.esri.gw.tools.wfs.geom.Line(wkid);
                // Builds a closed square 0.1 units wide centred on the point. For (10, 20) the
                // corners are (9.95, 19.95), (10.05, 19.95), (10.05, 20.05), (9.95, 20.05), and
                // then the first corner again.
                line.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y - 0.05)));
                line.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x + 0.05), (y - 0.05)));
                line.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x + 0.05), (y + 0.05)));
                line.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y + 0.05)));
                line.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y - 0.05)));
                poly.addLine(line);
                return poly;

            case esriGeometryPolygon:
                // Uses the same square as the polyline case, but returns a single Polygon where
                // Multipoint returns a MultiPolygon.
                com.esri.gw.tools.wfs.geom.Polygon polygon = new com.esri.gw.tools.wfs.geom.Polygon(wkid);
                com.esri.gw.tools.wfs.geom.Line ring = new com.esri.gw.tools.wfs.geom.Line(wkid);
                ring.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y - 0.05)));
                ring.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x + 0.05), (y - 0.05)));
                ring.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x + 0.05), (y + 0.05)));
                ring.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y + 0.05)));
                ring.addPoint(new com.esri.gw.tools.wfs.geom.Point(wkid, (x - 0.05), (y - 0.05)));
                polygon.addLine(ring);
                return polygon;
        }
        return null;
    }

    @Override
    public boolean print2Json(Object jsonObject, java.util.List<String> errors) {
        // The values are boxed so the Double NaN and infinity checks can be used.
        Double x1 = this.x;
        Double y1 = this.y;

        if (x1.isNaN() || x1.isInfinite() || y1.isNaN() || y1.isInfinite()) {
            // The message joins the class name, two label constants and both coordinates; nothing
            // is written into the target.
            errors.add(getClass().getName() + gmlLabels[0] + this.x + gmlLabels[1] + this.y);
            return false;
        }

        // A JSONObject gets two keyed entries. Any other target is cast to JSONArray and receives
        // x then y, which gives the [x, y] arrays that Multipoint collects.
        if (jsonObject instanceof JSONObject) {
            ((JSONObject) jsonObject).put("", x1);
            ((JSONObject) jsonObject).put("", y1);
        } else {
            ((JSONArray) jsonObject).put(x1);
            ((JSONArray) jsonObject).put(y1);
        }
        return true;
    }

    @Override
    public String getOGCFilterString(String inGeomField, String wfsVersion, List<String> errors) {
        String gfield = this.getFullExtent(errors).getOGCFilterString(inGeomField, wfsVersion, errors);
        return gfield;
    }

    @Override
    public String print2Gml() {
        // The result is label 4, then label 5, "x y", label 2, and finally label 3. Double
        // concatenation renders 1 as "1.0".
        String gml = "";
        gml += gmlLabels[4];
        gml += gmlLabels[5] + x + " " + y + gmlLabels[2];
        gml += gmlLabels[3];

        return (gml);
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryPoint;
    }

    @Override
    public Extent getFullExtent(java.util.List<String> errors) {
        // The extent has identical min and max corners, so it has zero size at the point.
        return new Extent(wkid, x, y, x, y);
    }

}
