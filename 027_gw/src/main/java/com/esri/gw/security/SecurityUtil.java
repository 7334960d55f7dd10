package com.esri.gw.security;

import com.esri.gw.HttpException;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>General utility methods.</p> 
 *
 */
public final class SecurityUtil
{

	/*************************************************************************************
	 ****************************** Client Token Methods *********************************
	 *************************************************************************************/

	/**
	 * <p>Deletes the client's token cookie.</p>
	 */
	public static void deleteTokenCookie(HttpServletRequest req, HttpServletResponse res)
	{
		Cookie c = new Cookie(strings[1], "");
		c.setPath(req.getContextPath());
		c.setMaxAge(0);
		res.addCookie(c);
	}

	/**
	 * Adds a cookie holding the encrypted access token.
	 */
	public static Cookie addTokenCookie(AccessToken t, HttpServletRequest req, HttpServletResponse res, GWCryptographer crypto)
	{
		Cookie c = new Cookie(strings[4], t.encrypt(crypto));
		c.setPath(req.getContextPath());
		res.addCookie(c);
		return c;
	}

	/**
	 * Validates the user; on the first login through the identity provider the user is created on the fly.
	 */
	public static GWUser validateAndUpdateUser(String username, String password, GWSecurityManager securityManager, GWCommunity gwc, GWIdentityStoreProvider identityProvider)
	{
		boolean caseSensitive = true;
		if (identityProvider != null && identityProvider.isConfigured())
		{
			caseSensitive = identityProvider.isCaseSensitive();
		}
		
		GWUser gwu = null;
		if(gwc.doesUserExist(username,caseSensitive)){
			gwu = gwc.getUser(username,caseSensitive);
			if (gwu==null) {
				return null;
			} else {
				if ( gwu.getProvider() != null && gwu.getProvider().equals(strings[9]) )
				{
					GWUser u = securityManager.getSecurityStore().validateUser(username, password);
					if (null==u) return null;
				}
				else
				{
					if ( identityProvider == null || !identityProvider.isConfigured() || !identityProvider.validateUser(username, password) )
						return null;
				}
				return gwu;
			}
		} else {
			// validate user against configured identity provider.
			if ( identityProvider == null || !identityProvider.isConfigured() || !identityProvider.validateUser(username, password) )
				return null;
			gwu = identityProvider.getUser(username);
			gwu.setPassword("");
			gwu.setPreferredView(strings[8]);
			
			gwu.setOrganization(null);
			gwu.setDisabled(false);
			gwu.setProvider(strings[10]);
			gwu.setIdpUsername(username);
			gwu.setSecurityQuestionIdx(-1);
			gwu.setAccess(GWUserAccess.Public);
			gwu.setRole(GWUserRole.account_user);
			gwu.setStorageQuota(2147483648L);   // 2 GB
			gwu.setCreated(new Date(System.currentTimeMillis()));
			if(gwc.doesUserExist(gwu.getUsername(), caseSensitive)){
				gwu.setUsername(gwc.getUser(gwu.getUsername(),caseSensitive).getUsername());
			} else {
				// Check the AutomaticAccountCreationEnabled property
				if ( !identityProvider.isAutomaticAccountCreationEnabled() )	
					return null;
				
				// register this "new user"
				
				// There may still be an existing mixed-case user who can resolve
				// to that username.
				if ( gwc.doesUserExist(gwu.getUsername(), false) )
					throw new HttpException(strings[7], Messages.getString(strings[6]));
				if ( !GWUtil.isValidUserGivenName(gwu.getUsername()) )
					throw new HttpException(strings[12], Messages.getString(strings[11]));
				
				securityManager.getSecurityStore().registerUser(gwu, null);
			}
			return gwu;
		}
	}

	public static boolean validateAndUpdateUser(String username, String password, GWSecurityStore securityStore, GWCommunity gwc)
	{
		GWUser gwu = securityStore.validateUser(username, password);
		if (gwu!=null) {
			if(!gwc.doesUserExist(username)){
				gwc.createUser(gwu);
			} else {
				// If user already exists, sync up with the security store user.
				GWUser existingUser = gwc.getUser(username);
				if(!gwu.getEmail().equals(existingUser.getEmail()) || !gwu.getFullName().equals(existingUser.getFullName()))
				{
					// User's details don't match those in the security store so update them,
					// keeping the existing user's access and disabled state.
					gwu.setAccess(existingUser.getAccess());
					gwu.setDisabled(existingUser.isDisabled());
					gwc.updateUser(gwu);
				}
			}
			return true;
		} else {
			return false;
		}
	}


	public static boolean validateAndUpdateUser(String username, String password, String mfaCode, GWSecurityStore securityStore, GWCommunity gwc)
	{
		GWUser gwu = securityStore.validateUser(username, password);
		if (gwu!=null) {
			if(!gwc.doesUserExist(username)){
				gwc.createUser(gwu);
			} else {
				// If user already exists, sync up with the security store user.
				GWUser existingUser = gwc.getUser(username);
				if(!gwu.getEmail().equals(existingUser.getEmail()) || !gwu.getFullName().equals(existingUser.getFullName()))
				{
					// User's details don't match those in the security store so update them,
					// keeping the existing user's access and disabled state.
					gwu.setAccess(existingUser.getAccess());
					gwu.setDisabled(existingUser.isDisabled());
					gwc.updateUser(gwu);
				}
			}
		} else {
			return false;
		}

		if ( securityStore.validateMultiFactorCode(username, mfaCode) == null )
			return false;

		return true;
	}
	

