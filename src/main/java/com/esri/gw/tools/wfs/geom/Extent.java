/*
 * Holds an axis-aligned bounding box in one spatial reference, given by wkid. It can be grown with
 * addExtent, reprojected with transform, or turned into a point, a polygon, JSON, GML or an OGC
 * BBOX filter. A wkid of -1 marks an unknown reference: addExtent then skips projection and takes
 * on the other extent's wkid. Coordinates are meaningful only when empty is false.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

/**
 * A bounding box; empty until a first extent is added.
 */
public class Extent implements AbstractGeometry {

    int wkid;
    double xmin, ymin, xmax, ymax;
    /**
     * True only after the wkid-only constructor, until addExtent first succeeds. The five-value
     * constructor leaves it at the Java default of false.
     */
    boolean empty;

    public Extent(int wkid) {
        this.wkid = wkid;
        this.empty = true;
    }

    /**
     * Corners are sorted, so passing x 10 and 2 and y 5 and 8 gives xmin 2, xmax 10, ymin 5, ymax
     * 8.
     */
    public Extent(int wkid, double xmin, double ymin, double xmax, double ymax) {
        this.wkid = wkid;
        this.xmin = Math.min(xmin, xmax);
        this.ymin = Math.min(ymin, ymax);
        this.xmax = Math.max(xmin, xmax);
        this.ymax = Math.max(ymin, ymax);
    }

    public double getXmin() {
        return xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * grows this extent to hold the other one, projected to this extent's
     * spatial reference when they differ
     */
    public boolean addExtent(Extent other, List<String> errorMessages) {
        // A null or empty extent adds nothing but still counts as success.
        if (other == null || other.empty) {
            return true;
        }
        double[] c = { other.xmin, other.ymin, other.xmax, other.ymax };
        // Projection runs only when both wkids are known and differ. The corners are projected in
        // a local copy, so a failed projection returns false and leaves this extent unchanged.
        if (wkid != -1 && other.wkid != -1 && other.wkid != wkid
                && !com.esri.gw.tools.wfs.SRTransformations.project(c, 2, other.wkid, wkid, errorMessages)) {
            return false;
        }
        if (empty) {
            xmin = c[0];
            ymin = c[1];
            xmax = c[2];
            ymax = c[3];
            empty = false;
        } else {
            // Union of the boxes: (0,0,10,10) plus (5,-2,12,8) gives (0,-2,12,10).
            xmin = Math.min(xmin, c[0]);
            ymin = Math.min(ymin, c[1]);
            xmax = Math.max(xmax, c[2]);
            ymax = Math.max(ymax, c[3]);
        }
        // An unknown reference takes on the other extent's wkid after the first merge.
        if (wkid == -1) {
            wkid = other.wkid;
        }
        return true;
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
        double[] c = { xmin, ymin, xmax, ymax };
        // An empty extent skips projection but still has its wkid set to the target.
        if (!empty && !com.esri.gw.tools.wfs.SRTransformations.project(c, 2, sourceWKID, targetWKID, errorMessages)) {
            return false;
        }
        xmin = c[0];
        ymin = c[1];
        xmax = c[2];
        ymax = c[3];
        setWkid(targetWKID);
        return true;
    }

    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum target) {
        if (target == EsriFeatureTypeEnum.esriGeometryPoint) {
            // The point is the box centre: (0,0,10,4) gives (5,2).
            return new Point(wkid, (xmin + xmax) / 2, (ymin + ymax) / 2);
        }
        // Builds a closed ring of five points that starts and ends at the lower-left corner. Line
        // then converts the ring to the requested type.
        Line ring = new Line(wkid);
        ring.addPoint(new Point(wkid, xmin, ymin));
        ring.addPoint(new Point(wkid, xmin, ymax));
        ring.addPoint(new Point(wkid, xmax, ymax));
        ring.addPoint(new Point(wkid, xmax, ymin));
        ring.addPoint(new Point(wkid, xmin, ymin));
        return ring.convertGeometryTypeTo(target);
    }

    @Override
    public boolean print2Json(Object jsonContainer, List<String> errorMessages) {
        if (empty) {
            errorMessages.add(getClass().getName() + ": empty extent");
            return false;
        }
        // The container must be a JSONObject, or the cast throws ClassCastException.
        JSONObject json = (JSONObject) jsonContainer;
        json.put("xmin", xmin);
        json.put("ymin", ymin);
        json.put("xmax", xmax);
        json.put("ymax", ymax);
        return true;
    }

    /**
     * a BBOX filter on the given geometry field (gml:Box before WFS 1.1.0,
     * gml:Envelope from it)
     */
    @Override
    public String getOGCFilterString(String filterField, String wfsVersion, List<String> errorMessages) {
        String srs = wkid > 0 ? " srsName=\"EPSG:" + wkid + "\"" : "";
        String box;
        // A plain string comparison, so "1.0.0" picks gml:Box. A null version falls through to the
        // Envelope form.
        if (wfsVersion != null && wfsVersion.compareTo("1.1.0") < 0) {
            box = "<gml:Box" + srs + "><gml:coordinates>" + xmin + "," + ymin + " " + xmax + "," + ymax
                    + "</gml:coordinates></gml:Box>";
        } else {
            box = print2Gml();
        }
        return "<ogc:BBOX><ogc:PropertyName>" + filterField + "</ogc:PropertyName>" + box + "</ogc:BBOX>";
    }

    @Override
    public String print2Gml() {
        // The srsName attribute is written only for a positive wkid, so -1 or 0 leaves it out.
        String srs = wkid > 0 ? " srsName=\"EPSG:" + wkid + "\"" : "";
        return "<gml:Envelope" + srs + "><gml:lowerCorner>" + xmin + " " + ymin + "</gml:lowerCorner><gml:upperCorner>" + xmax
                + " " + ymax + "</gml:upperCorner></gml:Envelope>";
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryPolygon;
    }

    @Override
    public Extent getFullExtent(List<String> errorMessages) {
        // Returns this extent itself, not a copy.
        return this;
    }
}
