/*
 * A servlet filter that reads a build number from a filter init parameter once in init and then
 * routes each HTTP request by its normalized URI path. When the path starts with one of two
 * prefixes followed by that build number and one of a few allowed continuations, the request is
 * forwarded inside the web application to the path with the prefix and build number removed. Any
 * other path, or any request while no build number is set, continues down the filter chain
 * unchanged. The build number is static, so all instances of the filter share it.
 */
package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class BuildNumFilter implements Filter {

	private static String initParamName = decode("");
	/**
	 * Stays null when the init parameter is absent, which makes doFilter pass every request
	 * straight through.
	 */
	private static String buildNumber = null;
	/**
	 * Checked before secondaryPrefix, so a path that starts with both prefixes is always handled
	 * as primary.
	 */
	private String primaryPrefix = strings[11];
	private String secondaryPrefix = strings[10];

	private final static Log log = LogFactory.getLog(BuildNumFilter.class);

	/**
	 * Renders the full stack trace into a string so it fits into one log message.
	 */
	public static String getExceptionString(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		return sw.toString();
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// If reading the parameter throws, the error is only logged and filter startup still
			// succeeds.
			buildNumber = filterConfig.getInitParameter(initParamName);
			log.debug(strings[12] + buildNumber);
		} catch (Exception ex) {
			log.error(strings[13] + getExceptionString(ex));
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			URI requestURI = new URI(httpRequest.getRequestURI());
			// Normalizing collapses "." and ".." segments, so "/a/./b/../c" becomes "/a/c" before
			// any prefix test.
			String requestPath = requestURI.normalize().toString();
			log.debug(strings[9] + requestPath);
			if (buildNumber == null) {
				log.debug(strings[8] + requestPath);
				chain.doFilter(request, response);
			} else {
				if (requestPath.startsWith(primaryPrefix)) {
					forwardToBuildPath(request, response, chain);
				} else if (requestPath.startsWith(secondaryPrefix)) {
					forwardToSecondaryPath(request, response, chain);
				} else {
					chain.doFilter(request, response);
				}
			}
		} catch (Exception ex) {
		}
	}

	private void forwardToBuildPath(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			URI requestURI = new URI(httpRequest.getRequestURI());
			String requestPath = requestURI.normalize().toString();
			String localPath = "";
			// A match needs prefix, then build number, then one of five allowed continuations.
			// Anything after the build number must begin with one of them.
			String prefix = primaryPrefix + "" + buildNumber;
			int prefixLen = prefix.length();
			if (requestPath.startsWith(prefix + "" + strings[18]) || requestPath.startsWith(prefix + "" + strings[20])
					|| requestPath.startsWith(prefix + "" + strings[22])
					|| requestPath.startsWith(prefix + "" + strings[14])
					|| requestPath.startsWith(prefix + "" + strings[17])) {
				// Dropping prefixLen characters leaves the matched continuation and the rest of
				// the path, which becomes the forward target.
				localPath = requestPath.substring(prefixLen);
				log.debug(strings[15] + requestPath + strings[21] + localPath);
				request.getRequestDispatcher(localPath).forward(request, response);
			} else {
				// Reached when the path has the primary prefix but a different build number or no
				// allowed continuation.
				log.debug(strings[16] + requestPath);
				chain.doFilter(request, response);
			}
		} catch (Exception ex) {
			log.error(strings[19] + getExceptionString(ex));
		}
	}

	private void forwardToSecondaryPath(ServletRequest request, ServletResponse response, FilterChain chain) {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			URI requestURI = new URI(httpRequest.getRequestURI());
			String requestPath = requestURI.normalize().toString();
			String localPath = "";
			log.error(strings[0] + requestPath);
			// Same scheme as forwardToBuildPath, but with its own prefix and three allowed
			// continuations.
			String prefix = secondaryPrefix + "" + buildNumber;
			int prefixLen = prefix.length();
			if (requestPath.startsWith(prefix + "" + strings[4])
					|| requestPath.startsWith(prefix + "" + strings[6])
					|| requestPath.startsWith(prefix + "" + strings[7])) {
				localPath = requestPath.substring(prefixLen);
				log.debug(strings[2] + requestPath + strings[3] + localPath);
				request.getRequestDispatcher(localPath).forward(request, response);
			} else {
				log.debug(strings[1] + requestPath);
				chain.doFilter(request, response);
			}
		} catch (Exception ex) {
			log.error(strings[5] + getExceptionString(ex));
		}
	}

	public void destroy() {
	}

	/**
	 * Entries are read by index throughout the class, so their order matters. The instance fields
	 * can read this array because static initialization finishes before any instance is built.
	 */
	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
	};

	// Reverses the XOR masking applied to the string constants.
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		// Each character is XORed with one of five keys, chosen by its position modulo 5. Because
		// XOR undoes itself, applying the same keys again gives back the input.
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x1c;
					continue;
				case 1:
					chars[i] ^= 0x59;
					continue;
				case 2:
					chars[i] ^= 0x01;
					continue;
				case 3:
					chars[i] ^= 0x37;
					continue;
				default:
					chars[i] ^= 0x7E;
					continue;
			}
		}
		// Interning returns the canonical instance, so equal constants share one object.
		String decodedString = new String(chars).intern();
		return decodedString;
	}
}
