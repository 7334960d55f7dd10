/*
 * Holds the state relayed through a social login: the OAuth relay state, the chosen provider, two
 * account-creation flags and an optional pre-filled username. toJson writes these into a JSON
 * object, and fromJson reads such a JSON string back into a new instance. Both use the same key
 * constants, so the two stay compatible. Flags that are false and an empty username are left out
 * when writing. fromJson turns any failure into an HTTP 400 error.
 */
package com.esri.gw.sociallogins;

import com.esri.gw.HttpException;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocialRelayState {

	/**
	 * These keys are shared by toJson and fromJson, so changing one breaks the reading of state
	 * that was already written with the old key.
	 */
	private static final String OAUTH_STATE_KEY = "";
	private static final String SOCIAL_LOGIN_PROVIDER_KEY = "";
	private static final String AUTO_ACCOUNT_CREATE_KEY = "";
	private static final String CREATE_NEW_SOCIAL_USER_KEY = "";
	private final static String PRE_POPULATED_USERNAME = "";

	private static final Log log = LogFactory.getLog(SocialRelayState.class);

	// Encoded texts, decoded once when the class is loaded
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode("")
	};

	String oauthRelayState;
	SocialLoginProviderName socialLoginProviderName;
	boolean autoAccountCreateForSocial;
	boolean createNewSocialUser;
	String prePopulatedUsername;

	/**
	 * Values are stored as given, with no checks; a null provider is accepted here but makes
	 * toJson fail when it calls toString on it.
	 */
	public SocialRelayState(String oauthRelayState,	SocialLoginProviderName socialLoginProviderName,	boolean autoAccountCreateForSocial,
			boolean createNewSocialUser, String prePopulatedUsername) {
		this.oauthRelayState = oauthRelayState;
		this.socialLoginProviderName = socialLoginProviderName;
		this.autoAccountCreateForSocial = autoAccountCreateForSocial;
		this.createNewSocialUser = createNewSocialUser;
		this.prePopulatedUsername = prePopulatedUsername;
	}

	// Reverses the character-wise XOR applied to the stored texts
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Only set flags and a non-empty username are written; with both flags false and no username,
	 * the object holds just the relay state and the provider name.
	 */
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		ret.put(OAUTH_STATE_KEY, oauthRelayState);
		ret.put(SOCIAL_LOGIN_PROVIDER_KEY, socialLoginProviderName.toString());
		if(autoAccountCreateForSocial)
			ret.put(AUTO_ACCOUNT_CREATE_KEY, autoAccountCreateForSocial);
		if(createNewSocialUser)
			ret.put(CREATE_NEW_SOCIAL_USER_KEY, createNewSocialUser);
		if(!GWUtil.isEmpty(prePopulatedUsername))
			ret.put(PRE_POPULATED_USERNAME, prePopulatedUsername);
		return ret;
	}

	/**
	 * Any exception, whether from parsing the string or from looking up the provider, is logged
	 * and rethrown as a 400 HttpException, so callers get a client error instead of a parse
	 * failure.
	 */
	public static SocialRelayState fromJson(String socialRelayStateJsonStr) {
		try {
			JSONObject json = new JSONObject(socialRelayStateJsonStr);
			String oauthRelayState = json.optString(OAUTH_STATE_KEY);
			String socialLoginProviderName = json.optString(SOCIAL_LOGIN_PROVIDER_KEY);
			boolean autoAccountCreateForSocial = json.optBoolean(AUTO_ACCOUNT_CREATE_KEY);
			boolean createNewSocialUser = json.optBoolean(CREATE_NEW_SOCIAL_USER_KEY);
			String prePopulatedUsername = json.optString(PRE_POPULATED_USERNAME);
			// The provider is stored in JSON as its string form and turned back into a
			// SocialLoginProviderName here.
			return new SocialRelayState(oauthRelayState, SocialLoginProviderName.getSocialLoginProviderName(socialLoginProviderName),
					autoAccountCreateForSocial, createNewSocialUser, prePopulatedUsername);
		} catch (Exception e) {
			log.error(STRINGS[1], e);
			throw new HttpException(400, STRINGS[0], Messages.getString(STRINGS[2]));
		}
	}

	public String getOAuthRelatState() {
		return oauthRelayState;
	}

	public SocialLoginProviderName getSocialLoginProviderName() {
		return socialLoginProviderName;
	}

	public boolean isAutoAccountCreateForSocial() {
		return autoAccountCreateForSocial;
	}

	public boolean isCreateNewSocialUser() {
		return createNewSocialUser;
	}

	/**
	 * This is the only setter, so createNewSocialUser is the only field that can change after
	 * construction; a JSON object built earlier by toJson keeps the old value.
	 */
	public void setCreateNewSocialUser(boolean createNewSocialUser) {
	    this.createNewSocialUser = createNewSocialUser;
    }

	public String getPrePopulatedUsername() {
		return prePopulatedUsername;
	}

}
