package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A GIS server's answer, as JSON.
 */
public class ServerRestInfoJson extends JSONObject {

    public ServerRestInfoJson(String json) {
        super(json);
    }
}
