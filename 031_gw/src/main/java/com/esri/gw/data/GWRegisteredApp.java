package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * data object that is the basis of a registered app definition
 */
public class GWRegisteredApp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String itemId;
	private String clientId;
	private String clientSecret;
	private GWRegisteredAppType appType;
	private Set<String> redirectUris;
	private int sessionGeneration;
	private Date registered;
	private Date modified;
	private String apnsProdCert;
	private String apnsSandboxCert;
	private String gcmApiKey;
	private static final String[] strings;

	static {
		String[] encoded = new String[] {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
		};
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	/**
	 * xor-decodes an obfuscated string
	 * @param encoded as the obfuscated string
	 * @return the decoded string
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 62;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 18;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}
	
	/**
	 * default constructor
	 */
	public GWRegisteredApp() {
	}

	/**
	 * this is the registered app as a json object
	 * @return registered app as a json object
	 */
	public JSONObject toJson() {
		JSONObject aJSONObject = new JSONObject();
		aJSONObject.put(strings[9], itemId);
		aJSONObject.put(strings[1], clientId);
		aJSONObject.put(strings[6], clientSecret);
		aJSONObject.put(strings[3], appType == null? null: appType.getName());
		aJSONObject.put(strings[4], JSONUtil.toStringJsonArray(redirectUris));
		aJSONObject.put(strings[8], GWUtil.datemillis(registered));
		aJSONObject.put(strings[5], GWUtil.datemillis(modified));
		aJSONObject.put(strings[0], JSONUtil.jsonNullIfNull(apnsProdCert));
		aJSONObject.put(strings[2], JSONUtil.jsonNullIfNull(apnsSandboxCert));
		aJSONObject.put(strings[7], JSONUtil.jsonNullIfNull(gcmApiKey));
		return aJSONObject;
	}

	/**
	 * the item id
	 * @return item id
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * the item id
	 * @param itemId as the item id
	 * @return registered app
	 */
	public GWRegisteredApp setItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

	/**
	 * the client id
	 * @return client id
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * the client id
	 * @param clientId as the client id
	 * @return registered app
	 */
	public GWRegisteredApp setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	/**
	 * the client secret
	 * @return client secret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * the client secret
	 * @param clientSecret as the client secret
	 * @return registered app
	 */
	public GWRegisteredApp setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	/**
	 * the registered app type
	 * @return registered app type
	 */
	public GWRegisteredAppType getAppType() {
		return appType;
	}

	/**
	 * the registered app type
	 * @param appType as the registered app type
	 * @return registered app
	 */
	public GWRegisteredApp setAppType(GWRegisteredAppType appType) {
		this.appType = appType;
		return this;
	}

	/**
	 * the redirect uris
	 * @return redirect uris
	 */
	public Set<String> getRedirectUris() {
		return redirectUris;
	}

	/**
	 * the redirect uris
	 * @param redirectUris as the redirect uris
	 * @return registered app
	 */
	public GWRegisteredApp setRedirectUris(Set<String> redirectUris) {
		this.redirectUris = redirectUris;
		return this;
	}
	/**
	 * add another redirect uri to the set of redirect uris
	 * @param redirectUri as the redirect uri
	 * @return registered app
	 */
	public GWRegisteredApp addRedirectUri(String redirectUri) {
		if (redirectUris == null) {
			this.redirectUris = new LinkedHashSet<String>();
		}
		redirectUris.add(redirectUri);
		return this;
	}

	/**
	 * the session sign-out generation counter
	 * @return session sign-out generation counter
	 */
	public int getSessionGeneration() {
		return sessionGeneration;
	}

	/**
	 * the session sign-out generation counter
	 * @param sessionGeneration as the session sign-out generation counter
	 */
	public void setSessionGeneration(int sessionGeneration) {
		this.sessionGeneration = sessionGeneration;
	}

	/**
	 * when the client app was registered
	 * @return client app was registered
	 */
	public Date getRegistered() {
		return registered;
	}

	/**
	 * when the client app was registered
	 * @param registered as the client app was registered
	 * @return registered app
	 */
	public GWRegisteredApp setRegistered(Date registered) {
		this.registered = registered;
		return this;
	}

	/**
	 * when the client app was modified
	 * @return client app was modified
	 */
	public Date getModified() {
		return modified;
	}

	/**
	 * when the client app was modified
	 * @param modified as the client app was modified
	 * @return registered app
	 */
	public GWRegisteredApp setModified(Date modified) {
		this.modified = modified;
		return this;
	}

	/**
	 * the ios prod cert
	 * @return the ios prod cert
	 */
	public String getApnsProdCert() {
		return apnsProdCert;
	}

	/**
	 * the ios prod cert
	 * @param apnsProdCert the ios prod cert
	 */
	public void setApnsProdCert(String apnsProdCert) {
		this.apnsProdCert = apnsProdCert;
	}

	/**
	 * the ios sandbox cert
	 * @return the ios sandbox cert
	 */
	public String getApnsSandboxCert() {
		return apnsSandboxCert;
	}

	/**
	 * the ios sandbox cert
	 * @param apnsSandboxCert the ios sandbox cert
	 */
	public void setApnsSandboxCert(String apnsSandboxCert) {
		this.apnsSandboxCert = apnsSandboxCert;
	}

	/**
	 * the gcm api key
	 * @return the gcm api key
	 */
	public String getGcmApiKey() {
		return gcmApiKey;
	}

	/**
	 * the gcm api key
	 * @param gcmApiKey the gcm api key
	 */
	public void setGcmApiKey(String gcmApiKey) {
		this.gcmApiKey = gcmApiKey;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}


  private Set<String> privileges;

  public Set<String> getPrivileges() {
    return privileges;
  }
}
