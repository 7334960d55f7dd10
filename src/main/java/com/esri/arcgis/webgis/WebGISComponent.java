package com.esri.arcgis.webgis;

import com.esri.arcgis.webgis.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A component of a WebGIS (portal, server or data store), described by its json in the WebGIS configuration.
 */
public abstract class WebGISComponent {

	private final ComponentType componentType;
	private final JSONObject info;

	protected WebGISComponent(ComponentType componentType, JSONObject info) {
		this.componentType = componentType;
		this.info = info;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	public String getAdminUrl() {
		return info.optString("adminUrl");
	}

	public String getPublicUrl() {
		return info.optString("url");
	}

	public String getMappingUrl() {
		return info.optString("mappingUrl", getPublicUrl());
	}

	public String getProductName() {
		return info.optString("productName", componentType.getName());
	}

	public String getBackupLocation() {
		return info.optString("backupLocation");
	}

	public BackupRestoreMode getBackupRestoreMode() {
		String mode = info.optString("backupRestoreMode");
		return mode.isEmpty() ? null : BackupRestoreMode.valueOf(mode);
	}

	public JSONObject toJSON() {
		return info;
	}

	/**
	 * Asks the generateToken operation under the given url for a token with the component's
	 * administrator credentials; null when none is given.
	 */
	public String generateToken(String url) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("username", info.optString("username"));
		parameters.put("password", info.optString("password"));
		parameters.put("client", "referer");
		parameters.put("referer", url);
		parameters.put("f", "json");
		JSONObject response = HttpUtil.httpPost(url + "/generateToken", parameters, new HashMap<String, String>());
		return response == null ? null : response.optString("token", null);
	}
}
