package com.esri.arcgis.webgis;

/**
 * The two WebGIS configurations compared on restore: the live one and the one in the backup.
 */
public enum WebGISConfigType {
	CURRENT("current"), INCOMING("incoming");

	private final String name;

	WebGISConfigType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
