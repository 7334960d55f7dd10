/*
 * The server component of the WebGIS, adding nothing to the shared component behaviour but its
 * type.
 */
package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import org.json.JSONObject;

/**
 * A server of the WebGIS.
 */
public class Server extends WebGISComponent {

	public Server(JSONObject info) {
		super(ComponentType.SERVER, info);
	}
}
