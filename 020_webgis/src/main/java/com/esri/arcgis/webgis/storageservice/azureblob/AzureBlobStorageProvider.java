package com.esri.arcgis.webgis.storageservice.azureblob;

import com.esri.arcgis.webgis.storageservice.StorageProvider;
import com.esri.arcgis.webgis.storageservice.StorageService;

import org.json.JSONObject;

public class AzureBlobStorageProvider implements StorageProvider {

    public StorageService connect(JSONObject connectionInfo) {
        return new AzureBlobStorageService(connectionInfo);
    }
}
