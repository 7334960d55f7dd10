/*
 * Resolves the portal user behind an HTTP request from an encrypted access token in a request
 * parameter or cookie, or else from an encrypted header that a web adaptor adds.
 * extractUserFromRequest is the entry point. When no usable token is found, it falls back to
 * checkForWebAdaptorAuthentication, which maps the header's username onto an existing portal user
 * or provisions a new one through authenticateExistingUser and authenticateUnknownUser. Header
 * sign-ins set an auth cookie that holds a newly encrypted token. init reads the guest and
 * validation flags and builds the shared header decryptor from the web adaptor key, and it also
 * runs lazily the first time a header must be decrypted. The community, accounts, database,
 * crypto, license manager and validator are injected through setters and are dereferenced during
 * requests, so they must be set before requests arrive.
 */
package com.esri.gw.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorConfig;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.PortalLicenseManager;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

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

public class GWSecurityRequestHandlerPortalImpl implements GWSecurityRequestHandler
{
	public static boolean r;
	public static int requestCount;
	public static int callCount;
	public static int flowCounter;
	/**
	 * Status code of the HttpException thrown by extractUserFromRequest when a token is rejected
	 * and no header sign-in succeeds.
	 */
	private static final int INVALID_TOKEN_STATUS = 498;
	/**
	 * The same value is passed to setExpiresInMinutes for the cookie's token and to setMaxAge for
	 * the auth and guest cookies.
	 */
	private static final int DEFAULT_MAX_AGE = 7200;
	/**
	 * Static, so the one decryptor built by init is shared by every instance, and a later init
	 * replaces it for all of them.
	 */
	private static AESCryptographer webAdaptorCrypto = null;
	/**
	 * Held in megabytes; authenticateUnknownUser converts it to bytes for each new user.
	 */
	protected long storageQuota = 2048;
	/**
	 * Becomes the account of each user provisioned by authenticateUnknownUser.
	 */
	protected String defaultAccountId = null;
	protected GWCommunity community;
	protected GWAccounts accounts;
	protected GWSecurityManager securityManager;
	protected GWDatabase database;
	/**
	 * Key used to decrypt incoming access tokens in extractUserFromRequest and to encrypt the
	 * token placed in the auth cookie by setAuthCookie.
	 */
	protected AESCryptographer crypto;
	private long staleThresholdSeconds = 7200; //Number of seconds determining staleness of an account, default is 2 hrs 
	private static final String AUTH_COOKIE_NAME = decode("");
	private static final String GUEST_COOKIE_NAME = decode("");
	
	private static final String GUEST_ACCESS_PROPERTY = decode("");
	private static final String VALIDATE_USER_PROPERTY = decode("");
	private static final String ENTERPRISE_PROVIDER_NAME = decode("");
	public static final String ENTERPRISE_PROVIDER = "";
	
	private static final String AUTH_COOKIE_FORMAT = decode("");
	private static final String GUEST_COOKIE_FORMAT = decode("");
	/**
	 * Dereferenced without a null check in extractUserFromRequest, so it must be set before any
	 * token is processed.
	 */
	private AccessTokenValidator accessTokenValidator = null;
	/**
	 * This initializer runs while the object is built, before any setter can assign
	 * securityManager, so the field holds a provider only after init reassigns it.
	 */
	GWIdentityStoreProvider identityStoreProvider = (securityManager == null ? null : securityManager.getIdentityStoreProvider());
	protected PortalLicenseManager licenseManager = null;
	/**
	 * Read from the security configuration by init. When false, header users unknown to the portal
	 * get a guest cookie instead of a new account.
	 */
	private boolean guestAccessEnabled = false;
	/**
	 * Cleared by init when the identity store reports itself case-insensitive. It is passed to
	 * community lookups, and verifyUserMatch uses it to decide whether to lowercase both names
	 * before comparing.
	 */
	private boolean caseSensitiveLookup = true;
	/**
	 * When true, extractUserFromRequest checks the token's user against the web adaptor header
	 * before accepting the token.
	 */
	private boolean validateUserOnRequest = false;

