package com.esri.arcgis.common.util;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The description of a certificate in a keystore (alias, subject, issuer, validity...), as JSON.
 */
public class Certificate {

	private final JSONObject json;

	private Certificate(JSONObject json) {
		this.json = json;
	}

	public static Certificate fromJson(JSONObject json) {
		return new Certificate(json);
	}

	public JSONObject toJSON() {
		return json;
	}
}
