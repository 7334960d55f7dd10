package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * How to reach the config store: its JDBC connection string, driver, user name and password.
 */
public class ConfigStoreConnection extends JSONObject {

    public ConfigStoreConnection() {
        super();
    }

    public ConfigStoreConnection(String json) {
        super(json);
    }
}
