/*
 * Base of the per-component backup and restore services: a subclass implements exportSite and
 * importSite, and the getters read the wrapped component's json on each call.
 */
package com.esri.arcgis.webgis.component.service.impl;

import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.WebGISComponent;

import org.json.JSONObject;

/**
 * Backs up (exportSite) and restores (importSite) one component of the WebGIS.
 */
public abstract class WebGISComponentDRService {

	/**
	 * Fixed at construction; every getter goes through it, so the getters need a non-null
	 * component.
	 */
	private final WebGISComponent component;

	protected WebGISComponentDRService(WebGISComponent component) {
		this.component = component;
	}

	public abstract JSONObject exportSite() throws Exception;

	public abstract JSONObject importSite() throws Exception;

	public String getAdminUrl() {
		return component.getAdminUrl();
	}

	public String getPublicUrl() {
		return component.getPublicUrl();
	}

	public String getProductName() {
		return component.getProductName();
	}

	public String getBackupLocation() {
		return component.getBackupLocation();
	}

	public BackupRestoreMode getBackupRestoreMode() {
		return component.getBackupRestoreMode();
	}
}
