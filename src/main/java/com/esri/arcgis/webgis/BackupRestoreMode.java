package com.esri.arcgis.webgis;

/**
 * How a component is backed up or restored.
 */
public enum BackupRestoreMode {
	FULL, INCREMENTAL
}
