package com.esri.arcgis.portal.admin.core.security.oauth;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A registered OAuth app's record (client id, redirect URIs and the like).
 */
public class AppsInfo extends JSONObject {

    public AppsInfo(String json) {
        super(json);
    }
}
