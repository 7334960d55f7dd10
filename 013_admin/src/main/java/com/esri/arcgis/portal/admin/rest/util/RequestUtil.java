/*
 * Reads headers and parameters from servlet requests by case-insensitive name and trims what it
 * returns. Empty values count as absent except in one variant. It also filters text for HTML,
 * checks required fields, builds a success/error JSON reply, and offers small string, array and
 * JSON list helpers. Names, encodings, keys and message parts come from a string table built in
 * the static block.
 */
package com.esri.arcgis.portal.admin.rest.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.HTMLInputFilter;
import com.esri.commons.web.rest.HttpException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
	public static final String TOMCAT_DEFAULT_ENCODING = "";
	/**
	 * Shared by every xssSanitize call; created once with its flag set to false.
	 */
	public static HTMLInputFilter inputFilter;
	private static final String[] strings;

	static {
		String[] strarr5 = RequestUtil.$getStrings();
		strings = strarr5;
		inputFilter = new HTMLInputFilter(false);
	}

	// Decodes the XOR-obfuscated string table
	private static String[] $getStrings() {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 61;
						break;
					case 1:
						key = 15;
						break;
					case 2:
						key = 35;
						break;
					case 3:
						key = 14;
						break;
					default:
						key = 46;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	public static String getHeaderIgnoreCase(String header, HttpServletRequest request) {
		// Headers are scanned in the order the container lists them, so the first matching name
		// wins. A matching header with an empty value is skipped and the search goes on.
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String name = headerNames.nextElement();
			String value = request.getHeader(name);
			if (name.equalsIgnoreCase(header) && !value.equals("")) {
				return value.trim();
			}
			// Some headers are also looked up under alternative names
			if (header.equalsIgnoreCase(RequestUtil.strings[3]) || header.equalsIgnoreCase(RequestUtil.strings[4])) {
				if (name.equalsIgnoreCase(RequestUtil.strings[5]) || name.equalsIgnoreCase(RequestUtil.strings[2])) {
					return value.trim();
				}
			}
		}
		return null;
	}

	public static String[] getParameterValuesIgnoreCase(String paramName, ServletRequest request) {
		Enumeration<String> parameterNames = request.getParameterNames();
		String[] values = null;
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			// Only the first case-insensitive match is read; the break below stops the scan even
			// when that match was empty.
			if (!name.equalsIgnoreCase(paramName)) continue;
			values = request.getParameterValues(name);
			if (values.length == 1 && values[0].equals("")) {
				values = null;
			}
			break;
		}
		if (values == null || values.length <= 0) return null;
		// A single value that holds the separator entry is split on it into several values, each
		// trimmed below.
		if (values.length == 1 && values[0].contains("")) {
			values = values[0].split("");
		}
		int n = 0;
		while (n < values.length) {
			values[n] = values[n].trim();
			++n;
		}
		return values;
	}

	public static String getParameterIgnoreCase(String paramName, ServletRequest request) {
		try {
			// Set before the first parameter is read, since a servlet container ignores a
			// character encoding set after the parameters have been parsed.
			request.setCharacterEncoding(RequestUtil.strings[10]);
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// the request keeps its current encoding
		}
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			if (!name.equalsIgnoreCase(paramName)) continue;
			// An empty match is skipped rather than returned, so a later name that differs only in
			// case can still supply a value.
			if (request.getParameter(name).equals("")) continue;
			return request.getParameter(name).trim();
		}
		return null;
	}

	public static String getParameterIgnoreCaseAllowEmptyString(String paramName, ServletRequest request) {
		try {
			request.setCharacterEncoding(RequestUtil.strings[6]);
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// the request keeps its current encoding
		}
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			if (!name.equalsIgnoreCase(paramName)) continue;
			// Unlike getParameterIgnoreCase, the first match is returned even when it is empty, as
			// "" after trimming.
			return request.getParameter(name).trim();
		}
		return null;
	}

	public static String xssSanitize(String value) {
		try {
			if (value == null) return value;
			return inputFilter.filter(value);
		} catch (Exception exception) {
			// If the filter throws, the raw value is entity-escaped instead, so a string still
			// comes back.
			return escapeHtml(value);
		}
	}

	/**
	 * Replaces the five HTML-significant characters with entities, so <a title='x'> becomes &lt;a
	 * title=&#39;x&#39;&gt;. All other characters pass through unchanged.
	 */
	private static String escapeHtml(String value) {
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':
					builder.append("&amp;");
					break;
				case '<':
					builder.append("&lt;");
					break;
				case '>':
					builder.append("&gt;");
					break;
				case '"':
					builder.append("&quot;");
					break;
				case '\'':
					builder.append("&#39;");
					break;
				default:
					builder.append(c);
					break;
			}
		}
		return builder.toString();
	}

	public static void validateRequiredField(String fieldName, String fieldValue, String operation) throws HttpException {
		try {
			if (fieldValue == null) throw new HttpException(fieldName + RequestUtil.strings[0] + operation + RequestUtil.strings[1]);
			// Only null and "" fail; a whitespace-only value passes because it is not trimmed
			// here.
			if (!fieldValue.isEmpty()) return;
			throw new HttpException(fieldName + RequestUtil.strings[0] + operation + RequestUtil.strings[1]);
		} catch (HttpException httpException) {
			throw httpException;
		}
	}

	public static JSONObject successJson(boolean success, String errorMsg) {
		JSONObject object = new JSONObject();
		String successKey = RequestUtil.strings[8];
		object.put(successKey, success);
		// Without a message the reply holds only the success flag; otherwise an error object
		// holding the message is nested under its own key.
		if (errorMsg == null) return object;
		JSONObject errorObject = new JSONObject();
		String messageKey = RequestUtil.strings[7];
		errorObject.put(messageKey, errorMsg);
		String errorKey = RequestUtil.strings[9];
		object.put(errorKey, errorObject);
		return object;
	}

	public static boolean isEmpty(String s) {
		try {
			// Whitespace counts as empty, so "  " gives true and " a " gives false.
			if (s == null) return true;
			if (s.trim().length() > 0) return false;
			return true;
		} catch (HttpException httpException) {
			throw httpException;
		}
	}

	public static boolean arrayContains(String[] array, String find, boolean ignorecase) {
		try {
			if (array == null) return false;
			if (find == null) {
				return false;
			}
			int length = array.length;
			int n = 0;
			while (true) {
				if (n < length) {
					String item = array[n];
					try {
						if (ignorecase) {
							// Null items never match, because equals and equalsIgnoreCase return
							// false for a null argument.
							if (find.equalsIgnoreCase(item)) {
								return true;
							}
						} else if (find.equals(item)) {
							return true;
						}
					} catch (HttpException httpException) {
						throw httpException;
					}
					++n;
					continue;
				}
				return false;
			}
		} catch (HttpException httpException) {
			throw httpException;
		}
	}

	public static List<String> fromStringJsonArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			// A null array gives an immutable empty list, while any other input gives a new
			// mutable ArrayList in the array's order.
			return Collections.emptyList();
		}
		int length = jsonArray.length();
		ArrayList<String> list = new ArrayList<String>();
		int n = 0;
		while (n < length) {
			list.add(jsonArray.getString(n));
			++n;
		}
		return list;
	}
}
