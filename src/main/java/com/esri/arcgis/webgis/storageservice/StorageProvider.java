package com.esri.arcgis.webgis.storageservice;

import org.json.JSONObject;

/**
 * Opens storage services of one provider type (registered with StorageManager).
 */
public interface StorageProvider {

	StorageService connect(JSONObject connectionInfo);
}
