/*
 * Contract for a backup store: single files by key, and whole backups either zipped and uploaded
 * or fetched and unpacked into a folder.
 */
package com.esri.arcgis.webgis.storageservice;

import com.esri.arcgis.webgis.BackupRestoreMode;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * A connection to the storage that backups are kept in (StorageManager.getConnection).
 */
public interface StorageService {

	void put(String key, File sourceFile);

	InputStream getAsInputStream(String key);

	JSONObject getBackup(String destination, BackupRestoreMode backupRestoreMode) throws Exception;

	JSONObject putBackup(String backupFolder, JSONObject configObject, BackupRestoreMode backupRestoreMode) throws Exception;

	/**
	 * Both implementations in this code either return true or throw a WebGISException, never
	 * false.
	 */
	boolean canPut();
}