	/**
	 * Gets the auth cookie, if present.
	 */
	public static String generateOAuth2AccessToken(String username, int expirationMinutes, GWDatabase database, GWCryptographer crypto)
	{
		return generateOAuth2AccessToken(username, expirationMinutes, database, crypto, null);
	}

	/**
	 * An encrypted OAuth2 access token of the user (of the user's organization and session), for the
	 * given client id (none when null), valid for the given minutes.
	 */
	public static String generateOAuth2AccessToken(String username, int expirationMinutes, GWDatabase database, GWCryptographer crypto, String clientId)
	{
		GWUser user = database.getUser(username);
		AccessToken token = AccessToken.newOAuth2AccessToken();
		token.setUsername(username);
		if (user != null) {
			token.setUserOrgId(user.getAccountId());
			token.setUserSessionGeneration(user.getSessionGeneration());
		}
		token.setOauthClientId(clientId);
		token.setExpiresInMinutes(expirationMinutes);
		return token.encrypt(crypto);
	}

	public static Cookie getAuthCookie(HttpServletRequest req)
	{
		Cookie[] cookies = req.getCookies();
		if ( cookies == null ) return null;
		for (int i=0; i < cookies.length; i++) 
			if (cookies[i].getName().equalsIgnoreCase(strings[0]))
				return cookies[i];

		return null;
	}

	public static Cookie getGuestAuthCookie(HttpServletRequest req)
	{
		Cookie[] cookies = req.getCookies();
		if ( cookies == null ) return null;
		for (int i=0; i < cookies.length; i++) 
			if (cookies[i].getName().equalsIgnoreCase(strings[5]))
				return cookies[i];

		return null;
	}

	/*************************************************************************************
	 **************************** Base Request URL Methods *******************************
	 *************************************************************************************/

	public static String getReferer(HttpServletRequest req)
	{
		String ref = req.getHeader(strings[2]);
		if ( ref != null )
			ref = req.getHeader(strings[3]);
		else ref = GWUtil.getBaseUrl(req);
		return ref;
	}

	public static String getRequestIP(HttpServletRequest req) 
	{
		String ip;
		String xforward = req.getHeader(strings[15]);
		if ( xforward != null)
			ip = xforward + "" + req.getRemoteAddr();
		else ip = req.getRemoteAddr();
		String[] ips = ip.split("");
		return ips[0]; //Returns first IP address in list
	}

	public static void deleteCookie(HttpServletRequest req, HttpServletResponse res, String cookieName, Cookie cookie) 
	{
		if( cookie!=null )
		{
			cookie.setValue("");
			cookie.setMaxAge(0);
			res.addCookie(cookie);
		}
		else
		{
			Cookie c = new Cookie(cookieName, "");
			c.setPath(req.getContextPath());
			c.setMaxAge(0);
			res.addCookie(c);
		}
	}
	
	public static String getTokenFromAuthorizationHeader(HttpServletRequest req)
	{
		String token = extractPrefixedToken(req.getHeader(strings[14]));
		if ( GWUtil.isEmpty(token) )
			token = extractPrefixedToken(req.getHeader(strings[13]));
		
		return token;
	}
	
	/**
	 * Extracts the token that follows the expected scheme prefix of a header value.
	 * @return The token or <code>null</code> if the header value was empty or lacked the prefix.
	 */
	private static String extractPrefixedToken(String authHeader)
	{
		if ( GWUtil.isEmpty(authHeader) || !authHeader.startsWith(strings[16]) )
			return null;
		
		return authHeader.substring(strings[17].length(), authHeader.length()).trim();
	}

	/*************************************************************************************
	 ********************************  Configuration  ************************************
	 *************************************************************************************/ 
	private static final String ssoCookieName		= decode("");
	private static final String tokenKeyName		= decode("");
	private static final String guestTokenKeyName	= decode("");
	private static final String sessionKeyName		= decode("");
	private static final String refererKeyName		= decode("");

	private static final String[] strings;
	static
	{
		String[] a = new String[18];
		a[0] = decode("");
		a[1] = decode("");
		a[2] = decode("");
		a[3] = decode("");
		a[4] = decode("");
		a[5] = decode("");
		a[6] = decode("");
		a[7] = decode("");
		a[8] = decode("");
		a[9] = decode("");
		a[10] = decode("");
		a[11] = decode("");
		a[12] = decode("");
		a[13] = decode("");
		a[14] = decode("");
		a[15] = decode("");
		a[16] = decode("");
		a[17] = decode("");
		strings = a;
	}

	// Restores an obfuscated string constant.
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 87; break;
				case 1: key = 91; break;
				case 2: key = 71; break;
				case 3: key = 64; break;
				default: key = 69; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
