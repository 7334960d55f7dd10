/*
 * Backs up to and restores from one S3 bucket. putBackup stores the configuration in the backup
 * folder, zips the folder to a temporary file and uploads it under a date-and-mode key; getBackup
 * downloads the configured backupName object to a temporary file and unzips it into the
 * destination. The results carry the time taken and the location.
 */
package com.esri.arcgis.webgis.storageservice.s3;

import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.storageservice.ProviderType;
import com.esri.arcgis.webgis.storageservice.StorageService;
import com.esri.arcgis.webgis.util.WebGISUtil;
import com.esri.arcgis.webgis.util.ZipUtil;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * Keeps backups as objects of one Amazon S3 bucket, given in the connection json by "bucketName" and
 * "region" (credentials from the default AWS chain); "backupName" names the object that getBackup restores.
 */
public class S3StorageService implements StorageService {

	private final AmazonS3 s3;
	private final String bucket;
	private final String backupName;

	public S3StorageService(JSONObject connectionInfo) {
		try {
			// A missing region or bucketName key, or a client build failure, ends in one message
			// naming both settings.
			s3 = AmazonS3ClientBuilder.standard().withRegion(connectionInfo.getString("region")).build();
			bucket = connectionInfo.getString("bucketName");
			backupName = connectionInfo.optString("backupName");
		} catch (Exception e) {
			throw new WebGISException(Messages.PORTAL_BACKUP_S3_SETTING_EMPTY.getMessage("bucketName, region"), e);
		}
	}

	public void put(String key, File sourceFile) {
		try {
			s3.putObject(bucket, key, sourceFile);
		} catch (Exception e) {
			// Upload errors are rethrown with the key as the message and the cause attached.
			throw new WebGISException(key, e);
		}
	}

	public InputStream getAsInputStream(String key) {
		try {
			// The returned content stream holds an open HTTP connection until the caller closes
			// it.
			return s3.getObject(bucket, key).getObjectContent();
		} catch (Exception e) {
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(key), e);
		}
	}

	/** Downloads the object backupName into destination and unzips it there. */
	public JSONObject getBackup(String destination, BackupRestoreMode backupRestoreMode) throws Exception {
		long ts0 = System.currentTimeMillis();
		File zip = File.createTempFile("webgis", ".zip");
		try {
			// This overload writes the object straight into the temporary file.
			s3.getObject(new GetObjectRequest(bucket, backupName), zip);
			ZipUtil.unzip(zip.getPath(), destination);
		} finally {
			zip.delete();
		}
		JSONObject result = new JSONObject();
		result.put("timeTaken", WebGISUtil.getExecutionTime(ts0, Messages.UNZIP_TIME_TAKEN, ""));
		result.put("location", destination);
		return result;
	}

	/** Zips the backup folder with the configuration and uploads it as the object named for its date and mode. */
	public JSONObject putBackup(String backupFolder, JSONObject configObject, BackupRestoreMode backupRestoreMode) throws Exception {
		long ts0 = System.currentTimeMillis();
		// The key ends with the mode name, FULL or INCREMENTAL; a null mode throws before anything
		// is written.
		String name = WebGISUtil.normalizeDate(new Date(ts0)) + backupRestoreMode.name();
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
		// The location is the object's URL, built from the bucket and the key.
		result.put("location", s3.getUrl(bucket, name).toString());
		result.put("provider", ProviderType.AmazonS3.getValue());
		return result;
	}

	public boolean canPut() {
		// Only checks that the bucket exists; the bucket is never created here, and a missing one
		// raises the no-write-permission message naming the bucket.
		if (s3.doesBucketExistV2(bucket)) {
			return true;
		}
		throw new WebGISException(Messages.FILESYSTEM_NO_WRITE_PERMISSION.getMessage(bucket));
	}
}
