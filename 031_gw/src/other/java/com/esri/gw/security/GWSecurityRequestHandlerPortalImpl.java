package com.esri.gw.security;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorConfig;
import com.esri.gw.GWConfig;
import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWSecurityRequestHandlerPortalImpl implements GWSecurityRequestHandler {
	private static final int INVALID_TOKEN_STATUS = 498;
	private static final int COOKIE_MAX_AGE = 7200;

	private static AESCryptographer cryptographer = null;

	protected GWSecurityManager securityManager;
	protected long storageQuota = 2048; // in MB
	protected String defaultAccountId = null;
	protected GWCommunity community;

	private long refreshIntervalSeconds = COOKIE_MAX_AGE;


	private AccessTokenValidator accessTokenValidator = null;

	public AccessTokenValidator getAccessTokenValidator() {
		return accessTokenValidator;
	}

	/**
	 * Used for overriding the default token validator. Doing this allows you to provide your own logic for invalidating tokens.
	 */
	public void setAccessTokenValidator(AccessTokenValidator accessTokenValidator) {
		this.accessTokenValidator = accessTokenValidator;
	}


	@Override
	public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse res) {
		// Pick up the token request parameter
		boolean isFromCookie = false;
		String tokenStr = GWUtil.getParamIgnoreCase(stringTable[16], req);
		if (GWUtil.isEmpty(tokenStr)) {
			// If that is not present, check for an auth-cookie
			Cookie authCook = getTokenFromCookie(req);
			if(authCook != null) {
				isFromCookie = true;
				tokenStr = authCook.getValue();
			}
		}

		if (GWUtil.isEmpty(tokenStr)) {
			//Here checking for web adaptor authentication
			AuthenticatedUser wadaptorUser =  checkForWebAdaptorAuthentication(req, res);
			if(wadaptorUser != null){
				return wadaptorUser;
			}
			// Can't validate if no token found
			return null;
		}

		GWConfig gwConfig = GWConfig.getGWConfig();
		try {
			AccessToken token = AccessToken.decrypt(tokenStr, gwConfig.getCrypto());

			if (accessTokenValidator.validateToken(token, req, isFromCookie)) {
				if (token.isSsl() && !req.isSecure())
					throw new HttpException(HttpServletResponse.SC_FORBIDDEN, stringTable[17]);
				return new AuthenticatedUser(token.getUsername(), token.isImpersonated());
			} else {
				//Here checking for web adaptor authentication
				AuthenticatedUser wadaptorUser =  checkForWebAdaptorAuthentication(req, res);
				if(wadaptorUser != null){
					return wadaptorUser;
				}
			}
		} catch (Exception e) {
			//Here checking for web adaptor authentication
			AuthenticatedUser wadaptorUser =  checkForWebAdaptorAuthentication(req, res);
			if(wadaptorUser != null){
				return wadaptorUser;
			}else {
				GWMacros.throwIfHE(e);
			}
		}

		if (isFromCookie) {
			deleteCookie(req, res, stringTable[15], null);
			return null;
		}

		//Here checking for web adaptor authentication last attempt
		AuthenticatedUser wadaptorUser =  checkForWebAdaptorAuthentication(req, res);
		if(wadaptorUser != null){
			return wadaptorUser;
		}
		throw new HttpException(INVALID_TOKEN_STATUS, stringTable[14]);
	}

	public static Cookie getTokenFromCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null)
			return null;
		for (Cookie cookie : cookies)
			if (stringTable[15].equals(cookie.getName()))
				return cookie;
		return null;
	}

	public static void deleteCookie(HttpServletRequest req, HttpServletResponse res, String cookieName, Cookie cookie) {
		if (cookie != null) {
			cookie.setValue("");
			cookie.setMaxAge(0);
			res.addCookie(cookie);
		} else {
			cookie = new Cookie(cookieName, "");
			cookie.setPath(req.getContextPath());
			cookie.setMaxAge(0); //effectively delete the cookie
			res.addCookie(cookie);
		}
	}

	public AuthenticatedUser checkForWebAdaptorAuthentication(HttpServletRequest req, HttpServletResponse res) {

		// The web adaptor passes the encrypted user name in a request header.
		String waisHeaderV = req.getHeader(stringTable[4]);

		if (GWUtil.isEmpty(waisHeaderV)) {

			return null;
		}
		if (cryptographer == null) {
			SiteManager siteManager = SiteManager.getInstance();
			if (siteManager == null) {
				logger.error(stringTable[5]);
				throw new GWException(stringTable[5]);
			}

			if (siteManager.getSystemManager() == null) {
				logger.error(stringTable[11]);
				throw new GWException(stringTable[5]);
			}

			WebAdaptorConfig waConfig = siteManager.getSystemManager().getWebAdaptorConfig();
			if (waConfig == null) {
				logger.error(stringTable[6]);
				throw new GWException(stringTable[5]);
			}

			String cipherKey = waConfig.getSharedKey();
			if (cipherKey == null) {
				logger.error(stringTable[9]);
				throw new GWException(stringTable[5]);
			}

			cryptographer = new AESCryptographer(cipherKey);

			identityStoreProvider = securityManager == null ? null : securityManager.getIdentityStoreProvider();
		}


		try {
			String decrypted = cryptographer.decrypt(waisHeaderV);
			String username = decrypted;

			String[] splittedUser = decrypted.split("", 2);
			if (splittedUser != null && splittedUser.length >= 1) {
				username = splittedUser[0];
			}

			if(username == null) {
				return null ;
			}

			GWUser user = null;
			String plainTextUserName = username;
			// If identity store provider is configured, then get the user information from the store provider.
			if (identityStoreProvider != null && identityStoreProvider.configured) {
				user = identityStoreProvider.searchUser(username);
				if (user != null) {
					username = user.getUsername(); // Get the user name from identity store provider.
					plainTextUserName = username;
				}
			}

			// Special check for checking if the username is actually a domain user or not
			int separatorPos = 0;
			if ((separatorPos = username.indexOf("")) > 0) {
				String domainName = username.substring(0, separatorPos); // domain name
				String accountName = username.substring(separatorPos + 1); // user name
				if ((!GWUtil.isEmpty(domainName))) {
					//Constructing the username string by the domain name and user name
					plainTextUserName = accountName + ""
							+ domainName;
					if (identityStoreProvider != null) {
						// If identity store provider is configured, use the domain name separator
						// configured with that store provider.
						plainTextUserName = accountName
								+ identityStoreProvider.getDomainSeperator()
								+ domainName;
					}
				}
			}


			GWConfig gwConfig = GWConfig.getGWConfig();

			GWUser pUser = null;
			if (identityStoreProvider != null && !identityStoreProvider.isCaseSensitive()) {
				pUser = community.getUser(plainTextUserName.toLowerCase(), false);
				// The username can be in any or mixed case, so take the actual username
				// from the community user that was found.
				if (pUser != null) {
					plainTextUserName = pUser.getUsername();
				}
			} else {
				pUser = community.getUser(plainTextUserName); // case sensitive search
			}

			if (pUser != null) {
				//Enforce licenses
				GWUtil.enforceLicenses(pUser, GWUtil.LicenseMode.LOGIN);
				//making sure the user belongs to this provider
				if (!pUser.getProvider().equals(providerName)) {
					logger.error(stringTable[10] + pUser.getUsername());
					return null;
				}

				// Check if the auth cookie username does not match the current user
				Cookie cookie = getAuthCookie(req);

				if (cookie == null || !plainTextUserName.equals(new JSONObject(URLDecoder.decode(cookie.getValue(), stringTable[1])).getString(stringTable[2]))) {
					//Remove existing cookie, If there is invalid one
					if (cookie != null) {
						cookie.setMaxAge(0);
					}
					try {
						setAuthCookie(req, res, plainTextUserName);
					} catch (ServletException e) {
						GWMacros.throwIfHE(e);
					}
				}

				// Refresh the community copy of the user once it is older than the refresh interval
				if (isUserStale(pUser)) {
					GWUser pUserNew = null;
					if (identityStoreProvider != null && identityStoreProvider.configured) {
						// If identity store provider is configured, then get the user information from the store provider.
						pUserNew = identityStoreProvider.getUser(username);
					} else {
						pUserNew = securityManager.getSecurityStore().getUser(plainTextUserName);
					}
					// Update it in the community database to reflect any changes in the user information.
					if (pUserNew != null) {
						community.updateUser(pUserNew);
					}
				}
				return new AuthenticatedUser(plainTextUserName, false, stringTable[13]);
			} else if (gwConfig.isAutoAccountCreation()) {
				GWSecurityManager securityManager = gwConfig.getSecurityManager();
				if (user == null) {
					// Not found by the identity store provider search above, and also not found in community.
					if (identityStoreProvider != null && identityStoreProvider.configured) {
						// If identity store provider is configured, then get the user information from the store provider.
						user = identityStoreProvider.getUser(username);
					}
				}
				if (user == null) {
					// Still the user is null, so check the security store next.
					user = securityManager.getSecurityStore().getUser(plainTextUserName);
				}
				if (user == null) {
					// Not found anywhere, construct the user object to create in the community database.
					user = new GWUser();
					user.setUsername(plainTextUserName);
					user.setEmail("");
					user.setFullName(plainTextUserName);
				}
				GWUtil.isValidUserGivenName(plainTextUserName, identityStoreProvider.getMinUsernameChars(), identityStoreProvider.getMaxUsernamechars());
				user.setPassword("");
				user.setPreferredView(stringTable[7]);
				user.setOrganization(null);
				user.setDisabled(false);
				user.setProvider(providerName);
				user.setSecurityQuestionIdx(-1);
				user.setAccess(GWUserAccess.Public);
				user.setAccountId(defaultAccountId);
				user.setRole(GWUserRole.account_user);
				user.setStorageQuota(storageQuota * 1024 * 1024);
				user.setCreated(new Date(System.currentTimeMillis()));

				//Enforce licenses
				GWUtil.enforceLicenses(pUser, GWUtil.LicenseMode.SIGNUP);
				GWUser registeredUser = securityManager.getSecurityStore().registerUser(user);
				if (registeredUser != null) {
					community.createUser(registeredUser);
					try {
						setAuthCookie(req, res, plainTextUserName);
					} catch (ServletException e) {
						GWMacros.throwIfHE(e);
					}
					return new AuthenticatedUser(plainTextUserName, false, stringTable[13]);
				}
				throw new HttpException(stringTable[8], Messages.getString(stringTable[8]));
			} else {
				//Setting the Guest Cookie. WA authenticated the user but the user is not present in the community
				try {
					setGuestAuthCookie(req, res);
					return null;
				} catch (ServletException e) {
					logger.error(stringTable[12]);
					throw new GWException(stringTable[3]);
				}
			}
		} catch (SecurityException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}


	public GWSecurityManager getSecurityManager() {
		return securityManager;
	}

	public void setSecurityManager(GWSecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	public GWCommunity getCommunity() {
		return community;
	}

	public void setCommunity(GWCommunity community) {
		this.community = community;
	}

	GWIdentityStoreProvider identityStoreProvider = securityManager == null ? null : securityManager.getIdentityStoreProvider();


	private static final String providerName = decode("");
	private static final String authCookieName = decode("");
	private static final String guestAuthCookieName = decode("");

	private static final String authCookieFormat = decode("");

	private static final String guestCookieFormat = decode("");
	/*
	  *
	  * This function checks if the authentication cookie exists in the request
	  *
	  */

	public static Cookie getAuthCookie(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null)
			return null;
		Cookie cookie;
		for (int i = 0; i < cookies.length; i++) {
			cookie = cookies[i];
			if (cookie.getName().equalsIgnoreCase(authCookieName))
				return cookie;
		}
		return null;
	}

	public static Cookie getGuestAuthCookie(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null)
			return null;
		Cookie cookie;
		for (int i = 0; i < cookies.length; i++) {
			cookie = cookies[i];
			if (cookie.getName().equalsIgnoreCase(guestAuthCookieName))
				return cookie;
		}
		return null;
	}

	/*
	  *
	  * This function saves the authentication cookie
	  *
	  */
	private void setAuthCookie(HttpServletRequest request, HttpServletResponse response, String username) throws ServletException,
			UnsupportedEncodingException {
		GWConfig config = GWConfig.getGWConfig();
		GWUser user = config.getDatabase().getUser(username);
		if (user == null)
			throw new ServletException(stringTable[23] + username +
					stringTable[24] + stringTable[20]
					+ stringTable[21]);
		GWAccount account = config.getAccounts().getAccount(user.getAccountId());

		String referer = getReferer(request);
		AccessToken tokenObj = AccessToken.newClassicAccessToken(username, stringTable[22] + referer, user.getSessionGeneration());
		tokenObj.setExpiresInMinutes(COOKIE_MAX_AGE);
		if (account.isAllSSL()) {
			tokenObj.setSsl(true);
		}
		String token = tokenObj.encrypt(config.getCrypto());
		String cookieValue = String.format(authCookieFormat, user.getUsername(), user.getAccess(), token, user.getAccountId(), user.getRole(),
				account.isAllSSL(), user.getCulture() == null ? "" : user.getCulture(), user.getRegion() == null ? "" : user.getRegion(), stringTable[13]);
		Cookie cookie = new Cookie(authCookieName, URLEncoder.encode(cookieValue, stringTable[1]));
		cookie.setMaxAge(COOKIE_MAX_AGE);
		cookie.setSecure(account.isAllSSL() || request.isSecure());
		cookie.setPath("");
		cookie.setDomain(getCookieDomain(request));
		response.addCookie(cookie);
		try {
			Cookie guest_cookie = getGuestAuthCookie(request);
			if (guest_cookie != null)
				deleteCookie(request, response, guestAuthCookieName, guest_cookie);

		} catch (Exception e) {
			//don't do anything
		}
	}

	private void setGuestAuthCookie(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			UnsupportedEncodingException {
		// Saves the guest cookie and removes any authentication cookie
		String cookieValue = String.format(guestCookieFormat, stringTable[0]);
		Cookie cookie = new Cookie(guestAuthCookieName, URLEncoder.encode(cookieValue, stringTable[1]));
		cookie.setMaxAge(COOKIE_MAX_AGE);
		cookie.setSecure(false);
		cookie.setPath("");
		cookie.setDomain(getCookieDomain(request));
		response.addCookie(cookie);
		Cookie auth_cookie = getAuthCookie(request);
		if (auth_cookie != null)
			deleteCookie(request, response, authCookieName, auth_cookie);
	}

	private static String getCookieDomain(HttpServletRequest request) {
		// Behind a proxy, use the host of the URL given in the forwarding header
		String proto = request.getHeader(stringTable[18]);
		GWConfig gwConfig = GWConfig.getGWConfig();
		if (proto != null) {
			String url = request.getHeader(stringTable[19]);
			try {
				String host =  new URL(url).getHost();
				if (!GWUtil.isEmpty(host))
					return host;
			} catch (MalformedURLException ex) {
				// Just continue
			}

			// fall back to the servername.
			return request.getServerName();
		}
		try {
			return InetAddress.getLocalHost().getCanonicalHostName().toUpperCase();
		} catch (UnknownHostException e) {
			return request.getServerName();
		}
	}

	/*
	  *
	  * Best effort attempt to find the client URL.
	  *
	  */
	public static String getReferer(HttpServletRequest req) {
		String proto = req.getHeader(stringTable[18]);
		String url = "";
		if (proto != null) {
			/** If we are using a proxy, then take the URL from the forwarding header. */
			url = req.getHeader(stringTable[19]);
		} else {
			/** Otherwise, we can pull the base url from the servlet request. */
			url = GWUtil.getBaseUrl(req);
		}
		return url;
	}

	private boolean isUserStale(GWUser user) {
		return user.getModified().getTime() < System.currentTimeMillis() - refreshIntervalSeconds * 1000;
	}

	public long getStorageQuota() {
		return storageQuota;
	}

	public void setStorageQuota(long storageQuota) {
		this.storageQuota = storageQuota;
	}

	public String getDefaultAccountId() {
		return defaultAccountId;
	}

	public void setDefaultAccountId(String accountID) {
		defaultAccountId = accountID;
	}

	private static final Log logger = LogFactory.getLog(GWSecurityRequestHandlerPortalImpl.class);

	private static final String[] stringTable = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
	};

	// Strings are stored masked with a repeating five-character XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 113;
					break;
				default:
					mask = 51;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

}
