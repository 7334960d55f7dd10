/*
 * Holds a list of child geometries and reduces them to one JSON geometry when written.
 * bestApproachGeometryType classifies every child with geometryFeatureType and picks a single
 * output type. toKmlJson then writes either the first child as it is or a merged Polyline built
 * from all line-like children. getExtent combines the extents of all children. The child list is
 * created lazily by addGeometry, so it may be null until something is added.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.tools.kml.node.PolygonNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiGeometry
extends GeometryNode {
    /**
     * Null until addGeometry or setGeometries is called; may hold null entries, which classify as
     * unknown.
     */
    private List<GeometryNode> geometries;

    public List<GeometryNode> getGeometries() {
        return this.geometries;
    }

    public void setGeometries(List<GeometryNode> geometries) {
        this.geometries = geometries;
    }

    public void addGeometry(GeometryNode geometry) {
        if (this.geometries == null) {
            this.geometries = new ArrayList<GeometryNode>();
        }
        this.geometries.add(geometry);
    }

    @Override
    public Extent getExtent(KmlService kmlService) {
        // With no children the result is a fresh, unfilled Extent rather than null.
        Extent extent = new Extent();
        if (this.geometries != null) {
            for (GeometryNode geometry : this.geometries) {
                extent.addExtent(geometry.getExtent(kmlService));
            }
        }
        return extent;
    }

    @Override
    public void toKmlJson(JSONWriter json, SRTransformations srTransformation) throws JSONException, IOException {
        // With no children list, nothing at all is written.
        if (this.geometries == null) {
            return;
        }
        FeatureTypeEnum featType = this.bestApproachGeometryType();
        // Unknown arises when every child is unknown, for example when all are nested
        // MultiGeometry objects or null entries; nothing is written then.
        if (featType == null || featType == FeatureTypeEnum.esriGeometryUnknown) {
            return;
        }
        switch (featType) {
            case esriGeometryPoint: {
                // All children are points here, but only the first one is written.
                PointNode point = (PointNode)this.geometries.get(0);
                point.toKmlJson(json, srTransformation);
                return;
            }
            case esriGeometryPolyline: {
                // Reached for mixed types, for line-only lists and for an empty list. Point
                // children and nested MultiGeometry children are dropped, and each Line, each line
                // of a Polyline and each polygon boundary becomes one path. Example: a point, a
                // Line and a polygon with one outer and two inner boundaries give a polyline with
                // four paths.
                Polyline polyline = new Polyline();
                for (GeometryNode geom : this.geometries) {
                    List<Line> lines;
                    if (geom instanceof PointNode) continue;
                    if (geom instanceof Line) {
                        polyline.addLine((Line)geom);
                    }
                    if (geom instanceof Polyline && (lines = ((Polyline)geom).getLines()) != null) {
                        for (int i = 0; i < lines.size(); ++i) {
                            polyline.addLine(lines.get(i));
                        }
                    }
                    if (!(geom instanceof PolygonNode)) continue;
                    PolygonNode polygon = (PolygonNode)geom;
                    Line line = polygon.getOuterBoundary();
                    if (line != null) {
                        polyline.addLine(line);
                    }
                    if ((lines = polygon.getInnerBoundaries()) == null) continue;
                    for (int i = 0; i < lines.size(); ++i) {
                        polyline.addLine(lines.get(i));
                    }
                }
                polyline.toKmlJson(json, srTransformation);
                return;
            }
            case esriGeometryPolygon: {
                // All children are polygons here, but only the first one is written.
                PolygonNode polygon = (PolygonNode)this.geometries.get(0);
                polygon.toKmlJson(json, srTransformation);
                return;
            }
        }
    }

    public FeatureTypeEnum bestApproachGeometryType() {
        // An empty list is treated as polyline, so toKmlJson writes a polyline with no paths.
        if (this.geometries == null || this.geometries.isEmpty()) {
            return FeatureTypeEnum.esriGeometryPolyline;
        }
        FeatureTypeEnum firstType = this.geometryFeatureType((GeometryNode)this.geometries.toArray()[0]);
        for (GeometryNode geometry : this.geometries) {
            FeatureTypeEnum curType = this.geometryFeatureType(geometry);
            // The first child whose type differs from the first child's type makes the result fall
            // back to polyline.
            if (curType == firstType) continue;
            return FeatureTypeEnum.esriGeometryPolyline;
        }
        return firstType;
    }

    public FeatureTypeEnum geometryFeatureType(GeometryNode geometry) {
        if (geometry == null) {
            return FeatureTypeEnum.esriGeometryUnknown;
        }
        if (geometry instanceof PointNode) {
            return FeatureTypeEnum.esriGeometryPoint;
        }
        // Line and Polyline both count as polyline, so a list mixing them still shares one output
        // type.
        if (geometry instanceof Line) {
            return FeatureTypeEnum.esriGeometryPolyline;
        }
        if (geometry instanceof Polyline) {
            return FeatureTypeEnum.esriGeometryPolyline;
        }
        if (geometry instanceof PolygonNode) {
            return FeatureTypeEnum.esriGeometryPolygon;
        }
        if (geometry instanceof MultiGeometry) {
            return FeatureTypeEnum.esriGeometryUnknown;
        }
        return FeatureTypeEnum.esriGeometryUnknown;
    }
}
