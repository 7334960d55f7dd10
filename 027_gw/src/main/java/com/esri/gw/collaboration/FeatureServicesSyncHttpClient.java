/*
 * Static helpers send HTTP GET, form POST and multipart POST requests with Apache HttpClient, read
 * the whole response body into memory and return it as a ByteArrayInputStream; two further helpers
 * turn JSON reply objects into exceptions. Each request method gets a fresh client from
 * getNewHttpClient, which picks a plain or SSL-configured client by the URL's protocol. Each then
 * sets the caller's headers, treats any status other than 200 as failure, and shuts the client's
 * connection manager down in a finally block. No client is shared between calls; the only shared
 * state is the string table, which the static initializer fills before any method runs.
 */
package com.esri.gw.collaboration;

import com.esri.gw.HttpException;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;

public class FeatureServicesSyncHttpClient {

	/**
	 * Passed as an Integer request parameter by both multipart post methods only; get and the form
	 * post do not set it.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;

	/**
	 * Returns null rather than throwing in every non-error case: when the reply lacks the checked
	 * key, when the code read is 0, or when any lookup throws (for example if the nested error
	 * object is absent). Callers must null-check the result instead of catching. The presence test
	 * and the nested read use different table entries.
	 */
	public static HttpException getHttpException(JSONObject jsonRespObj) {
		try {
			if (!jsonRespObj.has(stringTable[34])) {
				return null;
			}
			JSONObject errorObj = jsonRespObj.getJSONObject(stringTable[31]);
			int code = errorObj.optInt(stringTable[36]);
			String message = errorObj.optString(stringTable[33]);
			String details = errorObj.optString(stringTable[35]);
			if (message == null) {
				message = stringTable[32];
			}
			if (code == 0) {
				return null;
			}

			HttpException ex = new HttpException(code, message, details, null);
			return ex;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Appends each parameter, URL-encoded, to the URL and executes a GET. The full body is
	 * buffered before the finally block shuts the connection manager down, so the returned byte
	 * stream stays readable afterwards. Any failure, including a non-200 status, reaches the
	 * caller as a RuntimeException wrapping the cause.
	 */
	public static InputStream get(String url, Map<String, String> parameters, Map<String, String> headers) {
		DefaultHttpClient httpClient = null;

		try {
			httpClient = getNewHttpClient(url);
			final HttpResponse resp;
			String param = "";
			if (parameters != null) {
				for (String key : parameters.keySet()) {
					param += URLEncoder.encode(key, stringTable[28]) + ""
							+ URLEncoder.encode(parameters.get(key), stringTable[27]) + "";
				}
			}
			url += "" + param;
			HttpGet httpGet = new HttpGet(url);

			if (headers != null) {
				for (String key : headers.keySet()) {
					httpGet.setHeader(key, headers.get(key));
				}
			}

			resp = httpClient.execute(httpGet);
			int status = resp.getStatusLine().getStatusCode();
			if (status != org.apache.http.HttpStatus.SC_OK) {
				// Thrown inside the try, so the catch below wraps it. The message carries the
				// status and the final URL with its query.
				throw new Exception(stringTable[29] + status + stringTable[30] + url);
			}
			HttpEntity entity = resp.getEntity();
			long gzip_length = entity.getContentLength();
			InputStream uncompressedStream = entity.getContent();
			byte[] bytes;
			// The content length is -1 when unknown and may exceed the int range; both cases read
			// until end of stream. A known in-range length is read with IOUtils.readFully, which
			// fails if the stream ends early. For example, a declared length of 2048 reads exactly
			// 2048 bytes.
			if (gzip_length > Integer.MAX_VALUE
					|| gzip_length < 0) {
				bytes = StreamUtil.readBytesFromStream(uncompressedStream);
			} else {
				bytes = IOUtils.readFully(uncompressedStream, (int) gzip_length);
			}
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

			return stream;
		} catch (Throwable t) {
			// Throwable, not just Exception, is caught, so errors raised during the call are also
			// rethrown unchecked.
			throw new RuntimeException(t);
		} finally {
			if (httpClient != null) {
				// Runs after the body has been copied; the next call builds a new client.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Adds each stream as a multipart part, using the map key as both the part name and the file
	 * name, then adds each property as a text part. Only IOException is wrapped; the non-200
	 * Exception and other checked exceptions propagate as declared.
	 */
	public static InputStream postFilesFromInputStreams(String url,
			Map<String, InputStream> streamsToPost,
			Map<String, String> props, Map<String, String> headers) throws Exception {
		DefaultHttpClient httpClient = null;

		// A null map is replaced so a default property can be added. A caller's own map is changed
		// in place when it lacks that key.
		if (props == null) {
			props = new HashMap<String, String>();
		}

		if (!props.containsKey("")) {
			props.put("", stringTable[44]);
		}
		try {
			httpClient = getNewHttpClient(url);
			HttpResponse resp;

			HttpPost httppost = new HttpPost(url);

			if (headers != null) {
				for (String key : headers.keySet()) {
					httppost.setHeader(key, headers.get(key));
				}
			}

			// The timeout goes on this request's own parameters, not on the client.
			httppost.getParams().setParameter(stringTable[42], new Integer(CONNECTION_TIMEOUT));
			MultipartEntity reqEntity = new MultipartEntity();
			if (streamsToPost != null) {
				for (String key : streamsToPost.keySet()) {
					InputStream value = streamsToPost.get(key);
					reqEntity.addPart(key, new InputStreamBody(value, key));
				}
			}

			if (props != null) {
				for (String key : props.keySet()) {
					reqEntity.addPart(key, new StringBody(props.get(key)));
				}
			}
			httppost.setEntity(reqEntity);

			resp = httpClient.execute(httppost);
			int status = resp.getStatusLine().getStatusCode();
			if (status != org.apache.http.HttpStatus.SC_OK) {
				throw new Exception(stringTable[41] + status + stringTable[43] + url);
			}
			HttpEntity entity = resp.getEntity();
			InputStream uncompressedStream = entity.getContent();
			byte[] bytes = StreamUtil.readBytesFromStream(uncompressedStream);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);

			return byteStream;

		} catch (IOException t) {
			throw new RuntimeException(t);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Follows the same flow as postFilesFromInputStreams, but each map value is a file path
	 * wrapped in a FileBody, which reads the file when execute writes the entity; the map key is
	 * the part name. The default property comes from a different table entry.
	 */
	public static InputStream postFiles(String url, Map<String, String> filesToPost,
			Map<String, String> props,
			Map<String, String> headers) throws Exception {
		DefaultHttpClient httpClient = null;

		if (props == null) {
			props = new HashMap<String, String>();
		}
		if (!props.containsKey("")) {
			props.put("", stringTable[37]);
		}
		try {
			httpClient = getNewHttpClient(url);
			HttpResponse resp;

			HttpPost httppost = new HttpPost(url);

			if (headers != null) {
				for (String key : headers.keySet()) {
					httppost.setHeader(key, headers.get(key));
				}
			}

			httppost.getParams().setParameter(stringTable[38], new Integer(CONNECTION_TIMEOUT));
			MultipartEntity reqEntity = new MultipartEntity();
			if (filesToPost != null) {
				for (String key : filesToPost.keySet()) {
					String value = filesToPost.get(key);
					reqEntity.addPart(key, new FileBody(new File(value)));
				}
			}

			if (props != null) {
				for (String key : props.keySet()) {
					reqEntity.addPart(key, new StringBody(props.get(key)));
				}
			}
			httppost.setEntity(reqEntity);

			resp = httpClient.execute(httppost);
			int status = resp.getStatusLine().getStatusCode();
			if (status != org.apache.http.HttpStatus.SC_OK) {
				throw new Exception(stringTable[40] + status + stringTable[39] + url);
			}
			HttpEntity entity = resp.getEntity();
			InputStream uncompressedStream = entity.getContent();
			byte[] bytes = StreamUtil.readBytesFromStream(uncompressedStream);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);

			return byteStream;

		} catch (IOException t) {
			throw new RuntimeException(t);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Sends parameters as a URL-encoded form body, using a charset name from the table. With a
	 * null map no entity is set and the POST has no body. As in get, every failure, checked or
	 * not, is wrapped in a RuntimeException.
	 */
	public static InputStream post(String url, Map<String, String> parameters, Map<String, String> headers) {
		DefaultHttpClient httpClient = null;
		try {

			httpClient = getNewHttpClient(url);
			final HttpResponse resp;

			HttpPost httppost = new HttpPost(url);

			if (headers != null) {
				for (String key : headers.keySet()) {
					httppost.setHeader(key, headers.get(key));
				}
			}

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			if (parameters != null) {
				for (String key : parameters.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(key, parameters.get(key)));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, stringTable[26]));
			}

			resp = httpClient.execute(httppost);
			int status = resp.getStatusLine().getStatusCode();
			if (status != org.apache.http.HttpStatus.SC_OK) {
				throw new Exception(stringTable[24] + status + stringTable[25] + url);
			}
			HttpEntity entity = resp.getEntity();
			InputStream uncompressedStream = entity.getContent();
			byte[] bytes = StreamUtil.readBytesFromStream(uncompressedStream);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			return byteStream;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Checks if given URL is reachable.
	 *
	 * @param urlStr - the URL to test
	 * @return true if the URL is reachable, false otherwise
	 */
	public static boolean isURLAlive(String urlStr) {
		if (urlStr == null) {
			return false;
		}

		DefaultHttpClient httpClient = null;
		HttpGet httpget = null;

		try {
			URL url = new URL(urlStr);
			// One protocol, compared in lower case against a table entry, is tested by opening a
			// java.net connection directly. All other protocols use an HttpClient GET, where any
			// response, whatever its status, counts as alive because only an exception yields
			// false.
			if (url.getProtocol().toLowerCase().equals(stringTable[20])) {
				url.openConnection().connect();
			} else {
				httpget = new HttpGet(urlStr);
				httpClient = getNewHttpClient(urlStr);
				HttpEntity httpEntity = httpClient.execute(httpget).getEntity();
				return true;
			}
		} catch (Exception ex) {
			if (httpget != null) {
				// Aborting releases the pending request before the finally block shuts the client
				// down.
				httpget.abort();
			}
			return false;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Reached only by the direct-connection branch, after connect returns without throwing.
		return true;
	}

	/**
	 * Checks three reply shapes in a fixed order, each keyed by the presence of a table entry, and
	 * the first matching shape decides the outcome. The first shape throws only when its flag
	 * matches, the second always throws, and the third throws unless its boolean is true. A reply
	 * with none of the keys passes.
	 */
	public static void assertResponseSuccess(JSONObject jsonRespObj, String url) throws Exception {
		if (jsonRespObj.has(stringTable[5])) {
			// The presence test and this read use different table entries, so getString can throw
			// if the read key is missing; that exception propagates to the caller.
			boolean appError = jsonRespObj.getString(stringTable[19]).equalsIgnoreCase(stringTable[0]);
			if (appError) {
				String error = stringTable[6];
				StringBuilder message = new StringBuilder(stringTable[15]);
				JSONArray jar = jsonRespObj.optJSONArray(stringTable[10]);
				if (jar != null) {
					// When an array is present it replaces the default text, and its elements are
					// joined with no separator: elements a and b give ab.
					message = new StringBuilder();
					for (int i = 0; i<jar.length(); i++) {
						message.append(jar.get(i));
					}
				}
				throw new Exception(error + url + stringTable[14] + message.toString());
			}
			return;
		}
		if (jsonRespObj.has(stringTable[17])) {

			JSONObject status = jsonRespObj.getJSONObject(stringTable[7]);
			String statusMessage = status.optString(stringTable[11]);
			// The two status fields are joined with one space.
			statusMessage += " " + status.optString(stringTable[12]);

			if (statusMessage == null) {
				statusMessage = stringTable[18];
			}
			throw new Exception(stringTable[4] + url+ stringTable[3] + statusMessage);
		}

		if (jsonRespObj.has(stringTable[8])) {

			// A true flag returns at once; false builds the message from the error array as the
			// first branch does.
			boolean pass = jsonRespObj.getBoolean(stringTable[1]);
			if (pass) {
				return;
			}
			StringBuilder error = new StringBuilder(stringTable[9]);
			JSONArray errorMessages = jsonRespObj.optJSONArray(stringTable[16]);
			if (errorMessages != null) {
				error = new StringBuilder();
				for (int i = 0; i<errorMessages.length(); i++) {
					error.append(errorMessages.get(i));
				}
			}
			throw new Exception(stringTable[2] + url + stringTable[13] + error.toString());
		}
	}

	/**
	 * One protocol, matched case-insensitively against a table entry, gets a default client. Any
	 * other gets a client with a single registered scheme, using a new SSL context initialised
	 * with default key and trust managers (null arguments) and the browser-compatible hostname
	 * verifier. The port is the URL's explicit one or the protocol default, for example 443 for an
	 * https URL without a port. A malformed URL throws before any client exists.
	 */
	public static DefaultHttpClient getNewHttpClient(String url) throws MalformedURLException, KeyManagementException, NoSuchAlgorithmException {
		DefaultHttpClient httpClient = null;
		URL url2 = new URL(url);
		if (url2.getProtocol().equalsIgnoreCase(stringTable[22])) {
			return new DefaultHttpClient();
		}
		SSLContext sslContext = SSLContext.getInstance(stringTable[23]);
		sslContext.init(null, null, new SecureRandom());
		SSLSocketFactory sf = new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		int port = url2.getPort() != -1 ? url2.getPort() : url2.getDefaultPort();
		Scheme httpsScheme = new Scheme(stringTable[21], port, sf);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(httpsScheme);

		// With only the one scheme registered, this client has no scheme for any other protocol.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
		httpClient = new DefaultHttpClient(cm);
		return httpClient;
	}

	/**
	 * Indices are fixed across all methods, so every key lookup and message prefix depends on the
	 * order of this table.
	 */
	private static final String[] stringTable = new String[45];

	// String constants are stored XOR-masked and decoded once at class load.
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", ""
		};
		char[] key = {86, 80, 22, 115, 42};
		for (int index = 0; index < encoded.length; index++) {
			// A null entry is treated as empty and stays empty in the table.
			char[] chars = (encoded[index] == null ? "" : encoded[index]).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				// Each character is combined with the key character at its position modulo five,
				// so positions 0 and 5 use the same key character.
				chars[pos] ^= key[pos % key.length];
			}
			// Interning makes equal decoded entries share a single instance.
			stringTable[index] = new String(chars).intern();
		}
	}
}
