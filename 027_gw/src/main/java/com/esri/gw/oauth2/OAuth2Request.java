/*
 * Holds the fields of one OAuth2 request in mutable properties with plain getters and setters, and
 * checks that chosen string fields are present. A caller passes names to requireParams, which
 * walks each name through requireParam; there each of ten fields is paired with an entry of the
 * static paramNames table, and requireNotSet throws an OAuth2Exception when the name matches that
 * entry and the field is null. The static initializer fills paramNames when the class loads,
 * before any instance can call isTokenResponseType or the require methods.
 */
package com.esri.gw.oauth2;

import java.util.Date;

/**
 * a class to hold an oauth2 request 
 */
public class OAuth2Request {
	public static boolean flipped;
	
	/**
	 * Of the fields below, only the ten strings from clientId to grantType are checked by
	 * requireParam; every other field, and every boolean, is never validated there.
	 */
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private String refreshToken;
	private String referer;
	private String responseType;
	private String redirectUri;
	private String code;
	private String scope;
	private String state;
	private String grantType;
	private boolean forceLogin;
	private boolean enableMfa;
	private String mfaSecretKey;
	private String username;
	private String display;
	private String parent;
	/**
	 * Holds 0 until setExpiration is called, so on its own it cannot tell an unset expiration from
	 * an explicit 0; expirationSet makes that distinction.
	 */
	private int expiration;
	private boolean expirationSet = false;
	private boolean persist = false;
	private String locale;
	private String join;
	private boolean hideCancel = false;
	private boolean hideLinks = false;
	/**
	 * Unlike the other boolean flags here, this one starts as true, so social logins count as
	 * shown unless a caller turns them off.
	 */
	private boolean showSocialLogins = true;	
	private boolean resetPassword;
	private String deviceId;
	private boolean registerDevice;
	private String sessionName;
	private Date disconnectedUntil; 
	private String style;
	private boolean socialLogin;
	private String socialLoginProviderName;
	private String socialUserId;
	private String socialUserEmail;
	private String socialUserFullname;
	private String socialUserFirstName;
	private String socialUserLastName;
	private String socialUserAccountId;
	private boolean autoAccountCreateForSocial;
	private boolean hideEnterpriseLogins;
	private String socialProviders;
	private boolean linkUserRequest = false;
	private String prePopulatedUsername;
	private String activationCode;
	private String tokenId;

