/*
 * Holds one push notification app's registration: its ids, platform, principal, credential and
 * platform application endpoint. toJson writes five of these fields under keys from the static
 * dataKeys table, which decode fills at class initialization, and toString returns that JSON as
 * text.
 */
package com.esri.gw.data;

import com.esri.gw.push.PushNotificationAppPlatform;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;

public class GWPushNotificationApp implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private String appId;
	private String clientId;
	private PushNotificationAppPlatform platform;
	private String principal;
	private String credential;
	/**
	 * Not written by toJson, so the endpoint appears in neither the JSON nor the toString output.
	 */
	private String platformApplicationEndpoint;
	
	private static final String[] dataKeys;
	
	static
	{
		dataKeys = new String[5];
		dataKeys[0] = decode("");
		dataKeys[1] = decode("");
		dataKeys[2] = decode("");
		dataKeys[3] = decode("");
		dataKeys[4] = decode("");
	}

	// XORs each character with a repeating five-value mask and interns the result
	private static String decode(String value)
	{
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 83;
					break;
				default:
					mask = 7;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		json.put(dataKeys[4], this.appId);
		json.put(dataKeys[1], this.clientId);
		// Calls toString on platform, so platform must be set before serializing.
		json.put(dataKeys[2], this.platform.toString());
		json.put(dataKeys[0], this.principal);
		// The credential is included in the JSON, and therefore also in the text that toString
		// returns.
		json.put(dataKeys[3], this.credential);
		return json;
	}
	
	public String getId() {
		return appId;
	}

	public void setId(String appId) {
		this.appId = appId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public PushNotificationAppPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(PushNotificationAppPlatform platform) {
		this.platform = platform;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getPlatformApplicationEndpoint() {
		return platformApplicationEndpoint;
	}

	public void setPlaformApplicationEndpoint(String platformApplicationEndpoint) {
		this.platformApplicationEndpoint = platformApplicationEndpoint;
	}
	
	/**
	 * Builds a new JSONObject on every call, so the text always reflects the current field values.
	 */
	@Override
	public String toString()
	{
		return toJson().toString();
	}
}
