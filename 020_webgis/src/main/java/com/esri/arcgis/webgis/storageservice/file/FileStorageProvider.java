package com.esri.arcgis.webgis.storageservice.file;

import com.esri.arcgis.webgis.storageservice.StorageProvider;
import com.esri.arcgis.webgis.storageservice.StorageService;

import org.json.JSONObject;

public class FileStorageProvider implements StorageProvider {

	public StorageService connect(JSONObject connectionInfo) {
		return new FileStorageService(connectionInfo);
	}
}
