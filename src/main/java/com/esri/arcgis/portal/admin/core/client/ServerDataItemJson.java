package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A data item registered with a GIS server: its type, provider and info.
 */
public class ServerDataItemJson extends JSONObject {

    public enum ItemType {
        egdb, folder, cloudStore, rasterStore, nosql, objectStore
    }

    public enum DataItemStoreTypes {
        spatioTemporal
    }

    /** The info part of a data item. */
    public static class Info extends JSONObject {
        public Info(String json) {
            super(json);
        }

        public String getDsFeature() {
            return optString("dsFeature", null);
        }
    }

    public ServerDataItemJson(String json) {
        super(json);
    }

    public String getType() {
        return optString("type", null);
    }

    public String getProvider() {
        return optString("provider", null);
    }

    public Info getInfo() {
        JSONObject info = optJSONObject("info");
        return new Info(info == null ? "{}" : info.toString());
    }
}
