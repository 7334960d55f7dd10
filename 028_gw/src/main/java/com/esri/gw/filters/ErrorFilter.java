/*
 * Catches any throwable raised further down the servlet filter chain, and also one left in a
 * request attribute, then logs it and turns it into an HTTP error reply. handleError picks how
 * much to log by exception type, optionally mirrors the log to PortalLogger, and then wraps
 * everything else as a 500 HttpException. Depending on a request parameter it either writes a JSON
 * body built by generateJsonError with status 200, or sets the real status and forwards to one of
 * two dispatcher paths. Attribute names, header names and fixed texts all come from decodeString,
 * which lazily decodes and caches entries of the table filled by the static initializer. init must
 * run first because it supplies servletContext and environment.
 */
package com.esri.gw.filters;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpCacheUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorFilter implements Filter {
	private static final Log s_log = LogFactory.getLog(ErrorFilter.class);

	/**
	 * Raw table entries built once in the static initializer, indexed by the value decodeString
	 * derives from its id argument.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
	 * decoded yet.
	 */
	private static final String[] decodedStrings;

	/*
	 * Builds the encoded string table from two blocks, each with its own key.
	 */
	static {
		// The size 53 must match decodedStrings and cover every index decodeString can compute
		// from the ids used in this class.
		String[] strings = new String[53];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the current part; the first part is 8 chars, and each later part's length is
		// read from the character that follows the previous part.
		char partLength = 8;
		// Starts at -1 because the pos++ at the top of the loop moves it onto the first char, and
		// on later passes past the length character.
		int pos = -1;
		int key = 40;
		boolean lastBlock = false;
		// Seven-entry mask cycled by k % 7 and combined with the block key, so equal chars at
		// different offsets decode differently.
		int[] mask = { 46, 74, 47, 10, 65, 79, 87 };
		while (true) {
			pos++;
			// Math.min clips the last part of a block so the substring never runs past dataLength.
			char[] chars = data.substring(pos, Math.min(pos + partLength, dataLength)).toCharArray();
			int k = 0;
			while (k < chars.length) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				k++;
			}
			// Entries are interned, so equal decoded parts share one String instance.
			strings[count++] = new String(chars).intern();
			// After this, pos points at the length character of the next part, or past the end of
			// data when the block is done.
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			// The second pass sets lastBlock, so the loop stops after exactly two blocks.
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			partLength = 8;
			pos = -1;
			// The second block uses key 29 instead of 40, with the same mask and the same
			// part-length scheme.
			key = 29;
			lastBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[53];
	}

	/**
	 * These initializers must stay below the static block: static init runs in textual order, and
	 * decodeString needs encodedStrings to be set already.
	 */
	private static final String JSON_HTTP_ERROR_WIDGET_PARAM = decodeString(-5760, 18695);
	private static final String JSON_HTTP_ERROR_WRAPPER = decodeString(-5719, -23698);
	private static final String JSON_HTTP_ERROR_WRAPPER_MESSAGE_CODE_PROPERTY = decodeString(-5721, 23375);
	private static final String JSON_HTTP_ERROR_TOKEN_MESSAGE_CODE = decodeString(-5716, 27493);

	/**
	 * Set in init and put on the request in handleError; it is null until the container calls
	 * init.
	 */
	transient ServletContext servletContext;
	/**
	 * Read from a servlet context attribute in init and may be null; handleError checks for null
	 * before asking for allowLegacyContentType.
	 */
	private GWEnvironment environment;
	/**
	 * Compared with the wrapped error code to decide whether the extra response header is set on
	 * CORS-disconnect requests.
	 */
	private static final int tokenExpiredStatus = 498;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		/*
		 * Intercept an exception that is thrown further down the filter chain
		 * and handle it.
		 */
		try {
			// When the Authorization header carries a token, a request attribute is set to true
			// before the chain runs, so later code can see that a header token was used.
			String tokenKey = SecurityUtil.getTokenFromAuthorizationHeader(httpRequest);
			if (!GWUtil.isEmpty(tokenKey))
				httpRequest.setAttribute(decodeString(-5722, 10350), true);
			chain.doFilter(httpRequest, httpResponse);
		} catch (Throwable e) {
			// Returning here skips the stored-attribute check below, so one request is handled at
			// most once per thrown error.
			handleError(e, httpRequest, httpResponse);
			return;
		}
		/*
		 * An error may also have been stored in the request attributes.
		 */
		if (httpRequest.getAttribute(decodeString(-5731, 30297)) != null)
			handleError((Throwable) httpRequest.getAttribute(decodeString(-5738, -22243)), httpRequest, httpResponse);
	}

	/**
	 * Handles the error by logging it and then either writing it as a JSON
	 * document or forwarding the request to an error page.
	 *
	 * @param ex       the exception that was thrown further down the filter
	 *                 chain
	 * @param request  the request
	 * @param response the response
	 */
	@SuppressWarnings("unchecked")
	public void handleError(Throwable ex, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// A null result from getNodes changes several branches below: extra stack-trace logging, a
		// different portal context, and a different JSON body.
		Node[] counts = ProxyRequestCaptureFilter.getNodes();
		/*
		 * Store the servlet context on the request unless the marker attribute
		 * is already present.
		 */
		if (request.getAttribute(decodeString(-5743, 26781)) == null)
			request.setAttribute(decodeString(-5699, -16079), servletContext);
		// Stays null unless ex itself is an HttpException; in every other case a 500 wrapper is
		// created after logging.
		HttpException httpException = null;
		/*
		 * Portal logging is only used when running as portal and the request
		 * carries the flag.
		 */
		boolean isPortal = false;
		if (GWUtil.isPortal() &&
				(request.getAttribute(decodeString(-5741, -20626)) != null))
			isPortal = (Boolean) request.getAttribute(decodeString(-5736, -22824));

		if (ex instanceof HttpException) {
			httpException = (HttpException) ex;
			// HttpException is logged at warn level without a stack trace, because it already
			// carries its own status code and message.
			String errorCode = String.valueOf(httpException.getErrorCode());
			String exceptionMessageText = httpException.getMessage();
			String requestDetails = GWUtil.join((List<String>) request.getAttribute(decodeString(-5700, 24332)), "");
			String exceptionMessageCode = httpException.getMessageCode();

			s_log.warn(decodeString(-5735, 12341) + errorCode + decodeString(-5728, 25434) + exceptionMessageText
					+ decodeString(-5724, 19971) + requestDetails);
			if (isPortal)
				PortalLogger.log(Level.SEVERE,
						GWLogCode.GENERIC_4PARAMS.paramsSupplier(
								errorCode,
								exceptionMessageText,
								exceptionMessageCode,
								requestDetails));

		} else {
			if (ex instanceof GWException) {
				GWException gwException = (GWException) ex;
				String exceptionMessageText = gwException.getMessage();
				String exceptionMessageCode = gwException.getMessageCode();
				// This is the same detail-list attribute that generateJsonError passes to
				// httpExceptionToJson.
				String requestDetails = GWUtil.join((List<String>) request.getAttribute(decodeString(-5754, 2432)), "");

				if (requestDetails == null && ex.getCause() != null)
					requestDetails = ex.getCause().getMessage();

				boolean logStackTrace = true;
				// The NO_STACKTRACE option logs only the message code and text; the full trace is
				// still logged below if counts is null.
				if (gwException.getOptions() != null
						&& gwException.getOptions().contains(GWException.OPTIONS.NO_STACKTRACE)) {
					s_log.error(decodeString(-5720, 14977) + gwException.getMessageCode()
							+ decodeString(-5730, 14707) + gwException.getMessage());
					logStackTrace = false;
					if (isPortal) {
						PortalLogger.log(Level.SEVERE,
								GWLogCode.GENERIC_3PARAMS.paramsSupplier(
										exceptionMessageText,
										exceptionMessageCode,
										requestDetails));
						// When counts is null, the Node marker is set and the full stack trace is
						// logged anyway, so the portal log receives this entry twice.
						if (counts == null) {
							Node.setMarker("");
							logStackTrace = true;
						}
					}
				}

				if (logStackTrace) {
					// Client disconnects are not logged with a stack trace, but the portal entry
					// is still written.
					if (!isClientDisconnect(ex))
						s_log.error(decodeString(-5757, -25224), ex);
					if (isPortal)
						PortalLogger.log(Level.SEVERE,
								GWLogCode.GENERIC_3PARAMS.paramsSupplier(
										exceptionMessageText,
										exceptionMessageCode,
										requestDetails));
				}
			}

			// A GWException reaches here only when counts is null, so it is logged a second time,
			// now together with a generic 500 portal entry.
			if (!(ex instanceof GWException) || counts == null) {
				if (!isClientDisconnect(ex))
					s_log.error(decodeString(-5713, -25002), ex);
				if (isPortal)
					PortalLogger.log(Level.SEVERE,
							GWLogCode.GENERIC_2PARAMS.paramsSupplier(
									String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR),
									ex.getMessage()));
			}
		}

		if (httpException == null) {
			// Wrap any other exception as an internal server error.
			httpException = new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					ex.getMessage(), ex);
		}

		// proxyError separates the project's own exception types from everything else; it picks
		// the JSON body shape and the error page used below.
		boolean proxyError = false;
		if (ex instanceof GWException || ex instanceof HttpException)
			proxyError = true;

		String jsonWidget = GWUtil.getParamIgnoreCase("", request);

		// Only an attribute equal to Boolean.TRUE counts; a missing or non-Boolean value leaves
		// this false.
		boolean isCORSDisconnect = Boolean.TRUE.equals(request.getAttribute(decodeString(-5715, 25871)));

		// The JSON path is taken only when the parameter matches one of two fixed values, ignoring
		// case; any other value, or no value, goes to an error page.
		if (jsonWidget != null
				&& (decodeString(-5746, -28935).equalsIgnoreCase(jsonWidget) || decodeString(-5725, 13187).equalsIgnoreCase(jsonWidget))) {
			if (isCORSDisconnect && httpException.getErrorCode() == tokenExpiredStatus)
				response.setHeader(decodeString(-5733, -24763), decodeString(-5744, 30501));
			// The JSON path always replies 200 and carries the real error code inside the body.
			response.setStatus(HttpServletResponse.SC_OK);
			String contentType = decodeString(-5755, 22331);
			boolean isPJSON = JSONUtil.isPJSON(request);
			// The content type is overridden unless the request is PJSON, the client is a desktop
			// client, or the environment allows the legacy content type.
			if (!isPJSON && !GWUtil.isDesktopClient(request)
					&& (environment == null || !environment.allowLegacyContentType()))
				contentType = decodeString(-5734, -7358);

			String contentTypeParam = GWUtil.getParamIgnoreCase(decodeString(-5701, -27865), request);
			// A non-empty content-type parameter overrides the choice above unless legacy content
			// types are allowed.
			if (!GWUtil.isEmpty(contentTypeParam) && (environment == null || !environment.allowLegacyContentType()))
				contentType = decodeString(-5732, -5445);

			if (isPJSON)
				response.setHeader(decodeString(-5752, 5162), decodeString(-5698, 3396));

			response.setContentType(contentType);
			// The no-cache headers are added only if the response is not already marked as
			// cacheable.
			if (!HttpCacheUtil.isCached(response))
				HttpCacheUtil.setNoCache(response);
			String error = generateJsonError(request, response, httpException, proxyError);
			response.getWriter().print(error);
			return;
		} else {
			/*
			 * Keep the exception for the error page.
			 */
			request.setAttribute(decodeString(-5738, -22243), httpException);
			// On the forward path this header depends on the same CORS-disconnect and 498 checks
			// as the JSON path, but uses a different header entry.
			if (isCORSDisconnect && httpException.getErrorCode() == tokenExpiredStatus)
				response.setHeader(decodeString(-5758, -23971), decodeString(-5753, -14361));
		}

		// Unlike the JSON path, the forward path sends the real error code, for example 498 or
		// 500, as the HTTP status.
		response.setStatus(httpException.getErrorCode());
		/*
		 * Internal errors that are neither GWException nor HttpException go to
		 * the first error page, everything else to the second one.
		 */
		if (httpException.getErrorCode() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR &&
				!proxyError) {
			// For example, a NullPointerException becomes a 500 with proxyError false and lands
			// here, while a GWException is also 500 but goes to the second page.
			request.getRequestDispatcher(decodeString(-5742, -7338)).forward(request,
					response);
			return;
		}

		// environment is dereferenced here without a null check, so this path relies on init
		// having found the environment attribute.
		String openChatWebId = environment.getPortalHostname();
		String portalWebContext;

		// Determine portal web context.
		if (!GWUtil.isEmpty(request.getHeader(decodeString(-5726, 31802))) &&
				!GWUtil.isEmpty(openChatWebId)) {
			// Only the part after the last '/' of the hostname is kept; for example, a hostname
			// ending in "/web" contributes "web".
			portalWebContext = "" + openChatWebId.substring(openChatWebId.lastIndexOf('/') + 1) + decodeString(-5745, 632);
		} else {
			portalWebContext = null;
		}
		if (GWUtil.isEmpty(portalWebContext)) {
			// Fall back to another request header.
			String headerValue = request.getHeader(decodeString(-5714, 12653));
			if (!GWUtil.isEmpty(headerValue)) {
				portalWebContext = headerValue
						+ decodeString(-5749, -20053);
				// When counts is null, the header-based value is replaced by the request's own
				// context path.
				if (counts == null)
					portalWebContext = request.getContextPath();
			} else {
				portalWebContext = request.getContextPath();
			}
		}
		// The computed context is stored as a request attribute so the forwarded page can read it.
		request.setAttribute(decodeString(-5750, -21782), portalWebContext);
		request.getRequestDispatcher(decodeString(-5751, 22521))
				.forward(request, response);
	}

	@SuppressWarnings("unchecked")
	public static String generateJsonError(HttpServletRequest request,
			HttpServletResponse response, HttpException httpException,
			boolean proxyError) {
		String error = null;
		// The list may be null if the attribute was never set; it is passed unchanged to
		// httpExceptionToJson.
		List<String> detailList = (List<String>) request.getAttribute(decodeString(-5754, 2432));
		Node[] counts = ProxyRequestCaptureFilter.getNodes();

		JSONObject jsonError = new JSONObject();
		// A 500 that did not come from the project's exception types gets a generic body: the
		// code, a fixed message, and the message code only if present.
		if (httpException.getErrorCode() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR
				&& !proxyError) {
			// Generic error for exceptions that are neither GWException nor HttpException.
			JSONObject httpError = new JSONObject();
			httpError.put(decodeString(-5739, 7306), httpException.getErrorCode());
			httpError.put(decodeString(-5756, -6354), decodeString(-5759, 19200));
			if (httpException.getMessageCode() != null) {
				httpError.put(decodeString(-5697, 25759), httpException.getMessageCode());
			}
			jsonError.put(decodeString(-5729, -26218), httpError);
			// With counts null, the generic body is discarded and the full exception JSON is used
			// instead.
			if (counts == null)
				jsonError = GWUtil.httpExceptionToJson(httpException, detailList);
		} else {
			jsonError = GWUtil.httpExceptionToJson(httpException, detailList);
		}

		// Indented output when the request parameters ask for it.
		if ((decodeString(-5723, 27473).equalsIgnoreCase(GWUtil.getParamIgnoreCase("", request))) ||
				(decodeString(-5737, -30026).equalsIgnoreCase(GWUtil
						.getParamIgnoreCase(decodeString(-5748, -12214), request)))) {
			// toString(1) indents nested levels by one space; either of two parameter checks
			// selects it.
			error = jsonError.toString(1);
		} else {
			error = jsonError.toString();
		}

		String param = GWUtil.getParamIgnoreCase(decodeString(-5747, -25824), request);
		if (!GWUtil.isEmpty(param)) {
			// The parameter value is HTML-encoded with encodeHtml and placed before the JSON text,
			// with a fixed suffix after it.
			error = GWUtil.encodeHtml(param) + "" + error
					+ decodeString(-5718, 32762);
		}
		return error;
	}

	/**
	 * Called by the container this object belongs to.
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		servletContext = config.getServletContext();
		// getAttribute returns null when the attribute is missing; the cast then yields a null
		// environment rather than failing.
		environment = (GWEnvironment) servletContext.getAttribute(decodeString(-5740, -32421));
	}

	@Override
	public void destroy() {
	}

	/**
	 * Looks at the throwable and one cause level only, matching a fixed text in an IOException
	 * message.
	 */
	boolean isClientDisconnect(Throwable throwable) {
		if (throwable instanceof IOException &&
				throwable.getMessage() != null &&
				throwable.getMessage().contains(decodeString(-5717, -785)))
			return true;
		// Once the cause has a message, its result is returned directly, whether or not the cause
		// is an IOException.
		if (throwable.getCause() != null && throwable.getCause().getMessage() != null)
			return (throwable.getCause() instanceof IOException) &&
					throwable.getCause().getMessage().contains(decodeString(-5727, -8083));
		return false;
	}

	private static String decodeString(int stringId, int key) {
		// The id is XORed with a fixed constant and cut to 16 bits; for example -5760 is
		// 0xFFFFE980, which XOR 0xFFFFE98F gives index 15.
		int index = (((stringId ^ 0xffffe98f) & 0xffff));
		// The cache is keyed by index alone, so after the first decode the key passed on later
		// calls is not used.
		if (decodedStrings[index] == null) {
			// A null table entry is treated like an empty one, so it returns an empty result
			// without caching.
			char[] chars = java.util.Objects.toString(encodedStrings[index], "").toCharArray();
			if (chars.length == 0) {
				return "";
			}
			// The low byte of the first char picks the start value k1 from the table below; any
			// value not listed, namely 255, falls to the default.
			int firstChar = ((int) ((char) (chars[0] & 0xff)));
			int charsl = chars.length;
			
			int k1;
			switch (firstChar)
			{
				case 0: k1 = 121; break;
				case 1: k1 = 91; break;
				case 2: k1 = 240; break;
				case 3: k1 = 25; break;
				case 4: k1 = 150; break;
				case 5: k1 = 232; break;
				case 6: k1 = 170; break;
				case 7: k1 = 33; break;
				case 8: k1 = 103; break;
				case 9: k1 = 54; break;
				case 10: k1 = 213; break;
				case 11: k1 = 26; break;
				case 12: k1 = 195; break;
				case 13: k1 = 231; break;
				case 14: k1 = 224; break;
				case 15: k1 = 173; break;
				case 16: k1 = 100; break;
				case 17: k1 = 212; break;
				case 18: k1 = 63; break;
				case 19: k1 = 218; break;
				case 20: k1 = 76; break;
				case 21: k1 = 62; break;
				case 22: k1 = 41; break;
				case 23: k1 = 125; break;
				case 24: k1 = 57; break;
				case 25: k1 = 120; break;
				case 26: k1 = 3; break;
				case 27: k1 = 119; break;
				case 28: k1 = 211; break;
				case 29: k1 = 243; break;
				case 30: k1 = 73; break;
				case 31: k1 = 97; break;
				case 32: k1 = 48; break;
				case 33: k1 = 94; break;
				case 34: k1 = 226; break;
				case 35: k1 = 95; break;
				case 36: k1 = 217; break;
				case 37: k1 = 30; break;
				case 38: k1 = 79; break;
				case 39: k1 = 32; break;
				case 40: k1 = 71; break;
				case 41: k1 = 144; break;
				case 42: k1 = 98; break;
				case 43: k1 = 4; break;
				case 44: k1 = 58; break;
				case 45: k1 = 221; break;
				case 46: k1 = 69; break;
				case 47: k1 = 171; break;
				case 48: k1 = 250; break;
				case 49: k1 = 151; break;
				case 50: k1 = 198; break;
				case 51: k1 = 251; break;
				case 52: k1 = 77; break;
				case 53: k1 = 161; break;
				case 54: k1 = 155; break;
				case 55: k1 = 225; break;
				case 56: k1 = 50; break;
				case 57: k1 = 153; break;
				case 58: k1 = 152; break;
				case 59: k1 = 87; break;
				case 60: k1 = 230; break;
				case 61: k1 = 113; break;
				case 62: k1 = 51; break;
				case 63: k1 = 23; break;
				case 64: k1 = 2; break;
				case 65: k1 = 158; break;
				case 66: k1 = 34; break;
				case 67: k1 = 84; break;
				case 68: k1 = 102; break;
				case 69: k1 = 111; break;
				case 70: k1 = 146; break;
				case 71: k1 = 60; break;
				case 72: k1 = 65; break;
				case 73: k1 = 39; break;
				case 74: k1 = 254; break;
				case 75: k1 = 52; break;
				case 76: k1 = 246; break;
				case 77: k1 = 86; break;
				case 78: k1 = 209; break;
				case 79: k1 = 21; break;
				case 80: k1 = 210; break;
				case 81: k1 = 208; break;
				case 82: k1 = 239; break;
				case 83: k1 = 242; break;
				case 84: k1 = 70; break;
				case 85: k1 = 202; break;
				case 86: k1 = 27; break;
				case 87: k1 = 109; break;
				case 88: k1 = 222; break;
				case 89: k1 = 191; break;
				case 90: k1 = 136; break;
				case 91: k1 = 192; break;
				case 92: k1 = 185; break;
				case 93: k1 = 46; break;
				case 94: k1 = 93; break;
				case 95: k1 = 24; break;
				case 96: k1 = 249; break;
				case 97: k1 = 166; break;
				case 98: k1 = 75; break;
				case 99: k1 = 67; break;
				case 100: k1 = 255; break;
				case 101: k1 = 174; break;
				case 102: k1 = 35; break;
				case 103: k1 = 129; break;
				case 104: k1 = 147; break;
				case 105: k1 = 42; break;
				case 106: k1 = 31; break;
				case 107: k1 = 128; break;
				case 108: k1 = 227; break;
				case 109: k1 = 13; break;
				case 110: k1 = 140; break;
				case 111: k1 = 37; break;
				case 112: k1 = 38; break;
				case 113: k1 = 196; break;
				case 114: k1 = 216; break;
				case 115: k1 = 90; break;
				case 116: k1 = 177; break;
				case 117: k1 = 188; break;
				case 118: k1 = 122; break;
				case 119: k1 = 149; break;
				case 120: k1 = 85; break;
				case 121: k1 = 180; break;
				case 122: k1 = 245; break;
				case 123: k1 = 88; break;
				case 124: k1 = 59; break;
				case 125: k1 = 19; break;
				case 126: k1 = 156; break;
				case 127: k1 = 49; break;
				case 128: k1 = 133; break;
				case 129: k1 = 252; break;
				case 130: k1 = 81; break;
				case 131: k1 = 80; break;
				case 132: k1 = 182; break;
				case 133: k1 = 237; break;
				case 134: k1 = 229; break;
				case 135: k1 = 236; break;
				case 136: k1 = 126; break;
				case 137: k1 = 134; break;
				case 138: k1 = 10; break;
				case 139: k1 = 5; break;
				case 140: k1 = 193; break;
				case 141: k1 = 112; break;
				case 142: k1 = 201; break;
				case 143: k1 = 83; break;
				case 144: k1 = 40; break;
				case 145: k1 = 145; break;
				case 146: k1 = 36; break;
				case 147: k1 = 130; break;
				case 148: k1 = 138; break;
				case 149: k1 = 66; break;
				case 150: k1 = 248; break;
				case 151: k1 = 14; break;
				case 152: k1 = 197; break;
				case 153: k1 = 172; break;
				case 154: k1 = 11; break;
				case 155: k1 = 241; break;
				case 156: k1 = 167; break;
				case 157: k1 = 22; break;
				case 158: k1 = 206; break;
				case 159: k1 = 215; break;
				case 160: k1 = 184; break;
				case 161: k1 = 47; break;
				case 162: k1 = 157; break;
				case 163: k1 = 45; break;
				case 164: k1 = 9; break;
				case 165: k1 = 29; break;
				case 166: k1 = 143; break;
				case 167: k1 = 164; break;
				case 168: k1 = 139; break;
				case 169: k1 = 118; break;
				case 170: k1 = 165; break;
				case 171: k1 = 223; break;
				case 172: k1 = 163; break;
				case 173: k1 = 20; break;
				case 174: k1 = 186; break;
				case 175: k1 = 205; break;
				case 176: k1 = 183; break;
				case 177: k1 = 114; break;
				case 178: k1 = 92; break;
				case 179: k1 = 207; break;
				case 180: k1 = 179; break;
				case 181: k1 = 72; break;
				case 182: k1 = 1; break;
				case 183: k1 = 16; break;
				case 184: k1 = 106; break;
				case 185: k1 = 107; break;
				case 186: k1 = 124; break;
				case 187: k1 = 142; break;
				case 188: k1 = 28; break;
				case 189: k1 = 189; break;
				case 190: k1 = 168; break;
				case 191: k1 = 17; break;
				case 192: k1 = 194; break;
				case 193: k1 = 64; break;
				case 194: k1 = 6; break;
				case 195: k1 = 7; break;
				case 196: k1 = 169; break;
				case 197: k1 = 74; break;
				case 198: k1 = 101; break;
				case 199: k1 = 78; break;
				case 200: k1 = 127; break;
				case 201: k1 = 159; break;
				case 202: k1 = 200; break;
				case 203: k1 = 110; break;
				case 204: k1 = 108; break;
				case 205: k1 = 116; break;
				case 206: k1 = 253; break;
				case 207: k1 = 117; break;
				case 208: k1 = 219; break;
				case 209: k1 = 18; break;
				case 210: k1 = 203; break;
				case 211: k1 = 82; break;
				case 212: k1 = 43; break;
				case 213: k1 = 235; break;
				case 214: k1 = 12; break;
				case 215: k1 = 181; break;
				case 216: k1 = 89; break;
				case 217: k1 = 141; break;
				case 218: k1 = 154; break;
				case 219: k1 = 123; break;
				case 220: k1 = 44; break;
				case 221: k1 = 61; break;
				case 222: k1 = 214; break;
				case 223: k1 = 162; break;
				case 224: k1 = 105; break;
				case 225: k1 = 99; break;
				case 226: k1 = 55; break;
				case 227: k1 = 233; break;
				case 228: k1 = 190; break;
				case 229: k1 = 68; break;
				case 230: k1 = 244; break;
				case 231: k1 = 135; break;
				case 232: k1 = 204; break;
				case 233: k1 = 178; break;
				case 234: k1 = 175; break;
				case 235: k1 = 247; break;
				case 236: k1 = 132; break;
				case 237: k1 = 56; break;
				case 238: k1 = 176; break;
				case 239: k1 = 115; break;
				case 240: k1 = 199; break;
				case 241: k1 = 220; break;
				case 242: k1 = 96; break;
				case 243: k1 = 0; break;
				case 244: k1 = 8; break;
				case 245: k1 = 238; break;
				case 246: k1 = 160; break;
				case 247: k1 = 228; break;
				case 248: k1 = 15; break;
				case 249: k1 = 148; break;
				case 250: k1 = 53; break;
				case 251: k1 = 234; break;
				case 252: k1 = 137; break;
				case 253: k1 = 131; break;
				case 254: k1 = 104; break;
				default: k1 = 187; break;
			}
			// The low 8 bits of key seed the even-position stream; for example key 18695 is
			// 0x4907, giving 7 - k1, wrapped into 0..255.
			int evenKey = (key & 0xff) - k1;
			if (evenKey < 0)
				evenKey += 256;

			// Bits 8 to 15 seed the odd-position stream; for 0x4907 that is 73 - k1, again wrapped
			// into 0..255.
			int oddKey = ((key & 0xffff) >>> 8) - k1;
			if (oddKey < 0)
				oddKey += 256;
			
			// Even and odd positions are decoded by two separate key streams that advance
			// independently.
			for (int i = 0; i < charsl; i++)
			{
				// odd, even choice of keys
				if (i % 2 == 0)
				{
					chars[i] ^= evenKey;
					// get next key for odd, even scheme
					evenKey = (evenKey >>> 3 | evenKey << 5);

					// The next key mixes in the char just decoded, so every later char depends on
					// all earlier ones at the same parity.
					evenKey = (evenKey ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] ^= oddKey;
					// get next key for odd, even scheme
					oddKey = (oddKey >>> 3 | oddKey << 5);

					oddKey = (oddKey ^ chars[i]) & 0xff;
				}
			}
			// Interning makes repeated lookups of one entry return the same String instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
