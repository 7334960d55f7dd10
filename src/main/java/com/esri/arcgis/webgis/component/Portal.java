package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import org.json.JSONObject;

/**
 * The portal of the WebGIS, with the settings of the store its backups go to.
 */
public class Portal extends WebGISComponent {

	/** Where the portal keeps its backups. */
	public enum PortalProvider {
		FileSystem, AmazonS3, AzureBlob
	}

	public Portal(JSONObject info) {
		super(ComponentType.PORTAL, info);
	}

	public PortalProvider getPortalProvider() {
		return PortalProvider.valueOf(toJSON().optString("provider", PortalProvider.FileSystem.name()));
	}

	public String getBackupBucket() {
		return toJSON().optString("backupBucket");
	}

	public String getPortalBackupS3Region() {
		return toJSON().optString("backupS3Region");
	}

	public String getPortalBlobUrl() {
		return toJSON().optString("blobUrl");
	}

	public JSONObject getPortalBlobConnectionJSON() {
		return toJSON().optJSONObject("blobConnection");
	}
}
