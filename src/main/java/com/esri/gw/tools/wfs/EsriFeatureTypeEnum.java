package com.esri.gw.tools.wfs;

/**
 * Geometry types of the features a WFS layer serves, named as the feature
 * service names them.
 */
public enum EsriFeatureTypeEnum {
    esriGeometryPoint, esriGeometryMultipoint, esriGeometryPolyline, esriGeometryPolygon, esriMutliGeometry, esriGeometryUnknown;

    public static boolean exitEarly;
}
