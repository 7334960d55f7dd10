/*
 * Builds the externally visible base URL of a servlet request from request headers, an optional
 * override URL and the request's own URL, and pulls an application name segment out of a URL.
 * determineRequestCtxURL works in stages. A forwarded-host branch or a port-only branch builds a
 * candidate. If that candidate is still empty, another header or the context path supplies a
 * fallback. A protocol header and a port header then rewrite the scheme and port, and a trailing
 * suffix is trimmed. Header names and patterns are read by index from lookupStrings, and the class
 * keeps no per-call state.
 */
package com.esri.arcgis.discovery.util;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestUtil {
	// strings are stored masked and unmasked once when the class is loaded
	private static final String lookupStrings[] = new String[]{
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), 
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), 
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), 
		unmask(""), unmask(""), 
	};
	
	public static final String X_FORWARDED_HOST = "";
	public static final String X_FORWARDED_REQUEST_CONTEXT = "";
	public static final String X_FORWARDED_PROTO = "";
	public static final String X_FORWARDED_PORT = "";
	
	/**
	 * Determines the externally accessible context URL for the request.
	 * 
	 * @param request
	 * @param appName
	 * @param optWebContextURL optional web override for context url
	 * @return request context url
	 * @throws Exception
	 */
	public static String determineRequestCtxURL(HttpServletRequest request, String appName, String optWebContextURL)
			throws Exception {
		// These two flags pick the branch: host header with or without the port header, port
		// header alone, or neither (fallback below).
		boolean hasForwardedPort = request.getHeader(lookupStrings[9]) != null;
		boolean hasForwardedHost = request.getHeader(lookupStrings[6]) != null;
		boolean hasOptWebContextUrl = (optWebContextURL != null && !optWebContextURL.isEmpty());
		
		String requestCtxURL = "";

		if (hasForwardedHost) {
			String serverHost = request.getHeader(lookupStrings[15]);

			if (serverHost != null && serverHost.length() > 0) {
				// The host value is cut only when the separator occurs after the first character;
				// the first trimmed piece is kept.
				if (serverHost.indexOf("") > 0) {
					serverHost = serverHost.split("")[0].trim();
				}

				String host = request.getServerName();

				// replaceFirst treats its first argument as a regular expression; the prefix built
				// from server name and port is swapped for one carrying the forwarded host.
				requestCtxURL = request
						.getRequestURL()
						.toString()
						.replaceFirst(lookupStrings[3] + host + lookupStrings[16] + host + ""
								+ request.getServerPort() + lookupStrings[4], lookupStrings[23] + serverHost + "");

				// ind is the first slash after the scheme marker, so the appName search starts in
				// the path and cannot match inside the host.
				int ind = requestCtxURL.indexOf('/',
						requestCtxURL.indexOf(lookupStrings[24]) + 2);

				// The index found in the normalized copy cuts the original string, so everything
				// before the appName segment is kept.
				int in = StringUtil.normalize(requestCtxURL, StringUtil.LOWER).indexOf(appName, ind + 1);

				// -1 means appName was not found, and the full URL is kept.
				if (in > 0) {
					requestCtxURL = requestCtxURL.substring(0, in);
				}
			}

			// An override URL replaces the host-derived value outright unless a port header is
			// present; in that case it only supplies the path tail.
			if (hasOptWebContextUrl && !hasForwardedPort) {
				requestCtxURL = optWebContextURL;
			} else if (hasForwardedPort) {
				String forwardedURL;
				if (hasOptWebContextUrl) {
					forwardedURL = optWebContextURL;
				} else {
					// Without an override, this header must be present, or forwardedURL is null
					// and the substring call below throws NullPointerException.
					forwardedURL = request.getHeader(lookupStrings[18]);
				}

				String forwardedTail = forwardedURL.substring(forwardedURL.indexOf("",
						forwardedURL.indexOf(lookupStrings[14]) + lookupStrings[20].length()));

				// The head (scheme and authority) of the current value is kept and the forwarded
				// tail appended, combining the forwarded host with the forwarded path.
				requestCtxURL = requestCtxURL.substring(0, requestCtxURL.indexOf("",
						requestCtxURL.indexOf(lookupStrings[25]) + lookupStrings[21].length()));

				//construct compound request ctx url
				requestCtxURL = requestCtxURL + forwardedTail;
			}

		} else if (hasForwardedPort) {
			String forwardedPortURL = request
					.getHeader(lookupStrings[7]);
			// With only the port header, one header value supplies both head and tail, each cut at
			// the separator found after a different marker.
			String fwdTail = forwardedPortURL.substring(forwardedPortURL.indexOf("",
					forwardedPortURL.indexOf(lookupStrings[12]) + lookupStrings[5].length()));
			String fwdHead = forwardedPortURL.substring(0, forwardedPortURL.indexOf("",
					forwardedPortURL.indexOf(lookupStrings[11]) + lookupStrings[1].length()));
			requestCtxURL = fwdHead + fwdTail;
		}
		
		// Reached when neither forwarded branch produced a value.
		if (requestCtxURL.equals("")) {
			requestCtxURL = request.getHeader(lookupStrings[19]);

			// The header is used only if it starts with one of two prefixes, compared
			// case-insensitively; otherwise the URL is rebuilt from the request URL and context
			// path.
			if (requestCtxURL != null && (requestCtxURL.toLowerCase().startsWith(lookupStrings[8]) || requestCtxURL.toLowerCase().startsWith(lookupStrings[22]))) {
				int ind = requestCtxURL.indexOf('/',
						requestCtxURL.indexOf(lookupStrings[2]) + 2);

				int in = StringUtil.normalize(requestCtxURL, StringUtil.LOWER).indexOf(appName, ind + 1);

				if (in > 0) {
					requestCtxURL = requestCtxURL.substring(0, in);
				}
			} else {
				String contextWithAppName = request.getContextPath();
				contextWithAppName = StringUtil.normalize(contextWithAppName, StringUtil.LOWER).replace("" + appName, "");

				// split also takes a regular expression; element 0 is the request URL up to the
				// first occurrence of the context path.
				String baseRoot = request.getRequestURL().toString().split(request.getContextPath())[0];
				requestCtxURL = baseRoot + contextWithAppName;
			}
		}

		String forwardedProto = request.getHeader(lookupStrings[17]); 
		if (forwardedProto != null && !requestCtxURL.toLowerCase().startsWith(forwardedProto.toLowerCase())) {
			int ind = requestCtxURL.indexOf(':');

			if (ind != -1) {
				requestCtxURL = forwardedProto
						+ requestCtxURL.substring(ind);
			}
		}

		String forwardedPort = request.getHeader(lookupStrings[10]);
		if (forwardedPort != null) {
			int startHost = requestCtxURL.indexOf(lookupStrings[13]);
			// hostPort runs from two characters past the authority marker to the next separator.
			String hostPort = requestCtxURL.substring(startHost + 2, requestCtxURL.indexOf("", startHost + 2));
			
			int hasPort = hostPort.indexOf(':');
			String newHostPort;

			// e.g. hostPort "h:80" with forwarded port "443" becomes "h" + literal + "443";
			// without a colon the port is appended.
			if (hasPort > -1) {
				// replace old port, with the value of the forwarded port
				newHostPort = hostPort.substring(0, hasPort)
						+ "" + forwardedPort;
			} else {
				newHostPort = hostPort + "" + forwardedPort;
			}

			// replace rewrites every occurrence of hostPort in the URL, not only the authority.
			requestCtxURL = requestCtxURL.replace(hostPort, newHostPort);

		}
		
		if (requestCtxURL.endsWith("")) {
			requestCtxURL = requestCtxURL.substring(0, requestCtxURL.lastIndexOf('/'));
		}

		return requestCtxURL;
	}
	
	/**
	 * From a URL parses the name of the discovered application
	 * 
	 * @param url
	 * @return app name
	 */
	public static String determineAppNameFromURL(String url) {
		
		// s starts two past the marker, then moves past the next two separators; e is the
		// following separator, or length-1 when none exists, which drops the last character.
		int s = url.indexOf(lookupStrings[0]) + 2;
		s = url.indexOf("", url.indexOf("", s) + 1);
		int e = url.indexOf("", s + 1);
		e = (e == -1) ? url.length() - 1 : e;
		return url.substring(s + 1, e);
	}

	public HttpRequestUtil() {
	}

	/**
	 * XORs each character with a key chosen by index modulo 5 (16, 16, 88, 106, 76), e.g. index 7
	 * uses key 88; the result is interned.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
