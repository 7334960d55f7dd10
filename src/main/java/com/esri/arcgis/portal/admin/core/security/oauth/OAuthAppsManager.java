package com.esri.arcgis.portal.admin.core.security.oauth;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OAuth apps registered with the portal, by the item id of their app.
 */
public class OAuthAppsManager {
    private final Map<String, String> appsByItemId = new ConcurrentHashMap<String, String>();


    /** The app registered for the item (and, when given, the client id), or null. */
    public AppsInfo queryAppsInfo(String appItemId, String clientId) {
        String json = appItemId == null ? null : appsByItemId.get(appItemId);
        if (json == null) {
            return null;
        }
        AppsInfo info = new AppsInfo(json);
        return clientId == null || clientId.equals(info.optString("client_id")) ? info : null;
    }
}
