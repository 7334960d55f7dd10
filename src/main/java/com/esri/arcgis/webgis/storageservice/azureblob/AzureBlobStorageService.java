/*
 * Backs up to and restores from one Azure blob container. putBackup stores the configuration in
 * the backup folder, zips the folder to a temporary file and uploads it under a date-and-mode
 * name; getBackup downloads the configured backupName blob and unzips it. Both return the time
 * taken and the location as JSON, and the temporary zip is removed whether or not the transfer
 * succeeds.
 */
package com.esri.arcgis.webgis.storageservice.azureblob;

import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.storageservice.ProviderType;
import com.esri.arcgis.webgis.storageservice.StorageService;
import com.esri.arcgis.webgis.util.WebGISUtil;
import com.esri.arcgis.webgis.util.ZipUtil;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * Keeps backups as blobs of one container of an Azure storage account, given in the connection json by
 * "connectionString" and "containerName"; "backupName" names the blob that getBackup restores.
 */
public class AzureBlobStorageService implements StorageService {

	private final CloudBlobContainer container;
	private final String backupName;

	public AzureBlobStorageService(JSONObject connectionInfo) {
		// Any error here, such as a missing key or a connection string that does not parse, is
		// reported with the connectionString setting message, with the cause attached.
		try {
			container = CloudStorageAccount.parse(connectionInfo.getString("connectionString"))
					.createCloudBlobClient().getContainerReference(connectionInfo.getString("containerName"));
			// An absent key gives the empty string; only getBackup reads this value.
			backupName = connectionInfo.optString("backupName");
		} catch (Exception e) {
			throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY.getMessage("connectionString"), e);
		}
	}

	public void put(String key, File sourceFile) {
		try {
			container.getBlockBlobReference(key).uploadFromFile(sourceFile.getPath());
		} catch (Exception e) {
			throw new WebGISException(key, e);
		}
	}

	public InputStream getAsInputStream(String key) {
		try {
			// The caller owns the returned stream and has to close it.
			return container.getBlockBlobReference(key).openInputStream();
		} catch (Exception e) {
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(key), e);
		}
	}

	/** Downloads the blob backupName into destination and unzips it there. */
	public JSONObject getBackup(String destination, BackupRestoreMode backupRestoreMode) throws Exception {
		long ts0 = System.currentTimeMillis();
		File zip = File.createTempFile("webgis", ".zip");
		try {
			container.getBlockBlobReference(backupName).downloadToFile(zip.getPath());
			ZipUtil.unzip(zip.getPath(), destination);
		} finally {
			// Runs even when the download or the unzip fails, so no temporary zip is left behind.
			zip.delete();
		}
		JSONObject result = new JSONObject();
		result.put("timeTaken", WebGISUtil.getExecutionTime(ts0, Messages.UNZIP_TIME_TAKEN, ""));
		result.put("location", destination);
		return result;
	}

	/** Zips the backup folder with the configuration and uploads it as the blob named for its date and mode. */
	public JSONObject putBackup(String backupFolder, JSONObject configObject, BackupRestoreMode backupRestoreMode) throws Exception {
		long ts0 = System.currentTimeMillis();
		// ts0 sets both the blob name and the start of the timing. The name ends with FULL or
		// INCREMENTAL, and a null mode throws here before anything is written.
		String name = WebGISUtil.normalizeDate(new Date(ts0)) + backupRestoreMode.name();
		// Runs before zipping, so whatever it stores in backupFolder goes into the archive.
		WebGISUtil.storeWebGISConfig(backupFolder, name, configObject, ts0);
		File zip = File.createTempFile("webgis", ".zip");
		try {
			ZipUtil.zip(backupFolder, zip.getPath());
			put(name, zip);
		} finally {
			zip.delete();
		}
		JSONObject result = new JSONObject();
		result.put("timeTaken", WebGISUtil.getExecutionTime(ts0, Messages.ZIP_TIME_TAKEN, ""));
		result.put("location", container.getBlockBlobReference(name).getUri().toString());
		result.put("provider", ProviderType.AzureBlob.getValue());
		return result;
	}

	public boolean canPut() {
		try {
			// Creates the container when it is absent, so this check can change the account; any
			// failure becomes the no-write-permission message naming the container.
			container.createIfNotExists();
			return true;
		} catch (Exception e) {
			throw new WebGISException(Messages.FILESYSTEM_NO_WRITE_PERMISSION.getMessage(container.getName()), e);
		}
	}
}
