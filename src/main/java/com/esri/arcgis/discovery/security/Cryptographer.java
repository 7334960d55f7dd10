package com.esri.arcgis.discovery.security;

/**
 * The discovery name for the portal's string cryptographer (com.esri.arcgis.portal.util.Cryptographer).
 */
public class Cryptographer extends com.esri.arcgis.portal.util.Cryptographer {

	public Cryptographer() throws SecurityException {
		super();
	}
}
