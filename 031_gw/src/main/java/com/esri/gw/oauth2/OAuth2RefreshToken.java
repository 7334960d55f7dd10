/*
 * Holds the access token a refresh token was issued for, together with the refresh token's own
 * expiry in milliseconds, and turns the pair into and out of an encrypted string. encrypt writes a
 * JSON object with a random nonce, the token type, the separately encrypted access token and the
 * expiry. decrypt reverses this, checks the token type, and restores the stored expiry. Any
 * failure in either direction is wrapped in an OAuth2Exception.
 */
package com.esri.gw.oauth2;

import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.AccessToken;
import com.esri.gw.util.json.JSONObject;

import java.util.Random;

public class OAuth2RefreshToken {
	
	private static final String nonceField = "";
	private static final String accessTokenField = "";
	private static final String expiresField = "";
	private static final Random random;
	private AccessToken originalAccessToken;
	private long expires;
	// Error messages, stored XOR-encoded
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "" };
		int[] key = {70, 17, 39, 118, 126};
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			STRINGS[i] = new String(chars).intern();
		}
		random = new Random();
	}

	public OAuth2RefreshToken(AccessToken originalAccessToken) {
		this.originalAccessToken = originalAccessToken;
		// The default lifetime is 20160 minutes, which is 14 days from construction.
		setExpiresInMinutes(20160);
	}
	
	public long getExpires() {
		return expires;
	}
	
	public void setExpires(long expires) {
		this.expires = expires;
	}
	
	public void setExpiresInMinutes(int expiresInMinutes) {
		// The 60L factor forces long arithmetic; 20160 minutes becomes 1,209,600,000 ms added to
		// now.
		this.expires = System.currentTimeMillis() + expiresInMinutes*60L*1000;
	}
	
	public AccessToken getOriginalAccessToken() {
		return originalAccessToken;
	}
	
	public String encrypt(AESCryptographer crypto) {
		try {
			JSONObject json = new JSONObject();
			// A hex nonce from 0 to fffe makes the plaintext of two encryptions of the same token
			// differ.
			json.put(nonceField, Integer.toHexString(random.nextInt(65535)));
			json.put(OAuth2Param.TOKEN_TYPE_FIELD, "");
			json.put(accessTokenField, originalAccessToken.encrypt(crypto));
			json.put(expiresField, expires);
			return crypto.encrypt(json.toString());
		}
		catch (Exception e) {
			throw new OAuth2Exception(STRINGS[0], e);
		}
	}
	
	public static OAuth2RefreshToken decrypt(String refreshToken, AESCryptographer crypto) {
		try {
			String str = crypto.decrypt(refreshToken);
			JSONObject json = new JSONObject(str);
			// A wrong token type ends in the catch below, like any other failure.
			OAuth2Util.validateTokenType(json.getString(OAuth2Param.TOKEN_TYPE_FIELD), "", STRINGS[1]);
			AccessToken originalAccessToken = AccessToken.decrypt(json.getString(accessTokenField), crypto);		
			long expires = json.getLong(expiresField);
			OAuth2RefreshToken rt = new OAuth2RefreshToken(originalAccessToken);
			// Assigning directly replaces the constructor's default with the stored value, keeping
			// -1 as no expiry.
			rt.expires = expires;
			return rt;
		}
		catch (Exception e) {
			throw new OAuth2Exception(STRINGS[2], e);
		}
	}
}
