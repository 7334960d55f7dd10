package com.esri.arcgis.webgis;

/**
 * The components of a WebGIS, with their display name and the name of their array in the WebGIS json.
 */
public enum ComponentType {
	PORTAL("Portal", "portal"), SERVER("Server", "servers"), DATASTORE("Data Store", "datastores");

	private final String name;
	private final String jsonName;

	ComponentType(String name, String jsonName) {
		this.name = name;
		this.jsonName = jsonName;
	}

	public String getName() {
		return name;
	}

	public String getJSONName() {
		return jsonName;
	}
}
