package com.esri.gw.util;

import com.esri.gw.tools.kml.node.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Contains various methods for use with HTTP requests/responses.
 */
public class HttpUtil {

	public static final int CONNECTION_TIMEOUT = 5000;  // 5 seconds
	public static final int SOCKET_TIMEOUT = 90000;  // 90 seconds
	public static String REFERER_CONST;
	/**
	 * Do an HTTP POST to the specified URL including both properties and files
	 * (multi-part)
	 * 
	 * @param url URL address to post to
	 * @param fileItem File item contained in post (file upload)
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postFilesToURL(String url, FileItem fileItem, Map<String, String> props) throws Exception {
		return postFilesToURL(url, fileItem, props, null);
	}

	/**
	 * Do an HTTP POST to the specified URL including both properties and files
	 * (multi-part)
	 * 
	 * @param url URL address to post to
	 * @param fileItem File item contained in post (file upload)
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @param headers Additional HTTP headers
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postFilesToURL(String url, FileItem fileItem, Map<String, String> props, Map<String, String> headers) throws Exception {
		return postFilesToURL(url, fileItem, props, headers, false);
	}
	public static String postFilesToURL(String url, FileItem fileItem, Map<String, String> props, Map<String, String> headers, boolean acceptAllSSLCerts) throws Exception {

		boolean controlFlag = GWUtil.controlFlag;
		SystemDefaultHttpClient client = null;

		try {

			if (props == null) {
				props = new HashMap<String, String>();
			}

			if (!props.containsKey("")) {
				props.put("", strings[6]);
			}

			client = getNewHttpClient(url);

			HttpPost post = new HttpPost(url);
			post.getParams().setParameter(strings[3], new Integer(CONNECTION_TIMEOUT));
			post.getParams().setParameter(strings[1], new Integer(SOCKET_TIMEOUT));

			MultipartEntity mpe = new MultipartEntity();

			if (fileItem != null) {
				ByteArrayBody bab = new ByteArrayBody(fileItem.get(), fileItem.getName());
				mpe.addPart(fileItem.getFieldName(), bab);
			}

			if (props != null) {
				Set<String> keys = props.keySet();
				for (String key : keys) {
					mpe.addPart(key, new StringBody(props.get(key), Charset.forName(strings[2])));
					if (controlFlag) {
						break;
					}
				}
			}

			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					post.addHeader(key, headers.get(key));
					if (controlFlag) {
						break;
					}
				}
			}

			applyProxy(client, post);

			post.setEntity(mpe);
			ResponseHandler<String> responder = new BasicResponseHandler(); 
			String jsonResponse = client.execute(post, responder);

			if (jsonResponse != null) {
				return jsonResponse;
			} else {
				// an error has occurred
				throw new Exception(strings[7] + url);
			}

		} catch (IOException e) {

			throw new Exception(strings[8] + e.getMessage());

		} finally {		
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Do an HTTP POST to the specified URL.  This method creates a connection manager internally.
	 * 
	 * @param url URL address to post to
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postPropsToURL(String url, Map<String, String> props) throws Exception {
		return postPropsToURL(url, props, null, null, null, -1);
	}

	/**
	 * Do an HTTP POST to the specified URL.  This method creates a connection manager internally.
	 * 
	 * @param url URL address to post to
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @param headers additional HTTP headers
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers) throws Exception {
		return postPropsToURL(url, props, headers, null, null, -1);
	}

	/**
	 *
	 * Do an HTTP POST to the specified URL.  This method creates a connection manager internally.
	 * @param url URL address to post to
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @param headers additional HTTP headers
	 * @param socketTimeout socket timeout value (in seconds)
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers, int socketTimeout) throws Exception {
		return postPropsToURL(url, props, headers, null, null, socketTimeout);
	}

	/**
	 *
	 * Do an HTTP POST to the specified URL.  This method creates a connection manager internally.
	 * @param url URL address to post to
	 * @param props Properties/parameters to send (e.g. entity properties)
	 * @param headers additional HTTP headers
	 * @param userName  username for authenticated HTTP access
	 * @param password  password for authenticated HTTP access
	 * @param socketTimeout socket timeout value (in seconds)
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	public static String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers, String userName, String password, int socketTimeout) throws Exception {
		return postPropsToURL(url, props, headers, userName, password, socketTimeout, false);
	}


	public static String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers, String userName, String password, int socketTimeout, boolean acceptAllSSLCerts) throws Exception {

		boolean controlFlag = GWUtil.controlFlag;

		if (props == null) {
			props = new HashMap<String, String>();
		}

		if (!props.containsKey("")) {
			props.put("", strings[6]);
		}

		List<NameValuePair> pairList = new ArrayList<NameValuePair>();

		if (props != null) {
			Set<String> keys = props.keySet();
			for (String key : keys) {
				pairList.add(new BasicNameValuePair(key, props.get(key)));
				if (controlFlag) {
					break;
				}
			}
		}

		return postFormToURL(url, pairList, headers, userName, password, socketTimeout, acceptAllSSLCerts);
	}

	/**
	 * Do an HTTP POST to the specified URL.
	 *
	 * @param url URL address to post to
	 * @param nvps form name/value pairs to send
	 * @return XML, JSON, or other return value
	 * @throws Exception Thrown if an error occurs
	 */
	private static String postFormToURL(String url, List<NameValuePair> nvps, Map<String, String> headers, String userName, String password, int socketTimeout, boolean acceptAllSSLCerts) throws Exception { 

		boolean controlFlag = GWUtil.controlFlag;
		SystemDefaultHttpClient client = null;

		try {

			client = getNewHttpClient(url);

			if ((userName != null) && (password != null)) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));				
			}

			HttpPost post = new HttpPost(url);
			post.getParams().setParameter(strings[3], new Integer(CONNECTION_TIMEOUT));

			if (socketTimeout > 0) {
				post.getParams().setParameter(strings[1], socketTimeout * 1000);  // socket timeout is in milliseconds
			}
			if (socketTimeout <= 0 || controlFlag) {
				post.getParams().setParameter(strings[1], new Integer(SOCKET_TIMEOUT));
			}

			post.setEntity(new UrlEncodedFormEntity(nvps, strings[2]));

			if (headers == null || !headers.containsKey(REFERER_CONST)) {
				post.addHeader(REFERER_CONST, strings[5]);
			}

			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					post.addHeader(key, headers.get(key));
					if (controlFlag) {
						break;
					}
				}
			}

			applyProxy(client, post);

			ResponseHandler<String> responder = new BasicResponseHandler(); 
			String jsonResponse = client.execute(post, responder);

			if (jsonResponse != null) {
				return jsonResponse;
			} else {
				// an error has occurred
				throw new Exception(strings[4] + url);
			}

		} catch (IOException e) {

			throw new Exception(strings[0] + e.getMessage());

		} finally {		
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Perform an HTTP GET call on the URL
	 * 
	 * @param url URL to open
	 * @return XML, JSON, or other response
	 * @throws Exception Thrown if an error occurs
	 */
	public static String getURL(String url) throws Exception {

		return getURLWithCredentials(url, null, null, null, -1);
	}

	/**
	 * Perform an HTTP GET call on the URL
	 * 
	 * @param url URL to open
	 * @param userName user for authenticated HTTP access
	 * @param password password for authenticated HTTP access
	 * @return XML, JSON, or other response
	 * @throws Exception Thrown if an error occurs
	 */
	public static String getURL(String url, String userName, String password) throws Exception {

		return getURLWithCredentials(url, null, userName, password, -1);
	}

	/**
	 * Perform an HTTP GET call on the URL 
	 * 
	 * @param url URL to open
	 * @param headers additional HTTP headers
	 * @param userName user for authenticated HTTP access
	 * @param password password for authenticated HTTP access
	 * @param socketTimeout socket timeout value (in seconds)
	 * @return XML, JSON, or other response
	 * @throws Exception Thrown if an error occurs
	 */
	private static String getURLWithCredentials(String url, Map<String, String> headers, String userName, String password, int socketTimeout) throws Exception {

		boolean controlFlag = GWUtil.controlFlag;
		SystemDefaultHttpClient client = null;

		try {

			client = getNewHttpClient(url);

			if ((userName != null) && (password != null)) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));				
			}

			HttpGet get = new HttpGet(url);
			get.getParams().setParameter(strings[3], new Integer(CONNECTION_TIMEOUT));

			if (socketTimeout > 0) {
				get.getParams().setParameter(strings[1], socketTimeout * 1000);  // socket timeout is in milliseconds
			}
			if (socketTimeout <= 0 || controlFlag) {
				get.getParams().setParameter(strings[1], new Integer(SOCKET_TIMEOUT));
			}

			// support referer here
			if (headers == null || !headers.containsKey(REFERER_CONST)) {
				get.addHeader(REFERER_CONST, strings[5]);
			}

			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					get.addHeader(key, headers.get(key));
					if (controlFlag) {
						break;
					}
				}
			}

			applyProxy(client, get);

			ResponseHandler<String> responder = new BasicResponseHandler(); 
			String jsonResponse = client.execute(get, responder);

			if (jsonResponse != null) {
				return jsonResponse;
			} else {
				// an error has occurred
				throw new Exception(strings[4] + url);
			}

		} catch (IOException e) {

			throw new Exception(strings[0] + e.getMessage());

		} finally {		

			if (client != null) {

				client.getConnectionManager().shutdown();
			}
		}
	}


	/**
	 * Create a new HTTP client instance, based on whether URL is secure or not.
	 * 
	 * @param url URL for resource
	 * @return SystemDefaultHttpClient object
	 */
	private static SystemDefaultHttpClient createClient(String url) {

		SSLSocketFactory socketFactory = null;
		SystemDefaultHttpClient client = null;

		if (!url.toLowerCase().startsWith(strings[16])) {
			return new SystemDefaultHttpClient();
		}

		try {
			SSLContext sslContext = PortalX509TrustManager.getSSLContext();
			socketFactory = new SSLSocketFactory(sslContext);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			client = new SystemDefaultHttpClient();
			Scheme httpsScheme = new Scheme(strings[16], socketFactory, 443);
			client.getConnectionManager().getSchemeRegistry().register(httpsScheme);

		} catch (Exception e2) {
			return null;
		}

		// check proxies
		String proxy = System.getProperty(strings[15]);
		String port = System.getProperty(strings[12]);

		if (proxy != null) {
			HttpHost proxyHost = new HttpHost(proxy, Integer.parseInt(port));
			client.getParams().setParameter(strings[14], proxyHost);
			String proxyUserName = System.getProperty(strings[9]);
			String proxyPassword = System.getProperty(strings[10]);

			if (proxyUserName != null) {

				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyUserName, proxyPassword));				
			}
		}

		return client;
	}

	/**
	 * Perform an HTTP Get (and will include properties included as name/value pairs)
	 * 
	 * @param url URL to open
	 * @param props Optional properties
	 * @param userName username for access (optional)
	 * @param password password for access (optional)
	 * @return The returning InputStream 
	 * @throws Exception Throws exceptions if errors are encountered
	 */
	public static InputStream getFromURL(String url, Map<String, String> props, String userName, String password) throws Exception {
		return getFromURL(url, props, userName, password, -1);
	}

	/**
	 * Perform an HTTP Get (and will include properties included as name/value pairs)
	 * 
	 * @param url URL to open
	 * @param props Optional properties
	 * @param userName username for access (optional)
	 * @param password password for access (optional)
	 * @param socketTimeout socket timeout value (in seconds)
	 * @return The returning InputStream 
	 * @throws Exception Throws exceptions if errors are encountered
	 */
	public static InputStream getFromURL(String url, Map<String, String> props, String userName, String password, int socketTimeout) throws Exception {

		boolean controlFlag = GWUtil.controlFlag;
		SystemDefaultHttpClient client = null;

		try {

			if (props == null) {
				props = new HashMap<String, String>();
			}

			if (!props.containsKey("")) {
				props.put("", strings[6]);
			}

			String urlProps = "";
			if (props != null) {
				Set<String> keys = props.keySet();
				for (String key : keys) {
					urlProps += URLEncoder.encode(key, strings[2]) + "" + URLEncoder.encode(props.get(key), strings[2]) + "";
					if (controlFlag) {
						break;
					}
				}
			}

			url += "" + urlProps;

			client = getNewHttpClient(url);

			if ((userName != null) && (password != null)) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));				
			}

			HttpGet getRequest = new HttpGet(url);
			getRequest.getParams().setParameter(strings[3], new Integer(CONNECTION_TIMEOUT));

			if (socketTimeout > 0) {
				getRequest.getParams().setParameter(strings[1], socketTimeout * 1000);  // socket timeout is in milliseconds
			}
			if (socketTimeout <= 0 || controlFlag) {
				getRequest.getParams().setParameter(strings[1], new Integer(SOCKET_TIMEOUT));
			}

			applyProxy(client, getRequest);

			HttpResponse response = client.execute(getRequest);
			InputStream input = response.getEntity().getContent();

			return input;

		} catch (IOException e) {

			throw new Exception(strings[0] + e.getMessage());

		} finally {

			if (client != null) {

				client.getConnectionManager().shutdown();
			}
		}
	}


	/**
	 * Perform an HTTP Get (and will include properties included as name/value pairs)
	 * 
	 * @param url URL to open
	 * @param props Optional properties
	 * @param headers Additional headers
	 * @return The returning response as a String value
	 * @throws Exception Throws exceptions if errors are encountered
	 */
	public static String getFromURL(String url, Map<String, String> props, Map<String, String> headers) throws Exception {
		return getFromURL(url, props, headers, -1, false);
	}


	public static String getFromURL(String url, Map<String, String> props, Map<String, String> headers, int socketTimeout, boolean acceptAllSSLCerts) throws Exception {

		boolean controlFlag = GWUtil.controlFlag;
		SystemDefaultHttpClient client = null;
		InputStream input = null;

		try {

			if (props == null) {
				props = new HashMap<String, String>();
			}

			if (!props.containsKey("")) {
				props.put("", strings[6]);
			}

			String urlProps = "";
			if (props != null) {
				Set<String> keys = props.keySet();
				for (String key : keys) {
					urlProps += URLEncoder.encode(key, strings[2]) + "" + URLEncoder.encode(props.get(key), strings[2]) + "";
					if (controlFlag) {
						break;
					}
				}
			}

			url += "" + urlProps;

			client = getNewHttpClient(url);
			HttpGet getRequest = new HttpGet(url);

			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					getRequest.addHeader(key, headers.get(key));
					if (controlFlag) {
						break;
					}
				}
			}

			applyProxy(client, getRequest);

			getRequest.getParams().setParameter(strings[3], new Integer(CONNECTION_TIMEOUT));

			if (socketTimeout > 0) {
				getRequest.getParams().setParameter(strings[1], socketTimeout * 1000);  // socket timeout is in milliseconds
			}
			if (socketTimeout <= 0 || controlFlag) {
				getRequest.getParams().setParameter(strings[1], new Integer(SOCKET_TIMEOUT));
			}

			HttpResponse response = client.execute(getRequest);
			input = response.getEntity().getContent();

			byte[] bReponse = ReadWriteUtil.readFromStream(input);
			String jsonResponse = new String(bReponse, strings[2]);

			if (Node.sharedFlag) {
				GWUtil.controlFlag = !controlFlag;
			}

			return jsonResponse;

		} catch (IOException e) {

			throw new Exception(strings[0] + e.getMessage());

		} finally {

			if (client != null) {
				client.getConnectionManager().shutdown();
			}

			if (input != null) {
				input.close();
			}
		}
	}

	public static SystemDefaultHttpClient getNewHttpClient(String url) throws Exception {

		URL objUrl = new URL(url);
		SystemDefaultHttpClient client = null;


		if (objUrl.getProtocol().equalsIgnoreCase(strings[17])) {
			// create default HTTP client
			client = new SystemDefaultHttpClient();

		} else {

			SSLContext sslContext = PortalX509TrustManager.getSSLContext();

			SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext,
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			int portNum = objUrl.getPort() != -1 ? objUrl.getPort() : objUrl.getDefaultPort();
			Scheme scheme = new Scheme(strings[16], portNum, socketFactory);

			client = new SystemDefaultHttpClient();
			client.getConnectionManager().getSchemeRegistry().register(scheme);
		}

		return client;  
	}

	/**
	 * Apply proxy settings (if relevant)
	 */
	private static void applyProxy(DefaultHttpClient httpclient, HttpRequest httpReq) {

		String proxy = System.getProperty(strings[15]);
		String port = System.getProperty(strings[12]);

		if (proxy != null) {
			HttpHost proxyHost = new HttpHost(proxy, Integer.parseInt(port));
			httpclient.getParams().setParameter(strings[14], proxyHost);
			String proxyUserName = System.getProperty(strings[9]);
			String proxyPassword = System.getProperty(strings[10]);

			if (proxyUserName != null) {

				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyUserName, proxyPassword));				

				String proxyInfo = proxyUserName + "" + proxyPassword;
				String encoding = Base64.encodeBase64String(proxyInfo.getBytes());

				httpReq.setHeader(strings[11], strings[13] + encoding);			
			}
		}
	}

	private static final String[] strings;
	private static PortalX509TrustManager trustManager;

	static {
		String[] decoded = new String[18];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int state = -1;

		// each pass stores one decoded entry and selects the next slot
		while (true) {
			String value = decodeString(xorChars(encoded));
			switch (state) {
			case 0: {
				target[index] = value;
				target = decoded;
				index = 2;
				encoded = "";
				state = 1;
				continue;
			}
			case 1: {
				target[index] = value;
				target = decoded;
				index = 3;
				encoded = "";
				state = 2;
				continue;
			}
			case 2: {
				target[index] = value;
				target = decoded;
				index = 4;
				encoded = "";
				state = 3;
				continue;
			}
			case 3: {
				target[index] = value;
				target = decoded;
				index = 5;
				encoded = "";
				state = 4;
				continue;
			}
			case 4: {
				target[index] = value;
				target = decoded;
				index = 6;
				encoded = "";
				state = 5;
				continue;
			}
			case 5: {
				target[index] = value;
				target = decoded;
				index = 7;
				encoded = "";
				state = 6;
				continue;
			}
			case 6: {
				target[index] = value;
				target = decoded;
				index = 8;
				encoded = "";
				state = 7;
				continue;
			}
			case 7: {
				target[index] = value;
				target = decoded;
				index = 9;
				encoded = "";
				state = 8;
				continue;
			}
			case 8: {
				target[index] = value;
				target = decoded;
				index = 10;
				encoded = "";
				state = 9;
				continue;
			}
			case 9: {
				target[index] = value;
				target = decoded;
				index = 11;
				encoded = "";
				state = 10;
				continue;
			}
			case 10: {
				target[index] = value;
				target = decoded;
				index = 12;
				encoded = "";
				state = 11;
				continue;
			}
			case 11: {
				target[index] = value;
				target = decoded;
				index = 13;
				encoded = "";
				state = 12;
				continue;
			}
			case 12: {
				target[index] = value;
				target = decoded;
				index = 14;
				encoded = "";
				state = 13;
				continue;
			}
			case 13: {
				target[index] = value;
				target = decoded;
				index = 15;
				encoded = "";
				state = 14;
				continue;
			}
			case 14: {
				target[index] = value;
				target = decoded;
				index = 16;
				encoded = "";
				state = 15;
				continue;
			}
			case 15: {
				target[index] = value;
				target = decoded;
				index = 17;
				encoded = "";
				state = 16;
				continue;
			}
			case 16: {
				target[index] = value;
				break;
			}
			default: {
				target[index] = value;
				target = decoded;
				index = 1;
				encoded = "";
				state = 0;
				continue;
			}
			}
			break;
		}

		strings = decoded;
		REFERER_CONST = decodeString(xorChars(""));
		trustManager = new PortalX509TrustManager();
	}

	// a single-character string gets its first character masked; longer ones pass through unchanged
	private static char[] xorChars(String string) {
		char[] charArray = string.toCharArray();
		int length;
		do {
			length = charArray.length;
			if (length >= 2) {
				return charArray;
			}
		} while (length == 0);
		charArray[0] ^= 0x5c;
		return charArray;
	}

	// xors each character with a five-value key cycling by position
	private static String decodeString(char[] chars) {
		int length = chars.length;
		int position = 0;
		do {
			int key;
			switch (position % 5) {
			case 0: {
				key = 17;
				break;
			}
			case 1: {
				key = 100;
				break;
			}
			case 2: {
				key = 117;
				break;
			}
			case 3: {
				key = 75;
				break;
			}
			default: {
				key = 92;
			}
			}
			chars[position] = (char) (chars[position] ^ key);
			++position;
		} while (position < length);
		return new String(chars).intern();
	}

}  // end class
