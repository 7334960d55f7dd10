package com.esri.arcgis.webgis.util;

import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * File, date and time helpers of the WebGIS backup and restore.
 */
public class WebGISUtil {

	private WebGISUtil() {
	}

	/**
	 * The backup file at path; when path is a folder, its newest file whose name ends with suffix.
	 */
	public static String getBackupFilePath(String path, String suffix) {
		File file = new File(path);
		if (file.isFile()) {
			return file.getPath();
		}
		File newest = null;
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(suffix)
					&& (newest == null || files[i].lastModified() > newest.lastModified())) {
				newest = files[i];
			}
		}
		if (newest == null) {
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(path));
		}
		return newest.getPath();
	}

	/**
	 * The message telling the time passed since startMillis, followed by detail.
	 */
	public static String getExecutionTime(long startMillis, Messages message, String detail) {
		long seconds = (System.currentTimeMillis() - startMillis) / 1000;
		String time = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return message.getMessage(time, detail);
	}

	public static String getlocalizedDate(Date date) {
		return DateFormat.getDateTimeInstance().format(date);
	}

	/** The date as a name that a file may carry. */
	public static String normalizeDate(Date date) {
		return new SimpleDateFormat("yyyyMMdd-HHmmss").format(date);
	}

	/**
	 * Writes the WebGIS configuration with its time stamp to the file named folder + ".json" in the
	 * folder backupFolder and returns that file's path.
	 */
	public static String storeWebGISConfig(String backupFolder, String folder, JSONObject config, long timestamp) {
		File file = new File(backupFolder, folder + ".json");
		try {
			config.put("timestamp", timestamp);
			FileUtils.writeStringToFile(file, config.toString(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(backupFolder), e);
		}
		return file.getPath();
	}
}
