package com.esri.gw.tools.rss;

/**
 * Geometry types of the features read from a feed; RssWriter writes one layer per type.
 */
public enum RssFeatureTypeEnum {
	esriGeometryPoint, esriGeometryPolyline, esriGeometryPolygon
}
