package com.esri.arcgis.portal.util;

import com.esri.gw.util.GWUtil;

/**
 * The administration API's name for the portal's key generator (GWUtil.generateRandomAESKey).
 */
public class KeyGen {

	/** A random 128 bit AES key, base64 encoded (also used as a generated password). */
	public static String generateRandomAESKey() {
		return GWUtil.generateRandomAESKey();
	}
}
