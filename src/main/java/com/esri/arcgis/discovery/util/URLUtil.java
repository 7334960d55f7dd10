package com.esri.arcgis.discovery.util;

import java.util.regex.Pattern;

public class URLUtil {

	private static final Pattern TOKEN_PARAM = Pattern.compile("([?&]token=)[^&#]*", Pattern.CASE_INSENSITIVE);

	/** The URL with the value of its token query parameter masked, for error messages. */
	public static String maskTokenFromQueryParam(String url) {
		if (url == null) {
			return null;
		}
		return TOKEN_PARAM.matcher(url).replaceAll("$1***");
	}
}
