package com.esri.arcgis.discovery.helpers;

/**
 * The zip side of {@link UnzipHelper}: the count of unzip helpers made while the JSON counter
 * ({@code JSONObject.counter}) is set.
 */
public class ZipHelper {
	public static int counter;
}