	/**
	 * Constants read by position throughout the class, so reordering entries changes the value
	 * every caller receives.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Reverses the XOR encoding applied to the string constants of this class.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5, so the key pattern
		// repeats every five characters. Because XOR is its own inverse, applying decode twice
		// returns the input, and the result is interned.
		char[] chars = encoded.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 11;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ key);
		}
		return new String(chars).intern();
	}

	
	public GWSecurityRequestHandlerPortalImpl()
	{
		super();
	}
	
	public void init() {
		// Each missing piece of site configuration is logged with its own code and aborts
		// initialization. The outer catch then logs again and throws a new GWException, so callers
		// see the STRINGS[1] message even where STRINGS[0] was thrown here.
		try{
			// Reset first so that a repeated init does not keep a false value left by an earlier
			// provider.
			caseSensitiveLookup = true;
			SiteManager siteManager = SiteManager.getInstance();
			if(siteManager== null) {
				PortalLogger.log(Level.WARNING, GWLogCode.SITE_NOT_INITIALIZED_ERROR.params(new Object[] { "" } ));  //$NON-NLS-1$
				throw new GWException(STRINGS[1]);
			}
			if(siteManager.getSystemManager() == null){
				PortalLogger.log(Level.WARNING, GWLogCode.SECURITY_INIT_ERROR_NO_SYSTEM_MANAGER);
				throw new GWException(STRINGS[1]);
			}
			
			SiteSecurityManager siteSecurityManager =  siteManager.getSiteSecurityManager();
			if (siteSecurityManager == null) {
				PortalLogger.log(Level.WARNING, GWLogCode.SECURITY_INIT_ERROR_NO_SITE_SECURITY_MANAGER);
				throw new GWException(STRINGS[1]);
			}				
			SecurityConfig securityConfig = siteSecurityManager.getSecurityConfig();	
			if (securityConfig == null) {
				PortalLogger.log(Level.WARNING, GWLogCode.SECURITY_INIT_ERROR_NO_SECURITY_CONFIGURATION);
				throw new GWException(STRINGS[0]);
			}
			JSONObject prop = securityConfig.getProperties();
			// Both flags default to false when the property is absent.
			guestAccessEnabled = prop.optBoolean(GUEST_ACCESS_PROPERTY, false); 
			validateUserOnRequest = prop.optBoolean(VALIDATE_USER_PROPERTY, false);
			WebAdaptorConfig webAdaptorConfig = siteManager.getSystemManager().getWebAdaptorConfig();
			if(webAdaptorConfig ==null){
				PortalLogger.log(Level.WARNING, GWLogCode.SECURITY_INIT_ERROR_NO_WEB_ADAPTOR_CONFIGURATION);
				throw new GWException(STRINGS[1]);
			}
			String webAdaptorSharedKey = webAdaptorConfig.getSharedKey();
			if(webAdaptorSharedKey == null) {
				PortalLogger.log(Level.WARNING, GWLogCode.WEB_ADAPTOR_SHARED_KEY_EMPTY);
				throw new GWException(STRINGS[1]);
			}
			// Replaces the static decryptor for all instances; checkForWebAdaptorAuthentication
			// and verifyUserMatch need it to be non-null.
			webAdaptorCrypto = new AESCryptographer(webAdaptorSharedKey);
			
			/**
			 * identitystore Provider
			 */		
			identityStoreProvider = (securityManager == null ? null : securityManager.getIdentityStoreProvider());
			// The provider is read here rather than at construction because the security manager
			// arrives by setter. A case-insensitive store turns off case-sensitive lookups.
			if(identityStoreProvider != null && identityStoreProvider.isCaseSensitive() == false){
				caseSensitiveLookup = false;
			}	
		}catch(Exception e){
			PortalLogger.log(Level.WARNING, GWLogCode.SITE_NOT_INITIALIZED_ERROR.params(new Object[] { e.getLocalizedMessage() } ));
			throw new GWException(STRINGS[1]);
		}
	}
	/**
	 * @return the accessTokenValidator
	 */
	public AccessTokenValidator getAccessTokenValidator() {
		return accessTokenValidator;
	}

	/**
	 * @param accessTokenValidator the accessTokenValidator to set
	 */
	public void setAccessTokenValidator(AccessTokenValidator accessTokenValidator) {
		this.accessTokenValidator = accessTokenValidator;
	}

	/**
	 * Token sources are tried in order: the parameter named STRINGS[27], matched ignoring case,
	 * then the token cookie. useCookie records the cookie case so that a bad cookie token can be
	 * cleared and treated as anonymous instead of raising an error.
	 */
	public AuthenticatedUser extractUserFromRequest (HttpServletRequest request, HttpServletResponse response)
	{
		AESCryptographer crypto = this.crypto;
		String at = GWUtil.getParamIgnoreCase(STRINGS[27], request);
		boolean useCookie = false;
		boolean userValidationException = false;
		if (GWUtil.isEmpty(at)) {
			Cookie tokenCookie = getTokenFromCookie(request);
			if (tokenCookie != null) {
				useCookie = true;
				at = tokenCookie.getValue();
			}
		}

		// With no token anywhere, the web adaptor header is the only remaining credential, and a
		// null result means an anonymous request.
		if (GWUtil.isEmpty(at)) {
			AuthenticatedUser authUser = checkForWebAdaptorAuthentication(request, response);
			if(authUser != null) return authUser;
			else return null;
		}

		try {
			AccessToken token = AccessToken.decrypt(at, crypto);
			String token_username = token.getUsername();
			// userValidationException marks failures of this check so the catch below rethrows
			// them instead of trying the header fallback. The caller gets a 404, and the response
			// removes both cookies.
			if(this.validateUserOnRequest == true){
				try{
					verifyUserMatch(request, token_username);
				}catch(Exception e){
					userValidationException = true;
					//An exception indicates that the token user does not match the web adaptor user
					deleteAuthCookie(request, response);
					deleteTokenCookie(request, response);
					throw new HttpException(HttpServletResponse.SC_NOT_FOUND, STRINGS[29], 
									Messages.getString(STRINGS[29]));
				}
			}
			// The validator is also told whether the token came from a cookie.
			boolean accessTokenValid = accessTokenValidator.validateToken(token, request, useCookie);
			if(accessTokenValid){
				// This HttpException is raised inside the try, so it reaches the catch below,
				// which first tries header authentication before handing it to GWMacros.throwIfHE.
				if (token.isSsl() && !request.isSecure()) {
					//Token is SSL only; reject non-secure requests with an HTTP forbidden error
					throw new HttpException(HttpServletResponse.SC_FORBIDDEN, STRINGS[28]);
				}
				return new AuthenticatedUser(token);
			} else {								
				// A token that fails validation does not end the request if the header identifies
				// a user; otherwise control falls through to the invalid-token handling.
				AuthenticatedUser authUser = checkForWebAdaptorAuthentication(request, response);
				if(authUser != null) return authUser;				
			}
		}
		catch (Exception e) {
			if(userValidationException) {
				//Rethrow exception as it was thrown by user validation
				throw e;
			}
				
			//Token could not be decrypted successfully
			AuthenticatedUser authUser = checkForWebAdaptorAuthentication(request, response);
			if(authUser != null)return authUser;		
			
			// If this call returns, control continues to the invalid-token handling below.
			GWMacros.throwIfHE(e);
		}

		//Invalid access token
		if (useCookie) {
			deleteTokenCookie(request, response);
			return null;
		} else 
		{
			AuthenticatedUser authUser = checkForWebAdaptorAuthentication(request, response);
			if(authUser != null) return authUser;			
		}
		
		throw new HttpException(INVALID_TOKEN_STATUS, STRINGS[26]);
	}

	public static Cookie getTokenFromCookie(HttpServletRequest request)
	{
		// Returns the first cookie whose name matches STRINGS[6] ignoring case, or null when the
		// request has no cookies or none match.
		boolean break2 = false;
		Cookie result = null;
		Cookie[] cookies = request.getCookies();
		if (cookies == null) return null;
		int i = 0;
		int j = cookies.length;
		while (i < j) {
			Cookie c = cookies[i];
			if (STRINGS[6].equalsIgnoreCase(c.getName())) {
				result = c;
				break2 = true;
			}
			if (break2) {
				break;
			}
			i++;
		}
		return result;
	}
	
	public static void deleteTokenCookie(HttpServletRequest request, HttpServletResponse response)
	{
		// An empty value with max age 0 tells the browser to drop its stored cookie, which works
		// only when the path matches the one the cookie was set with, here the context path.
		Cookie c = new Cookie(STRINGS[6], "");  //$NON-NLS-1$
		c.setPath(request.getContextPath());
		c.setMaxAge(0);
		response.addCookie(c);
	}
	
	public static void deleteAuthCookie(HttpServletRequest request, HttpServletResponse response)
	{
		// Same removal technique for the auth cookie, using the path that setAuthCookie sets.
		Cookie c = new Cookie(AUTH_COOKIE_NAME, "");
		c.setPath("");
		c.setMaxAge(0);
		response.addCookie(c);
	}
	/**
	 * Header STRINGS[2] carries a username encrypted with the web adaptor shared key. The portal
	 * community is tried first, then the identity store by search and by getUser, then the
	 * security store. An existing portal user goes to authenticateExistingUser and anything else
	 * to authenticateUnknownUser.
	 */
	public AuthenticatedUser checkForWebAdaptorAuthentication (HttpServletRequest request, HttpServletResponse response) {
		String authHeaderValue  = request.getHeader(STRINGS[2]);
		if (GWUtil.isEmpty(authHeaderValue )) return null;

		// Lazy initialization builds the shared decryptor on first need, so init's GWException can
		// surface from this method.
		if(webAdaptorCrypto==null) {
			init();
		}

		try {
			String username = webAdaptorCrypto.decrypt(authHeaderValue);
			// Only the text before the first separator of the decrypted value is kept as the
			// username.
			String[] parts = username.split("", 2); //$NON-NLS-1$ 
			if (parts != null && parts.length >= 1) {
				username = parts[0];
			}			

			if (username == null)
				return null;
			
			// The unaltered decrypted name is kept for identity-store calls and recorded as the
			// idp username, while username is rewritten for portal lookups.
			String usernameClone = username;
			// Reorder a domain-qualified name using the provider's domain separator
			int slashPos = username.indexOf("");              //$NON-NLS-1$
			if (slashPos > 0) {
				String name = username.substring(0, slashPos);
				String domain = username.substring(slashPos + 1);
				if (!GWUtil.isEmpty(name)) {
					username = domain + ENTERPRISE_PROVIDER + name;
					if(identityStoreProvider != null)
						username = domain + identityStoreProvider.getDomainSeperator() + name;
				}
			}
			GWUser idpUser = null;
			/**
			 * Searches the user details for a user in the external identity store provider
			 * based on search parameters specified in the identity store configuration.
			 */
			if(identityStoreProvider != null && identityStoreProvider.isEnterpriseUserStoreProviderConfigured() && identityStoreProvider.isUserSearchFieldConfigured()){
				// A search hit replaces the portal-side username with the identity store's
				// spelling.
				idpUser = identityStoreProvider.searchUser(usernameClone);
				if(idpUser!=null && idpUser.getUsername()!=null){
					username = idpUser.getUsername();
				}
			}
			
			final String sanitizedUsername = GWUtil.sanitizeUsernameForPortal(username, "");   //$NON-NLS-1$

			GWUser user = null;
			// This first lookup lowercases the sanitized name, while the second lookup below uses
			// it as is.
			user = community.getUser(sanitizedUsername.toLowerCase(), caseSensitiveLookup);
			if(user != null){
				//User exists
				return authenticateExistingUser(user, usernameClone, request, response);
			}else{
				/**
				 * Gets the user details for a user in the external identity store provider
				 * based on the username, unless the search already found the user.
				 */
				if(idpUser==null && identityStoreProvider != null && identityStoreProvider.isEnterpriseUserStoreProviderConfigured()){
					// Skipped when the search above already produced a user.
					idpUser = identityStoreProvider.getUser(usernameClone);
				}
				if(idpUser==null){
					//Check with the security manager
					idpUser = securityManager.getSecurityStore().getUser(sanitizedUsername);
				}
				if(idpUser != null){
					// The identity store record is renamed to the sanitized name, so both the
					// lookup below and any new account use the portal's form.
					idpUser.setUsername(sanitizedUsername);
					//Look up the portal user by the identity store username
					user = community.getUser(idpUser.getUsername(), caseSensitiveLookup);
					if(user != null){
						//User exists
						return authenticateExistingUser(user, usernameClone, request, response);
					}else{
						// idpUser is passed so that its details seed the new account.
						return authenticateUnknownUser(usernameClone, sanitizedUsername, idpUser, request, response);
					}
				}else{
					// Passing null makes authenticateUnknownUser build the account from the name
					// alone.
					return authenticateUnknownUser(usernameClone, sanitizedUsername, null, request, response);
				}
			}
		}
		catch (SecurityException e) {}
		catch (UnsupportedEncodingException e) {}

		// Reached only after one of the two swallowed exceptions.
		return null;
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
	
	/**
	 * Returns the first cookie whose name matches AUTH_COOKIE_NAME ignoring case, or null when the
	 * request has no cookies or none match.
	 */
	public static Cookie getAuthCookie(HttpServletRequest request) {
		boolean done = false;
		Cookie result = null;
		Cookie[] cookies = request.getCookies();
		if(cookies == null) return null;
		for( int i=0; i<cookies.length; i++) {
			if(cookies[i].getName().equalsIgnoreCase(AUTH_COOKIE_NAME)) {
				result = cookies[i];
				done = true;
			}
			if(done) break;
		}
		return result;
	}
	/**
	 * Same search as getAuthCookie, for the guest cookie name.
	 */
	public static Cookie getGuestAuthCookie(HttpServletRequest request) {
		boolean done = false;
		Cookie result = null;
		Cookie[] cookies = request.getCookies();
		if(cookies == null) return null;
		for( int i=0; i<cookies.length; i++) {
			if(cookies[i].getName().equalsIgnoreCase(GUEST_COOKIE_NAME)) {
				result = cookies[i];
				done = true;
			}
			if(done) break;
		}
		return result;
	}
	private void setAuthCookie(final HttpServletRequest request, final HttpServletResponse response, final String username) 
	throws ServletException, UnsupportedEncodingException {
		// The user is read from the database rather than the community, and a missing user aborts
		// with a ServletException naming the user.
		GWUser user = database.getUser(username);
		if (user == null) throw new ServletException(STRINGS[9] + username + STRINGS[12] + STRINGS[11] + STRINGS[7]);
		GWAccount account = accounts.getAccount(user.getAccountId());

		String referer = getReferer(request);

		// The token binds the username, a value built from STRINGS[10] and the referer, and the
		// user's session generation. An account marked all-SSL yields an SSL-only token, which
		// extractUserFromRequest rejects on non-secure requests.
		AccessToken token = AccessToken.newClassicAccessToken(username, STRINGS[10] + referer, user.getSessionGeneration()); 
		token.setExpiresInMinutes(DEFAULT_MAX_AGE);
		if (account.isAllSSL()) token.setSsl(true);
		String at = token.encrypt(this.crypto);

		// Nine values fill the format; a null culture or region becomes an empty string so the
		// word null never appears in the cookie.
		String cookieVal = String.format(AUTH_COOKIE_FORMAT, 
				user.getUsername(), 
				user.getAccess(),
				at,
				user.getAccountId(),
				user.getRole(),
				account.isAllSSL(),
				(user.getCulture() == null ? "" : user.getCulture()),
				(user.getRegion() == null ? "" : user.getRegion()),
				STRINGS[8]); 
		// URL-encoded with charset STRINGS[4]; authenticateExistingUser decodes with the same
		// charset before parsing the value as JSON.
		Cookie c = new Cookie(AUTH_COOKIE_NAME, URLEncoder.encode(cookieVal, STRINGS[4])); 
		c.setMaxAge(DEFAULT_MAX_AGE);
		c.setSecure(account.isAllSSL());
		c.setPath("");
		c.setDomain(getCookieDomain(request));
		response.addCookie(c);

		// When the request still carries a guest cookie, the token cookie is removed. Any failure
		// here is ignored so that the sign-in is not undone.
		try {
			Cookie guestCookie = getGuestAuthCookie(request);
			if (guestCookie != null) {
				deleteTokenCookie(request, response);
			}
		}
		catch (Exception e) {}
		// The last-login update and the sign-in log happen only after the cookie is added.
		community.updateUserLastLogin(username);
		if(username != null && !username.isEmpty())
			PortalLogger.log(Level.INFO, GWLogCode.USER_SIGN_IN_EVENT.params(new Object [] { username }));
	}

	private void setGuestAuthCookie(final HttpServletRequest request, final HttpServletResponse response) 
	throws ServletException, UnsupportedEncodingException {
		// Guest cookies are never marked secure and follow the auth cookie's lifetime, path and
		// domain rules. If an auth cookie arrived with the request, the token cookie is removed.
		String cookieVal = String.format(GUEST_COOKIE_FORMAT, STRINGS[5]); 
		Cookie c = new Cookie(GUEST_COOKIE_NAME, URLEncoder.encode(cookieVal, STRINGS[4])); 
		c.setMaxAge(DEFAULT_MAX_AGE);
		c.setSecure(false);
		c.setPath("");
		c.setDomain(getCookieDomain(request));
		response.addCookie(c);
		Cookie authCookie = getAuthCookie(request);
		if (authCookie != null) {
			deleteTokenCookie(request, response);
		}

	}
	private static String getCookieDomain(HttpServletRequest request) {
		// Header STRINGS[19] is the marker that getReferer also checks. When it is present, the
		// host of the URL in header STRINGS[20] is preferred, falling back to the server name when
		// that URL is missing, malformed or hostless.
		if (null != request.getHeader(STRINGS[19])) {
			String portalUrl = request.getHeader(STRINGS[20]);
			try {
				URL url = new URL(portalUrl);
				String host = url.getHost();
				if (!GWUtil.isEmpty(host)) return host;
			} catch (MalformedURLException e) {}

			return request.getServerName();
		}
		
		try {
			// Without the marker, the local machine's canonical name, normalized to upper case,
			// becomes the domain; an unresolvable host falls back to the request's server name.
			String canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
			String domain = StringUtil.normalize(canonicalHostName, StringUtil.UPPER);
			return domain;
		}
		catch (UnknownHostException e) {}
		
		return request.getServerName();
	}
	public static String getReferer(HttpServletRequest httpRequest) {
		String refererUrl = "";
		// The referer comes from header STRINGS[20] when the marker header is present, and from
		// the request's base URL otherwise.
		boolean behindLB = httpRequest.getHeader(STRINGS[19]) != null;
		if (behindLB) {
			refererUrl = httpRequest.getHeader(STRINGS[20]);
		}
		else {
			refererUrl = GWUtil.getBaseUrl(httpRequest);
		}
		return refererUrl;
	}
	/**
	 * Sets the authentication cookie and returns the Authenticated user
	 */
	private AuthenticatedUser authenticateExistingUser(GWUser user, String idpUsername, HttpServletRequest request, HttpServletResponse response){
		//Check if the user can log in based on the installed licenses (number of user account available)
		boolean done = false;
		// The license check comes first, so an over-limit account is refused with 403 before any
		// profile refresh or cookie work.
		if(licenseManager.canAccountLogin(user) == false){
			throw new HttpException(HttpServletResponse.SC_FORBIDDEN, 
					STRINGS[17],Messages.getString(STRINGS[17]));
		} //End can account log in

		//Only users created through an enterprise identity provider are signed in here
		if (!user.getProvider().equalsIgnoreCase(ENTERPRISE_PROVIDER_NAME) && !user.getProvider().equalsIgnoreCase(ENTERPRISE_PROVIDER)) {
			// A user whose provider matches neither enterprise name is logged and gets null, which
			// checkForWebAdaptorAuthentication passes back as no authenticated user.
			PortalLogger.log(Level.WARNING, GWLogCode.USER_ACCOUNT_IS_NOT_CREATED_WITH_AN_ENTERPRISE_IDP.params(new Object[] { user.getUsername() } ));
			return null;
		}
		// Group membership is refreshed only for a provider other than STRINGS[18] when a groups
		// provider is configured.
		if (user.getProvider() != null && 
				!user.getProvider().equalsIgnoreCase(STRINGS[18]) && 
				(identityStoreProvider != null && identityStoreProvider.isGroupsProviderConfigured())){
			//Refresh group membership from the identity store provider
			identityStoreProvider.refreshUserMembership(user);
		}

		//Refresh user details if the user has not been updated recently
		if(isStale(user)){
			// The refresh copies only full name and email, and it persists them only when a record
			// was found.
			PortalLogger.debug(STRINGS[9] + user.getUsername() + STRINGS[14]
					+ STRINGS[16]);	
			GWUser enterpriseUser;
			/**
			 * If an enterprise user store is configured, search the user and fall back to the username lookup
			 * Else get user details from the security store
			 */
			if(identityStoreProvider != null && identityStoreProvider.isEnterpriseUserStoreProviderConfigured()){
				// Both identity-store calls use the name as the identity provider gave it, not the
				// portal username.
				enterpriseUser = identityStoreProvider.searchUser(idpUsername);
				if(enterpriseUser == null){
					enterpriseUser = identityStoreProvider.getUser(idpUsername);
				}
			}else{
				enterpriseUser = securityManager.getSecurityStore().getUser(user.getUsername());
			}
			if(enterpriseUser!=null){
				user.setFullName(enterpriseUser.getFullName());
				user.setEmail(enterpriseUser.getEmail());
				community.updateUser(user);
			}
		}

		// Without an auth cookie, a new one is set. done records a failed attempt so that the
		// existing-cookie branch, where authCookie would be null, is skipped.
		boolean authCookieSet = false;
		Cookie authCookie = getAuthCookie(request);
		if (authCookie == null) {
			try {
				setAuthCookie(request, response, user.getUsername());
				authCookieSet = true;
			}
			catch(Exception e) {
				PortalLogger.debug(e);
				PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_SET_AUTH_COOKIE_FOR_USER.params(new Object[] { user.getUsername(), e.getLocalizedMessage() } ));
				GWMacros.throwIfHE(e);
				done = true;
			}
		}
		// An existing cookie is decoded and its STRINGS[13] field is compared with this user
		// ignoring case; a cookie belonging to someone else is replaced.
		if (!done && !authCookieSet) {
			com.esri.gw.util.json.JSONObject cookieDataJSON = null;
			try {
				cookieDataJSON = new com.esri.gw.util.json.JSONObject(URLDecoder.decode(authCookie.getValue(), STRINGS[4]));
				String cookieUsername = cookieDataJSON.getString(STRINGS[13]);
				if (!user.getUsername().equalsIgnoreCase(cookieUsername)) {
					try { setAuthCookie(request, response, user.getUsername()); } 
					catch (Exception e) { 
						PortalLogger.debug(e);
						PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_SET_AUTH_COOKIE_FOR_USER.params(new Object[] { user.getUsername(), e.getLocalizedMessage() } ));
						GWMacros.throwIfHE(e);
					}
				}
			} 
			catch (UnsupportedEncodingException e) {
				PortalLogger.debug(e);
				PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_DECODE_AUTH_COOKIE_VALUE);
			}
		}
		// The result carries the same tier and flag as accounts created by
		// authenticateUnknownUser.
		AuthenticatedUser authUser = new AuthenticatedUser(user.getUsername(), false);
		authUser.setAuthTier(STRINGS[15]);
		return authUser;
	}
	/**
	 * Checks the guest access policy and sets a guest cookie when account creation is not allowed.
	 * Otherwise creates an account based on policies specified,
	 * sets auth cookie and returns AuthenticatedUser for the new account
	 * @param usernameClone username as given by the identity provider
	 * @param username sanitized portal username
	 * @param user identity store user, or null
	 */
	private AuthenticatedUser authenticateUnknownUser(final String usernameClone, final String username,GWUser user, final HttpServletRequest request, final HttpServletResponse response){
		//User does not exist in the portal
		//Check guest access policies
		if(guestAccessEnabled == false){
			// With guestAccessEnabled false, no account is created: a guest cookie is set and null
			// is returned, and failing to set that cookie raises GWException STRINGS[24].
			try {
				setGuestAuthCookie(request, response);
			} catch (Exception e) {
				//Cookie could not be set
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_SET_GUEST_AUTH_COOKIE.params(new Object[] { e.getLocalizedMessage() } ));
				throw new GWException(STRINGS[24]);
			}
			return null;
		}else{
			if(user==null){
				//Check if the user has a username that complies with built in store policies
				//Possible lengths of usernames are determined by the implementation of the getMinUsernameChars and getMaxUsernameChars methods in identity store
				if(GWUtil.isValidUserGivenName(username, identityStoreProvider.getMinUsernameChars(), identityStoreProvider.getMaxUsernamechars()) == false){
					PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_CREATE_USER_INVALID_USERNAME_OR_PASSWORD_SPECIFIED.params(new Object[] { username} ));
					throw new GWException(STRINGS[25]);
				}else{
					//Create the user
					user = new GWUser(); 
					user.setUsername(username);
					user.setFullName(username);
					user.setEmail("");
				}
			}

			// Every new account gets these defaults wherever its details came from: empty
			// password, enabled, the default account, public access, the account_user role and no
			// security question (-1).
			user.setIdpUsername(usernameClone);
			user.setPassword(""); //Password is set to empty
			user.setDisabled(false);
			user.setAccountId(defaultAccountId);
			user.setPreferredView(STRINGS[22]);
			user.setProvider("");
			user.setOrganization(null);
			// Long arithmetic, since storageQuota is long: the default 2048 becomes 2048*1024*1024
			// = 2,147,483,648 bytes with no int overflow.
			user.setStorageQuota(storageQuota*1024*1024);
			user.setCreated(new Date(System.currentTimeMillis()));
			user.setRole(GWUserRole.account_user);
			user.setSecurityQuestionIdx(-1);
			user.setAccess(GWUserAccess.Public); 

			// The checks run in order: duplicate name, license slot, registration, then portal
			// creation. A failure before createUser leaves this method without having created a
			// community record.
			if (community.doesUserExist(user.getUsername(), false)) {
				throw new HttpException(STRINGS[21], Messages.getString(STRINGS[21]));
			}

			//Check if the client has a free slot for creating a hosted user
			if(this.licenseManager != null && this.licenseManager.canCreateNewAccount(user) == false){
				throw new HttpException(HttpServletResponse.SC_FORBIDDEN, 
						STRINGS[23], Messages.getString(STRINGS[23]));
			}
			// The object returned by registerUser replaces user, and a null result is reported
			// with the same duplicate-user error.
			user = securityManager.getSecurityStore().registerUser(user, null);
			if (user == null){
				throw new HttpException(STRINGS[21], Messages.getString(STRINGS[21]));
			}
			community.createUser(user);			

			//Refresh groups from the identity store provider
			if (identityStoreProvider != null && identityStoreProvider.isGroupsProviderConfigured()){
				// Groups are refreshed only after the portal record exists.
				identityStoreProvider.refreshUserMembership(user);								
			}

			try {
				// setAuthCookie looks the sanitized name up again in the database. A failure is
				// logged, and if throwIfHE returns, the user is still returned as authenticated.
				setAuthCookie(request, response, username);
			} 
			catch (Exception e) {
				PortalLogger.debug(e);
				PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_SET_AUTH_COOKIE_FOR_USER.params(new Object[] { username, e.getLocalizedMessage() } ));
				GWMacros.throwIfHE(e);
			}
			AuthenticatedUser authUser = new AuthenticatedUser(username, false);
			authUser.setAuthTier(STRINGS[15]);
			return authUser;
		}
	}
	/**
	 * Verifies if a user is stale based on the user's last modification time
	 */
	private boolean isStale(final GWUser user){
		// With the default 7200 seconds, the cutoff is now minus 7,200,000 ms, so a user modified
		// three hours ago is stale and one modified an hour ago is not. The product 1000 *
		// staleThresholdSeconds is computed as a long.
		return user.getModified().getTime() < System.currentTimeMillis() - 1000 * staleThresholdSeconds;	
	}

	/**
	 * Returns normally when the names agree or when the request has no header, and throws
	 * Exception STRINGS[3] otherwise. The header's name gets the same first-part and domain
	 * reordering as in checkForWebAdaptorAuthentication.
	 */
	private void verifyUserMatch(HttpServletRequest request, String username) throws Exception
	{
		String authHeaderValue  = request.getHeader(STRINGS[2]);
		if (GWUtil.isEmpty(authHeaderValue )) return;

		if(webAdaptorCrypto==null) {
			init();
		}

		String validatedUser = webAdaptorCrypto.decrypt(authHeaderValue);

		String[] parts = validatedUser.split("", 2);   //$NON-NLS-1$
		if (parts != null && parts.length >= 1) {
			validatedUser = parts[0];
		}			

		// A header that decrypts to an empty name counts as a mismatch.
		if(GWUtil.isEmpty(validatedUser)) throw new Exception(STRINGS[3]);

		String sanitizedUsername = validatedUser;

		// Reorder a domain-qualified name using the provider's domain separator
		int slashPos = sanitizedUsername.indexOf("");             //$NON-NLS-1$
		if (slashPos > 0) {
			String name = sanitizedUsername.substring(0, slashPos);
			String domain = sanitizedUsername.substring(slashPos + 1);
			if (!GWUtil.isEmpty(name)) {
				sanitizedUsername = domain + ENTERPRISE_PROVIDER + name;
				//If an identityStoreProvider is configured, use the domain seperator specified by the provider
				if(identityStoreProvider != null)
					sanitizedUsername = domain + identityStoreProvider.getDomainSeperator() + name;
			}
		}

		// Both names are lowered only for a case-insensitive store, so the comparison below is
		// exact otherwise.
		if(this.caseSensitiveLookup == false){
			//Compare case-insensitively when the identity store is not case sensitive
			username = username.toLowerCase();
			sanitizedUsername = sanitizedUsername.toLowerCase();
		}

		//Simple string comparison of the usernames
		if(username.equals(sanitizedUsername)){
			return;
		}
		// When the direct comparison fails, the identity store's record for the header name, found
		// by search and then by getUser, can still match. Its username is compared exactly against
		// the token name, which may already be lowercased.
		GWUser idpUser = null;
		/**
		 * Searches the user details for a user in the external identity store provider
		 * based on search parameters specified in the identity store configuration.
		 */
		if(identityStoreProvider != null && identityStoreProvider.isEnterpriseUserStoreProviderConfigured()){
			idpUser = identityStoreProvider.searchUser(validatedUser);
			if(idpUser == null){
				/**
				 * Searches the user details for a user in the external identity store provider
				 * based on username specified in the identity store configuration.
				 */
				idpUser = identityStoreProvider.getUser(validatedUser);
			}
			if(idpUser!= null){
				//Compare the IDP user's username with the username
				if(username.equals(idpUser.getUsername())){
					return;
				}
			}
		}
		// No rule matched, so extractUserFromRequest treats the token as belonging to another
		// user.
		throw new Exception(STRINGS[3]);
	}
	
	
	
	public long getStorageQuota() {
		return this.storageQuota;
	}

	/**
	 * Value in megabytes, converted to bytes only when a user is created.
	 */
	public void setStorageQuota(final long storageQuota) {
		this.storageQuota = storageQuota;
	}

	public String getDefaultAccountId() {
		return defaultAccountId;
	}

	public void setDefaultAccountId(String defaultAccountId) {
		this.defaultAccountId = defaultAccountId;
	}

	public GWAccounts getAccounts() {
		return accounts;
	}

	public void setAccounts(GWAccounts accounts) {
		this.accounts = accounts;
	}
	public PortalLicenseManager getLicenseManager() {
		return licenseManager;
	}

	/**
	 * authenticateExistingUser calls this manager without a null check, so it must be set before
	 * existing users sign in through the header.
	 */
	public void setLicenseManager(PortalLicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	public GWDatabase getDatabase() {
		return database;
	}

	/**
	 * setAuthCookie reads users and their session generation from this database.
	 */
	public void setDatabase(final GWDatabase database) {
		this.database = database;
	}

	public AESCryptographer getCrypto() {
		return crypto;
	}

	/**
	 * Tokens issued by setAuthCookie and tokens read by extractUserFromRequest both use this key,
	 * so a token decrypts only under the key that encrypted it.
	 */
	public void setCrypto(AESCryptographer crypto) {
		this.crypto = crypto;
	}
	
}
