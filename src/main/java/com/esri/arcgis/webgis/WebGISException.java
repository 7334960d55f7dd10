package com.esri.arcgis.webgis;

/**
 * Unchecked error of the WebGIS backup and restore utilities.
 */
public class WebGISException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WebGISException(String message) {
		super(message);
	}

	public WebGISException(String message, Throwable cause) {
		super(message, cause);
	}
}
