/*
 * Two HTTP helpers over HttpURLConnection: a polling check that a URL answers, and a form POST
 * whose reply is decoded as JSON. Both use a five-second connect timeout.
 */
package com.esri.arcgis.webgis.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * HTTP calls of the WebGIS utilities to the components' administration APIs.
 */
public class HttpUtil {

	/**
	 * In milliseconds; isURLAvailable uses it for both connect and read, httpPost only for
	 * connect.
	 */
	private static final int TIMEOUT = 5000;

	private HttpUtil() {
	}

	/**
	 * Tries the url until it answers or the time maxWaitTime (epoch milliseconds) has passed.
	 */
	public static boolean isURLAvailable(String url, long maxWaitTime) {
		while (true) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				// Any status, 404 or 500 included, counts as available; only an I/O error leads to
				// another try.
				connection.getResponseCode();
				connection.disconnect();
				return true;
			} catch (IOException e) {
				// The deadline is checked only after a failed attempt, and one attempt can take up
				// to ten seconds, so the call can end later than maxWaitTime.
				if (System.currentTimeMillis() > maxWaitTime) {
					return false;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, and the wait then ends as
				// unavailable.
				return false;
			}
		}
	}

	/**
	 * Posts the parameters as a form and returns the json answer, or null when the answer is empty.
	 */
	public static JSONObject httpPost(String url, Map<String, String> parameters, Map<String, String> headers) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as the text "null".
			form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (!header.getKey().isEmpty()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A status of 400 or above reads the error stream, so the JSON of an error reply is
		// returned instead of thrown; a missing error stream counts as an empty body.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		connection.disconnect();
		// A body that is not JSON throws a JSONException.
		return body.trim().isEmpty() ? null : new JSONObject(body);
	}
}
