/*
 * Describes one push-notification device registered to a user: its platform, endpoint and token,
 * plus an id, client id and title. toJson emits only the id, title, client id and platform. The
 * username, endpoint and token stay in the Java object and its serialized form.
 */
package com.esri.gw.data;

import com.esri.gw.push.PushNotificationAppPlatform;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;

public class GWUserDevice implements Serializable {	
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String clientId;
	/**
	 * This field is package-private, unlike the others, so classes in this package can read it
	 * directly.
	 */
	PushNotificationAppPlatform platform;
	private String platformDeviceEndpoint;
	private String deviceToken;	
	private String title;

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		json.put(jsonKeys[2], id);
		json.put(jsonKeys[1], title); 
		json.put(jsonKeys[3], clientId);
		// The platform must be set before toJson is called, because a null platform fails here
		// with a NullPointerException.
		json.put(jsonKeys[0], platform.toString());
		
		return json;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public PushNotificationAppPlatform getPlatform() {
		return this.platform;
	}

	public void setPlatform(PushNotificationAppPlatform platform) {
		this.platform = platform;
	}

	public String getPlatformDeviceEndpoint() {
		return platformDeviceEndpoint;
	}

	public void setPlatformDeviceEndpoint(String platformDeviceEndpoint) {
		this.platformDeviceEndpoint = platformDeviceEndpoint;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 62;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 54;
				break;
			}
			// Each character is XORed with a key picked by its index modulo 5, so running the
			// routine twice on a string gives back the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String[] jsonKeys = {
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};
}
