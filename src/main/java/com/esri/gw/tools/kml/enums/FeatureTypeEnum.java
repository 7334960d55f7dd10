/*
 * Esri geometry types a feature may take, plus esriGeometryUnknown.
 */
package com.esri.gw.tools.kml.enums;

public enum FeatureTypeEnum {
    esriGeometryPoint, esriGeometryMultipoint, esriGeometryPolyline, esriGeometryPolygon, esriGeometryUnknown
}
