/*
 * Identifies the caller from an encrypted access token, taken first from the Authorization header,
 * then from a request parameter, then from a cookie. The token is decrypted with the crypto set
 * through setCrypto and checked by the validator set through setAccessTokenValidator, so both must
 * be set before a request carries a token.
 */
package com.esri.gw.security;

import com.esri.gw.HttpException;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Handles secured requests by validating encrypted access tokens.</p> 
 *
 */
public class GWSecurityRequestHandlerAgolImpl implements GWSecurityRequestHandler
{
	private static final int	invalidTokenStatus	= 498;


	@Override
	public void init()
	{

	}

	@Override
	public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse res)
	{
		String tokenString = SecurityUtil.getTokenFromAuthorizationHeader(req);
		if ( GWUtil.isEmpty(tokenString) )
			tokenString = GWUtil.getParamIgnoreCase(strings[0], req);
		// Tracks where the token came from: the validator is told, and a failing cookie token is
		// cleared instead of rejected.
		boolean tokenFromCookie = false;
		if ( GWUtil.isEmpty(tokenString) )
		{
			Cookie tokenCookie = getTokenFromCookie(req);
			if ( tokenCookie != null )
			{
				tokenFromCookie = true;
				tokenString = tokenCookie.getValue();
			}
		}
		if ( !GWUtil.isEmpty(tokenString) )
		{
			try
			{
				AccessToken token = AccessToken.decrypt(tokenString, crypto);
				if ( validator.validateToken(token, req, tokenFromCookie) )
				{
					// A token marked for SSL that arrives over a plain connection is refused with
					// 403, even though it passed validation.
					if ( token.isSsl() && !req.isSecure() )
						throw new HttpException(HttpServletResponse.SC_FORBIDDEN, strings[1]);
					return new AuthenticatedUser(token); 
				}
			}
			catch (Exception e) { GWMacros.throwIfHE(e); }
			// Reached when validation fails or the catch handler returns. A cookie token is then
			// deleted and null is returned, so the request goes on without a user. A header or
			// parameter token raises 498 instead.
			if ( tokenFromCookie )
			{
				deleteTokenCookie(req, res);
			}
			else throw new HttpException(invalidTokenStatus, strings[2]);
		}
		// No token from any source, so null marks the request as anonymous.
		return null;
	}


	/*************************************************************************************
	 ********************************  Cookie Methods  ***********************************
	 *************************************************************************************/

	
	/**
	 * <p>Gets the token cookie, if present.</p>
	 */
	public static Cookie getTokenFromCookie(HttpServletRequest r)
	{
		Cookie[] cookies = r.getCookies();
		if ( cookies != null )
		{
			for (Cookie c : cookies)
			{
				if ( strings[3].equals(c.getName()) )
					return c;
			}
		}
		return null;
	}
	
	/**
	 * <p>Deletes the client's token cookie.</p>
	 */
	public static void deleteTokenCookie(HttpServletRequest req, HttpServletResponse res)
	{
		Cookie c = new Cookie(strings[4], "");
		c.setPath(req.getContextPath());
		// Max age 0 tells the client to drop the cookie. The path is the context path because a
		// cookie is only replaced by one with the same name and path.
		c.setMaxAge(0);
		res.addCookie(c);
	}


	/*************************************************************************************
	 ******************************  Configuration Methods  ******************************
	 *************************************************************************************/

	public void setAccessTokenValidator(AccessTokenValidator validator)
	{
		this.validator = validator;
	}
	public void setCrypto(GWCryptographer crypto)
	{
		this.crypto = crypto;
	}
	
	protected AccessTokenValidator validator;
	private GWCryptographer crypto;

	private static final String[] strings;
	static
	{
		String[] a = new String[5];
		a[0] = decode("");
		a[1] = decode("");
		a[2] = decode("");
		a[3] = decode("");
		a[4] = decode("");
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
				case 0: key = 40; break;
				case 1: key = 89; break;
				case 2: key = 65; break;
				case 3: key = 18; break;
				default: key = 82; break;
			}
			// XOR with a key that cycles every five characters; for example, index 7 gives 7 % 5 =
			// 2, so the key is 65. Applying it twice restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
