/*
 * Holds an identity provider's name and authorize URL as a plain mutable bean and turns both into
 * a JSONObject under two keys that the static initializer computes once when the class loads.
 */
package com.esri.gw.saml;

import com.esri.gw.util.json.JSONObject;

/**
 * This class hold all the fields related to federation information
 *
 */
public class SAMLFederationInfo {
	String idpName = null;
	String idpAuthorizeUrl = null;
	private static final String idpNameKey;
	private static final String idpAuthorizeUrlKey;

	static {
		idpNameKey = decode("");
		idpAuthorizeUrlKey = decode("");
	}

	// Decodes an XOR-obfuscated string literal
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its index modulo 5, e.g. index 7
		// gives 7 % 5 = 2 and key 115, while index 5 wraps back to key 58; the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 58;
					break;
				case 1:
					k = 69;
					break;
				case 2:
					k = 115;
					break;
				case 3:
					k = 82;
					break;
				default:
					k = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}

	public SAMLFederationInfo() {
	}

	public SAMLFederationInfo(String idpName) {
		this.idpName = idpName;
	}

	public String getIdpName() {
		return this.idpName;
	}

	public void setIdpName(String idpName) {
		this.idpName = idpName;
	}

	/**
	 * Both fields are put under the precomputed keys as they are, so a field never set through a
	 * constructor or setter is passed in as null.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put(idpNameKey, this.idpName);
		obj.put(idpAuthorizeUrlKey, this.idpAuthorizeUrl);
		return obj;
	}

	public String getIdpAuthorizeUrl() {
		return this.idpAuthorizeUrl;
	}

	public void setIdpAuthorizeUrl(String idpAuthorizeUrl) {
		this.idpAuthorizeUrl = idpAuthorizeUrl;
	}
}
