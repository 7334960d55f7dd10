/*
 * Storage provider for Amazon S3; each connect call builds a new S3StorageService from the
 * connection json.
 */
package com.esri.arcgis.webgis.storageservice.s3;

import com.esri.arcgis.webgis.storageservice.StorageProvider;
import com.esri.arcgis.webgis.storageservice.StorageService;

import org.json.JSONObject;

public class S3StorageProvider implements StorageProvider {

	public StorageService connect(JSONObject connectionInfo) {
		return new S3StorageService(connectionInfo);
	}
}
