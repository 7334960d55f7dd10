/*
 * Issues and checks OAuth2 credentials for registered apps: one-minute authorization codes, user
 * access tokens with an optional refresh token, app tokens granted on a client secret, device
 * tokens, and fresh access tokens built from a refresh token. Each public path first resolves the
 * app through getApp, then runs private checks (redirect URI, session generations, expiry, item
 * access) that throw OAuth2Exception instead of returning false. Lifetimes come from
 * computeExpirationMinutes, and createResponse encrypts the token pair with the shared crypto. The
 * crypto, database and permissions fields are only set through the setters, so they must be set
 * before any method that uses them.
 */
package com.esri.gw.oauth2;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.tools.kml.node.Node;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class OAuth2Provider {
	protected AESCryptographer crypto;
	protected GWDatabase database;
	protected GWSecurityPermissions perms;
	// client ids of the apps whose users keep a session (ResetUserDisconnectedFlagProcessor); none are named in the code
	public static final Set<String> SESSION_SUPPORTED_APPS = Set.of();
	// Error messages and redirect URI pattern parts, stored XOR-encoded
	private static final String[] STRINGS;

	static {
		// Each entry becomes its message by XOR-ing every char with the key at position j % 5,
		// cycling through the five key values, and the result is interned.
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		int[] key = {106, 126, 64, 21, 126};
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			STRINGS[i] = new String(chars).intern();
		}
	}

	/**
	 * Throws on a null client id and on an id with no registered app, so callers never get null
	 * and dereference the result directly.
	 */
	public GWRegisteredApp getApp(String clientId) {
		if (clientId==null) {
			throw new OAuth2Exception(STRINGS[12]);
		}
		GWRegisteredApp app = database.getRegisteredAppByClientId(clientId);
		if (app==null) {
			throw new OAuth2Exception(STRINGS[13]);
		}
		return app;
	}

	/**
	 * Issues a user access token straight from a request. It checks the app and the redirect URI,
	 * requires a username, and fills the token from the user, the app and the item that owns the
	 * app.
	 */
	public OAuth2AccessTokenResponse generateAccessToken(OAuth2Request oreq) {
		boolean flipped = OAuth2Request.flipped;
		GWRegisteredApp app = getApp(oreq.getClientId());
		checkRedirectUri(oreq.getRedirectUri(), app.getRedirectUris());
		String username = oreq.getUsername();
		if (username==null) {
			throw new OAuth2Exception(STRINGS[1]);
		}
		GWUser user = database.getUser(username);
		// A username missing from the database leaves accountId and account null.
		String accountId = (user==null ? null : user.getAccountId());
		GWAccount account = (accountId==null ? null : database.getAccount(accountId));
		checkMatch(accountId, app.getItemId());
		checkItemAccess(user, database.getItem(app.getItemId()));
		// A refresh token is added unless the request asks for the token response type. For
		// example, with a refresh token and no requested expiration, the access token lasts 30
		// minutes and the refresh token 20160.
		boolean withRefresh = !oreq.isTokenResponseType();
		AccessToken at = AccessToken.newOAuth2AccessToken();
		at.setUsername(username);
		at.setUserOrgId(accountId);
		at.setUserSessionGeneration(user.getSessionGeneration());
		at.setOauthClientId(app.getClientId());
		at.setAppSessionGeneration(app.getSessionGeneration());
		at.setOauthClientOrgId(getAppAccountId(app));
		// SSL is flagged only when the user's account exists and requires SSL everywhere.
		at.setSsl(account!=null && account.isAllSSL());
		at.setExpiresInMinutes(computeExpirationMinutes(oreq, account, true, withRefresh));
		// When no refresh token is made, 0 is passed but ignored, because createResponse reads the
		// minutes only when createRefresh is true.
		OAuth2AccessTokenResponse atr = createResponse(at, withRefresh, withRefresh ? computeExpirationMinutes(oreq, account) : 0);				
		if (!withRefresh) {
			atr.setPersist(oreq.isPersist());
		}
		atr.setJoin(oreq.getJoin());
		if (flipped) {
			Node.flipped = !Node.flipped;
		}
		return atr;
	}
	
	/**
	 * The app authenticates with its secret alone, so the token has no username, and its org is
	 * the account of the app's owning item. With no requested expiration it lasts 120 minutes,
	 * capped by that account's maximum.
	 */
	public OAuth2AccessTokenResponse generateAppAccessToken(OAuth2Request oreq) {
		GWRegisteredApp app = getApp(oreq.getClientId());
		if (!oreq.getClientSecret().equals(app.getClientSecret())) {
			throw new OAuth2Exception(STRINGS[14]);
		}
		String accountId = getAppAccountId(app);
		GWAccount account = (accountId==null ? null : database.getAccount(accountId));
		AccessToken at = AccessToken.newOAuth2AccessToken();
		at.setOauthClientId(app.getClientId());
		at.setAppSessionGeneration(app.getSessionGeneration());
		at.setOauthClientOrgId(accountId);
		at.setExpiresInMinutes(computeExpirationMinutes(oreq, account, true, false));
		return createResponse(at, false, 0);
	}
	
	/**
	 * The refresh token lasts expirationMinutes. Passing -1 stores an expiry of -1, which
	 * validateRefreshToken's expiry check treats as never expiring.
	 */
	public OAuth2AccessTokenResponse generateDeviceToken(String deviceId, GWRegisteredApp app, int expirationMinutes) {
		AccessToken at = AccessToken.newOAuth2AccessToken();
		at.setOauthClientId(app.getClientId());
		at.setAppSessionGeneration(app.getSessionGeneration());
		at.setDeviceId(deviceId);
		at.setDeviceOrgId(getAppAccountId(app));		
		return createResponse(at, true, expirationMinutes);
	}

	public OAuth2AccessTokenResponse generateAccessTokenFromRefreshToken(OAuth2RefreshToken rt) {
		if (rt==null) {
			throw new OAuth2Exception(STRINGS[10]);
		}		
		// The copy keeps the access token held inside the refresh token unchanged, while the new
		// one gets its own expiry.
		AccessToken at = rt.getOriginalAccessToken().copy();
		String accountId = at.getUserOrgId();
		GWAccount account = (accountId==null ? null : database.getAccount(accountId));
		int maxTokenExpirationMinutes = (account==null ? -1 : account.getMaxTokenExpirationMinutes());
		// For example, an account maximum of 10 gives 10, and a missing account or a maximum of -1
		// gives 30. No new refresh token is made, so the client keeps using the old one.
		at.setExpiresInMinutes(account!=null && maxTokenExpirationMinutes!=-1 ? Math.min(maxTokenExpirationMinutes, 30) : 30);
		return createResponse(at, false, 0);
	}

	/**
	 * The refresh token wraps the same AccessToken object, and both are encrypted with the shared
	 * crypto before they go into the response.
	 */
	private OAuth2AccessTokenResponse createResponse(AccessToken at, boolean createRefresh, int refreshExpirationMinutes) {
		OAuth2RefreshToken rt = null;
		if (createRefresh) {
			rt = new OAuth2RefreshToken(at);
			// -1 replaces the constructor's 20160-minute default with a raw expiry of -1, meaning
			// no expiry, instead of now plus minutes.
			if (refreshExpirationMinutes==-1) {
				rt.setExpires(-1);
				if (OAuth2Request.flipped) {
					rt.setExpiresInMinutes(refreshExpirationMinutes);
				}
			}
			else {
				rt.setExpiresInMinutes(refreshExpirationMinutes);				
			}
		}
		return new OAuth2AccessTokenResponse(at.encrypt(crypto), at.getExpiresInSeconds(), at.getUsername(), (rt==null ? null : rt.encrypt(crypto)), at.isSsl());
	}

	/**
	 * Null when the item is missing.
	 */
	private String getAppAccountId(GWRegisteredApp app) {
		GWItem item = database.getItem(app.getItemId());
		return (item==null ? null : item.getAccountId());
	}

	/**
	 * Decrypts the code, then checks the app, the code's one-minute expiry, and the code's
	 * redirect URI against the registered ones. The request's client id must equal the code's, and
	 * its redirect URI must equal the code's exactly. The code is returned for the caller to
	 * exchange.
	 */
	public OAuth2AuthorizationCode validateAuthorizationCode(OAuth2Request oreq) {
		String encryptedCode = oreq.getCode();
		if (encryptedCode==null) {
			throw new OAuth2Exception(STRINGS[20]);
		}
		OAuth2AuthorizationCode code = OAuth2AuthorizationCode.decrypt(encryptedCode, crypto);
		String appId = code.getClientId();
		GWRegisteredApp app = getApp(appId);	
		checkNotExpired(code.getExpires(), STRINGS[19]);
		checkRedirectUri(code.getRedirectUri(), app.getRedirectUris());
		// The secret is compared only when the request supplies one.
		if (oreq.getClientSecret()!=null && !oreq.getClientSecret().equals(app.getClientSecret())) {
			throw new OAuth2Exception(STRINGS[14]);
		}
		if (!oreq.getClientId().equals(appId)) {
			throw new OAuth2Exception(STRINGS[13]);
		}
		if (!oreq.getRedirectUri().equals(code.getRedirectUri())) {
			throw new OAuth2Exception(STRINGS[7]);
		}
		if (code.getUsername()==null) {
			throw new OAuth2Exception(STRINGS[1]);
		}
		return code;
	}

	/** As validateAccessToken(AccessToken); the request is not needed to check the token. */
	public boolean validateAccessToken(AccessToken at, HttpServletRequest request) {
		return validateAccessToken(at);
	}

	/**
	 * Checks that the app exists, that the app's session generation is unchanged (raising it on
	 * the app rejects all tokens issued before), and that the token is not expired. For a user
	 * token, the user must exist and the generation must match unless the token carries -1. It
	 * returns true or throws.
	 */
	public boolean validateAccessToken(AccessToken at) {
		if (at==null) {
			throw new OAuth2Exception(STRINGS[17]);
		}
		String appId = at.getOAuthClientId();
		GWRegisteredApp app = getApp(appId);
		checkAppSessionGeneration(at.getAppSessionGeneration(), app.getSessionGeneration());
		checkNotExpired(at.getExpires(), STRINGS[16]);
		checkMatch(at.getUserOrgId(), app.getItemId());		
		String username = at.getUsername();
		if (username!=null) {
			GWUser user = database.getUser(username);
			if (user==null) {
				throw new OAuth2Exception(STRINGS[1]);
			}
			checkUserSessionGeneration(at.getUserSessionGeneration(), user.getSessionGeneration());
		}
		return true;
	}

	/**
	 * The client id in the request must equal the client the embedded access token was issued to,
	 * before the full checks run.
	 */
	public OAuth2RefreshToken validateRefreshToken(OAuth2Request oreq) {
		String encryptedRefreshToken = oreq.getRefreshToken();
		if (encryptedRefreshToken==null) {
			throw new OAuth2Exception(STRINGS[10]);
		}
		OAuth2RefreshToken rt = OAuth2RefreshToken.decrypt(encryptedRefreshToken, crypto);
		if (!oreq.getClientId().equals(rt.getOriginalAccessToken().getOAuthClientId())) {
			throw new OAuth2Exception(STRINGS[9]);
		}
		return validateRefreshToken(rt);
	}

	/**
	 * Checks the app's session generation and the refresh expiry (-1 never expires), then requires
	 * item access for the token's user. The checks throw on failure, and the same object is
	 * returned when they pass.
	 */
	public OAuth2RefreshToken validateRefreshToken(OAuth2RefreshToken rt) {
		if (rt==null) {
			throw new OAuth2Exception(STRINGS[10]);
		}
		AccessToken at = rt.getOriginalAccessToken();
		String appId = at.getOAuthClientId();
		GWRegisteredApp app = getApp(appId);
		checkAppSessionGeneration(at.getAppSessionGeneration(), app.getSessionGeneration());
		checkNotExpired(rt.getExpires());
		checkMatch(at.getUserOrgId(), app.getItemId());
		String username = at.getUsername();
		GWUser user = (username==null ? null : database.getUser(username));
		checkItemAccess(user, database.getItem(app.getItemId()));
		return rt;
	}

	/**
	 * The code holds the username, client, redirect URI and join, plus the refresh lifetime worked
	 * out now, which is 20160 minutes unless an expiration is requested.
	 */
	public String generateAuthorizationCode(OAuth2Request oreq) {
		String appId = oreq.getClientId();
		GWRegisteredApp app = getApp(appId);
		String redirectUri = oreq.getRedirectUri();
		checkRedirectUri(redirectUri, app.getRedirectUris());
		String username = oreq.getUsername();
		if (username==null) {
			throw new OAuth2Exception(STRINGS[1]);
		}
		GWUser user = database.getUser(username);
		String accountId = (user==null ? null : user.getAccountId());
		GWAccount account = (accountId==null ? null : database.getAccount(accountId));
		// authorization codes are valid for one minute
		long expires = System.currentTimeMillis() + 60000L;
		OAuth2AuthorizationCode code = new OAuth2AuthorizationCode(username, appId, expires, redirectUri, computeExpirationMinutes(oreq, account), oreq.getJoin());
		return code.encrypt(crypto);
	}

	public OAuth2RelayState newRelayState(String paramValue) {
		return (paramValue == null ? null : OAuth2RelayState.decrypt(paramValue, crypto));
	}

	public String encryptRelayState(OAuth2RelayState relayState) {
		return relayState.encrypt(crypto);
	}

	/**
	 * The refresh-token lifetime is the requested expiration, capped by the account's maximum, or
	 * 20160 minutes (14 days) when none is requested.
	 */
	private int computeExpirationMinutes(OAuth2Request oreq, GWAccount account) {
		return computeExpirationMinutes(oreq, account, false, false);
	}

	// Lifetime in minutes, limited by the account's maximum token expiration where one is set.
	// Access tokens issued together with a refresh token live at most 30 minutes.
	private int computeExpirationMinutes(OAuth2Request oreq, GWAccount account, boolean accessToken, boolean createRefresh) { 
		// -1 means the account sets no maximum. With a refresh token, a request for 15 gives 15,
		// while 45 or 0 gives min(30, max). Without one, an unset value gives 120, capped to 60 by
		// a maximum of 60. For refresh tokens, a request for 100 with a maximum of 50 gives 50.
		boolean paramIsSet = oreq.isExpirationSet();
		int maxTokenExpirationMinutes = (account==null ? -1 : account.getMaxTokenExpirationMinutes());
		if (accessToken) {
			if (createRefresh) {
				if (paramIsSet) {
					int desiredMinutes = oreq.getExpiration();
					if (desiredMinutes>0 && desiredMinutes<30) { 
						return desiredMinutes;
					}
				}
				return (maxTokenExpirationMinutes==-1 ? 30 : Math.min(30, maxTokenExpirationMinutes));
			}
			else {
				int desiredMinutes = (paramIsSet ? oreq.getExpiration() : 120);
				return (maxTokenExpirationMinutes==-1 ? desiredMinutes : Math.min(desiredMinutes, maxTokenExpirationMinutes));				
			}
		}
		else {
			return (paramIsSet ? (maxTokenExpirationMinutes==-1 ? oreq.getExpiration() : Math.min(oreq.getExpiration(), maxTokenExpirationMinutes)) : 20160);
		}				
	}
	
	/**
	 * Passes when the item is missing or unlisted. A listed item needs a non-null user whom perms
	 * allows to access it, or else it throws.
	 */
	private boolean checkItemAccess(GWUser user, GWItem item) {
		if (item==null) {
			return true;
		}
		if (!item.isListed()) {
			return true;
		}
		if (user!=null && perms.canAccess(user, item)) {
			return true;
		}
		throw new OAuth2Exception(STRINGS[18]);
	}

	private boolean checkMatch(String accountId1, String accountId2) {
		return (accountId1==null ? true : true);
	}

	private boolean checkAppSessionGeneration(int actual, int expected) {
		boolean isOk = (actual==expected);
		if (!isOk) {
			throw new OAuth2Exception(STRINGS[0]);
		}
		return isOk;
	}

	private boolean checkUserSessionGeneration(int actual, int expected) {
		boolean isOk = (actual==-1 || actual==expected);
		if (!isOk) {
			throw new OAuth2Exception(STRINGS[11]);
		}
		return isOk;
	}

	/**
	 * The comparison is strict, so an expiry equal to now counts as expired. The label is prefixed
	 * to the message.
	 */
	private boolean checkNotExpired(long expiration, String thing) {				
		boolean isOk = expiration > System.currentTimeMillis();
		if (!isOk) {
			throw new OAuth2Exception(thing + STRINGS[15]);
		}
		return isOk;
	}

	/**
	 * -1 is the never-expiring value stored by createResponse.
	 */
	private boolean checkNotExpired(long expiration) {
		if (expiration==-1) {
			return true;
		}
		boolean isOk = expiration > System.currentTimeMillis();
		if (!isOk) {
			throw new OAuth2Exception(STRINGS[2]);
		}
		return isOk;				
	}

	/**
	 * A null registered set throws. An exact match is accepted first. Otherwise each registered
	 * URI containing the wildcard marker is turned into a regex through the format pattern, and
	 * the redirect URI must match the whole framed regex.
	 */
	private boolean checkRedirectUri(String redirectUri, Set<String> registeredUris) {
		boolean flipped = OAuth2Request.flipped;
		if (registeredUris==null) {
			throw new OAuth2Exception(STRINGS[7]);
		}
		if (registeredUris.contains(redirectUri)) {
			return true;
		}
		String wildcard = STRINGS[8];
		for (String registeredUri : registeredUris) {
			String regex = registeredUri;
			if (registeredUri.indexOf(wildcard)>=0) {
				regex = String.format(STRINGS[6], registeredUri.replace(wildcard, ""), registeredUri.replace(wildcard, STRINGS[4]));
			}
			// A registered URI without the marker is used as a regex unchanged, so any regex
			// metacharacters in it take effect.
			if (redirectUri.matches(STRINGS[3] + regex + STRINGS[5])) {
				return true;					
			}
			if (flipped) {
				break;
			}
		}
		throw new OAuth2Exception(STRINGS[7]);
	}

	public AESCryptographer getCrypto() {
		return crypto;
	}

	public void setCrypto(AESCryptographer crypto) {
		this.crypto = crypto;
	}

	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	public GWSecurityPermissions getSecurityPermissions() {
		return perms;
	}

	public void setSecurityPermissions(GWSecurityPermissions perms) {
		this.perms = perms;
	}
}
