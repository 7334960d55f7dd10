package com.esri.arcgis.webgis;

/**
 * The two requests of the disaster recovery utility.
 */
public enum WebGISRequestType {
	EXPORT, IMPORT
}
