/*
 * Authenticates a request only by reading a username from one fixed header, with no token or
 * password check.
 */
package com.esri.gw.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Handles secured requests by trusting a fixed request header.</p> 
 *
 */
public class GWSecurityRequestHandlerHeaderImpl implements GWSecurityRequestHandler
{


	@Override
	public void init()
	{

	}

	@Override
	public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse res)
	{
		String username = req.getHeader(headerName);
		// An absent header yields null, meaning no user. Any present value, even an empty one,
		// becomes an AuthenticatedUser.
		return (username == null ? null : new AuthenticatedUser(username, false));
	}


	/*************************************************************************************
	 ******************************  Configuration Methods  ******************************
	 *************************************************************************************/

	private static final String headerName = decode("");

	// Restores an obfuscated string constant.
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 98; break;
				case 1: key = 86; break;
				case 2: key = 77; break;
				case 3: key = 86; break;
				default: key = 94; break;
			}
			// Each character is XORed with a key that repeats every five positions, so index 5
			// uses 98 again, like index 0.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
