package com.esri.arcgis.discovery.util;

/**
 * The administration API's name for the portal's zip helper (com.esri.arcgis.webgis.util.ZipUtil).
 */
public class ZipUtil {

	public static void unzip(String zipPath, String destDir) throws Exception {
		com.esri.arcgis.webgis.util.ZipUtil.unzip(zipPath, destDir);
	}
}