	/**
	 * Filled once by the static initializer with twelve entries. Entry 0 is the suffix of the
	 * error message, entry 1 is the value that marks a token response type, and entries 2 to 11
	 * are the names that requireParam compares with each argument.
	 */
	private static final String[] paramNames;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * Compares in the order table entry, then field, so a null responseType gives false rather
	 * than a NullPointerException.
	 */
	public boolean isTokenResponseType() {
		return paramNames[1].equals(responseType);
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isRegisterDevice() {
		return registerDevice;
	}

	public void setRegisterDevice(boolean registerDevice) {
		this.registerDevice = registerDevice;
	}

	/**
	 * A null or empty argument list returns at once and checks nothing. Otherwise names are
	 * checked in the order given, and the first missing one throws, so later names are not
	 * checked.
	 */
	public void requireParams(String... requiredParams) {
		if (requiredParams == null || requiredParams.length < 1) {
			return;
		}
		for (String param : requiredParams) {
			requireParam(param);
		}
	}

	public int getExpiration() {
		return expiration;
	}

	/**
	 * Setting the value also raises expirationSet for good: setExpiration(0) leaves getExpiration
	 * at 0 but makes isExpirationSet true, and no method here lowers the flag again.
	 */
	public void setExpiration(int expiration) {
		this.expiration = expiration;
		this.expirationSet = true;
	}

	/**
	 * Lets a caller tell an expiration that was really supplied from the default 0 of an int
	 * field.
	 */
	public boolean isExpirationSet() {
		return expirationSet;
	}

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getJoin() {
		return join;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public boolean isHideCancel() {
		return hideCancel;
	}

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
	}

	public boolean isHideLinks() {
		return hideLinks;
	}

	public void setHideLinks(boolean hideLinks) {
		this.hideLinks = hideLinks;
	}

	public boolean isShowSocialLogins() {
		return showSocialLogins;
	}

	public void setShowSocialLogins(boolean showSocialLogins) {
		this.showSocialLogins = showSocialLogins;
	}

	public boolean isForceLogin() {
		return forceLogin;
	}

	public void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

	public boolean isResetPassword() {
		return resetPassword;
	}

	public void setResetPassword(boolean resetPassword) {
		this.resetPassword = resetPassword;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public Date getDisconnectedUntil() {
		return disconnectedUntil;
	}

	public void setDisconnectedUntil(Date disconnectedUntil) {
		this.disconnectedUntil = disconnectedUntil;
	}

	public boolean isEnableMfa() {
		return this.enableMfa;
	}

	public void setEnableMfa(boolean enableMfa) {
		this.enableMfa = enableMfa;
	}

	public String getMfaSecretKey() {
		return this.mfaSecretKey;
	}

	public void setMfaSecretKey(String mfaSecretKey) {
		this.mfaSecretKey = mfaSecretKey;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isSocialLogin() {
		return this.socialLogin;
	}

	public void setSocialLogin(boolean socialLogin) {
		this.socialLogin = socialLogin;
	}

	public String getSocialLoginProviderName() {
		return this.socialLoginProviderName;
	}

	public void setSocialLoginProviderName(String socialLoginProviderName) {
		this.socialLoginProviderName = socialLoginProviderName;
	}

	public String getSocialUserId() {
		return this.socialUserId;
	}

	public void setSocialUserId(String socialUserId) {
		this.socialUserId = socialUserId;
	}

	public String getSocialUserEmail() {
		return this.socialUserEmail;
	}

	public void setSocialUserEmail(String socialUserEmail) {
		this.socialUserEmail = socialUserEmail;
	}

	public String getSocialUserFullname() {
		return this.socialUserFullname;
	}

	public void setSocialUserFullname(String socialUserFullname) {
		this.socialUserFullname = socialUserFullname;
	}

	public String getSocialUserFirstName() {
		return this.socialUserFirstName;
	}

	public void setSocialUserFirstName(String socialUserFirstName) {
		this.socialUserFirstName = socialUserFirstName;
	}

	public String getSocialUserLastName() {
		return this.socialUserLastName;
	}

	public String getSocialUserAccountId() {
		return socialUserAccountId;
	}

	public void setSocialUserAccountId(String socialUserAccountId) {
		this.socialUserAccountId = socialUserAccountId;
	}

	public void setSocialUserLastName(String socialUserLastName) {
		this.socialUserLastName = socialUserLastName;
	}

	public boolean isAutoAccountCreateForSocial() {
		return this.autoAccountCreateForSocial;
	}

	public void setAutoCreateAccountForSocial(
			boolean autoAccountCreateForSocial) {
		this.autoAccountCreateForSocial = autoAccountCreateForSocial;
	}

	public boolean isHideEnterpriseLogins() {
		return this.hideEnterpriseLogins;
	}

	public void setHideEnterpriseLogins(boolean hideEnterpriseLogins) {
		this.hideEnterpriseLogins = hideEnterpriseLogins;
	}

	public boolean isLinkUserRequest() {
		return this.linkUserRequest;
	}

	public void setLinkUserRequest(boolean linkUserRequest) {
		this.linkUserRequest = linkUserRequest;
	}

	public String getPrePopulatedUsername() {
		return this.prePopulatedUsername;
	}

	public void setPrePopulatedUsername(String prePopulatedUsername) {
		this.prePopulatedUsername = prePopulatedUsername;
	}

	public void setSocialProviders(String socialProviders) {
		this.socialProviders = socialProviders;
	}

	public String getSocialProviders() {
		return this.socialProviders;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getActivationCode() {
		return this.activationCode;
	}
	
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return this.tokenId;
	}

	/**
	 * Null names are skipped. A name that matches none of the ten table entries passes without any
	 * error, so a misspelled required name is never enforced.
	 */
	private void requireParam(String param) {
		if (param == null) {
			return;
		}
		// Each line tests one field against its own table entry. Entries are not in field order
		// (clientId uses entry 10, clientSecret entry 4), so the pairing must stay as written if
		// entries or fields change.
		requireNotSet(param, paramNames[10], this.clientId);
		requireNotSet(param, paramNames[4], this.clientSecret);
		requireNotSet(param, paramNames[11], this.accessToken);
		requireNotSet(param, paramNames[2], this.refreshToken);
		requireNotSet(param, paramNames[7], this.responseType);
		requireNotSet(param, paramNames[9], this.redirectUri);
		requireNotSet(param, paramNames[8], this.code);
		requireNotSet(param, paramNames[6], this.scope);
		requireNotSet(param, paramNames[5], this.state);
		requireNotSet(param, paramNames[3], this.grantType);
	}

	/**
	 * Throws only when the requested name equals this field's name and the field is null; an empty
	 * string counts as set.
	 */
	private void requireNotSet(String param, String paramName, String value) {
		if (param.equals(paramName)) {
			if (value == null) {
				// The message is the field's table name followed by entry 0, so the exception
				// tells which parameter was absent.
				throw new OAuth2Exception(paramName + paramNames[0]);
			}
		}
	}
	
	static {
		// each entry is XOR-encoded with a repeating five-value key
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "", "", ""
		};
		// The size of 12 must match the number of encoded entries, since the loop writes
		// paramNames[index] for every index of encoded.
		paramNames = new String[12];
		for (int index = 0; index < encoded.length; index++) {
			// Each string is turned into its own char array, so the in-place XOR below changes
			// only this copy.
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// The key depends only on the position within a string, taken mod 5, and starts
				// again at each new string. For example, position 7 gives 7 % 5 = 2 and key 94,
				// and position 10 gives 0 and key 41.
				switch (pos % 5) {
					case 0: key = 41; break;
					case 1: key = 53; break;
					case 2: key = 94; break;
					case 3: key = 111; break;
					default: key = 3; break;
				}
				// XOR with the same key undoes itself, so each char is restored by one pass. The
				// result is cast back to char, and the 16 bits of a char hold the XOR value
				// unchanged.
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// intern returns the pooled canonical instance. The comparisons in this class still
			// use equals, so they work whether or not the instance is shared.
			paramNames[index] = new String(chars).intern();
		}
	}
}
