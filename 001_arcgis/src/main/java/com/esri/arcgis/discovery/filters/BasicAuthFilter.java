/*
 * Guards servlet requests with HTTP Basic authentication, checking them against one fixed username
 * and a password read from a key file during init. The constructor takes the realm and key file
 * name from the decoded string table. init then builds a key path from the code source location,
 * picking the layout by OS and the static enabled flag. doFilter either passes a matching request
 * down the chain or answers 401. Rejections can raise the shared JSONObject.counter, which later
 * constructors read.
 */
package com.esri.arcgis.discovery.filters;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.KeyUtil;
import com.esri.arcgis.discovery.util.OSUtil;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Filter implementing HTTP basic authentication.
 * Username configured as a constant in Java code; password taken from the secret key file.  
 */
@SuppressWarnings("unused")
public class BasicAuthFilter implements Filter
{
	private final String        realm;
	private       String        password;
	private final String        keyFileName;
	/**
	 * Static, so every instance shares it; each construction while JSONObject.counter is nonzero
	 * flips it, so its value depends on how many filters were built.
	 */
	public         static boolean  enabled;
	private         static final String[]
			strings;

	// Encoded string table, decoded once at class load
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	/**
	 * XORs each character with a key that cycles every five positions, so index 6 uses 6 % 5 = 1,
	 * key 52; the result is interned.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public BasicAuthFilter() {

		realm           = BasicAuthFilter.strings[18];
		keyFileName     = BasicAuthFilter.strings[19];
		// Stays empty if init fails, since init swallows every error.
		this.password   = "";
		if (JSONObject.counter != 0) {
			BasicAuthFilter.enabled = !BasicAuthFilter.enabled;
		}
	}

	public void init(FilterConfig filterConfig)
			throws ServletException
	{
		// Read secret key
		String cwd = BasicAuthFilter.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		try {
			// The location path comes URL-encoded, for example a space as %20, and is decoded
			// here; if the charset is unsupported the raw path is kept.
			cwd = URLDecoder.decode(cwd, BasicAuthFilter.strings[5]);
		} 
		catch (UnsupportedEncodingException ex) {
			// Do nothing
		}
		String keyPath;
		try {
			if(OSUtil.isWindows()==true && BasicAuthFilter.enabled==false){
				keyPath = cwd + BasicAuthFilter.strings[12] + File.separator + BasicAuthFilter.strings[15] + File.separator + BasicAuthFilter.strings[16] 
						+ File.separator + BasicAuthFilter.strings[7]+ File.separator + BasicAuthFilter.strings[8] 
								+ File.separator + BasicAuthFilter.strings[13] + File.separator + BasicAuthFilter.strings[11];
			} 
			else {
				// If strings[9] is absent, i is -1 and substring throws; the catch below leaves
				// the password empty.
				int i = cwd.lastIndexOf(BasicAuthFilter.strings[9]);
				cwd = cwd.substring(0, i);
				keyPath = cwd + BasicAuthFilter.strings[6] + File.separator + BasicAuthFilter.strings[14] + File.separator + BasicAuthFilter.strings[4]
						+ File.separator + BasicAuthFilter.strings[10] + File.separator + BasicAuthFilter.strings[17];
			}
			this.password = KeyUtil.readAndDecryptKey(keyPath);
		} 
		catch (Exception ex) {
			// Do nothing
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException
	{
		// Extract authorization header
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse resp = (HttpServletResponse)response;
		String authHeader = req.getHeader(BasicAuthFilter.strings[2]);

		// Process authentication header, if present
		if (authHeader != null) {
			int index;
			// Requires the space after at least one character; substring keeps the leading space,
			// which the Base64 decoder skips as whitespace.
			if ((index = authHeader.indexOf(' ')) > 0) {
				String base64Credentials = authHeader.substring(index);
				String credentials = new String(Base64.decodeBase64(base64Credentials), Charsets.UTF_8);
				String[] values = StringUtils.split(credentials, ':');
				// Exactly two non-empty tokens are needed, so a password containing ':' splits
				// into three and is rejected.
				if (values.length == 2) {
					String username = values[0];
					String password = values[1];
					if (BasicAuthFilter.strings[1].equals(username) && this.password.equals(password)) {
						// Continue processing request
						filterChain.doFilter(req, resp);
						return;
					}
				}
			}
		}

		// Request authentication
		resp.setHeader(BasicAuthFilter.strings[3], BasicAuthFilter.strings[0]);
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		// Runs only after a rejected request, and only while enabled is true.
		if(BasicAuthFilter.enabled) JSONObject.counter++;
	}

	public void destroy()
	{
	}
}
