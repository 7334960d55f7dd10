/*
 * Static helpers that send HTTP GET and POST requests (form, multipart and JSON bodies) through
 * Apache HttpClient and return the body as a string, a JSONObject, a buffered response or an open
 * download stream. Each call builds its own client. It picks the SSL socket factory from the
 * caller's SSLContext, the JVM default, or the context from the trust manager set through
 * setTrustManager. It then applies timeouts, headers, optional credentials and proxy credentials
 * taken from system properties. Most callers shut the client's connection manager down in a
 * finally block. The string table, the regex patterns and the trust manager are static and shared
 * by every call in the JVM, and the patterns and table are filled once when the class loads.
 */
package com.esri.gw.util;

import com.esri.gw.GWException;
import com.esri.gw.collaboration.RequestEntityTooLargeException;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.http.BasicAuthInitializerImpl;
import com.esri.gw.util.http.PKIAuthInitializerImpl;
import com.esri.gw.util.http.WebAuthConfiguration;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Connect timeout in milliseconds, applied by setTimeouts to every request whatever socket
     * timeout the caller asks for.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    /**
     * Fallback socket (read) timeout in milliseconds, used whenever a caller passes a timeout of
     * zero or less.
     */
    public static final int SOCKET_TIMEOUT = 60000;
    public static final String FORMAT_JSON = "";
    /**
     * Header name used by addHeaders for the default Referer entry; it is assigned from the static
     * initializer, not from its declaration.
     */
    public static String REFERER_CONST;

    /**
     * Optional trust manager whose SSLContext backs the lenient client branch. It stays null until
     * setTrustManager is called, and then trustedSSLContext falls back to the JVM default.
     */
    private static GWTrustManager _trustManager;
    /**
     * Compiled once at class load and applied first by getSanitizedExceptionMesaage; its
     * replacement text comes from table entry 60.
     */
    private static final Pattern credentialPattern;
    /**
     * Second rewrite applied by getSanitizedExceptionMesaage, run on the output of the first
     * pattern and replaced with table entry 61.
     */
    private static final Pattern paramPattern;
    /**
     * String table read by fixed index throughout the class, so an entry's position is its
     * identity: inserting, removing or reordering entries silently changes the text every later
     * index refers to.
     */
    private static final String[] DECODED;

    // String constants are stored encoded and decoded when the class is loaded
    static {
        // Methods read indices from 0 up to 84 of this array, so it must keep at least that many
        // entries in this exact order.
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        // Each entry is decoded once here, so later lookups cost only an array read.
        DECODED = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            DECODED[i] = decode(encoded[i]);
        }
        REFERER_CONST = decode("");
        _trustManager = null;
        // Both patterns compile during class initialisation, so a malformed pattern would make the
        // class fail to load rather than fail on first use.
        credentialPattern = Pattern.compile(decode(""));
        paramPattern = Pattern.compile(decode(""));
    }

    /**
     * Reverses a position-keyed XOR: each character is XORed with one of five masks chosen by its
     * index mod 5. Because XOR undoes itself, applying the same routine twice returns the input.
     * Worked case: an 'A' (65) at index 0 uses mask 100 and becomes 37, while the same character
     * at index 6 uses mask 68 (6 % 5 = 1) and becomes 5. The result is interned so equal table
     * entries share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static String postFilesToURL(String urlString, FileItem fileUpload, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        // Keeps standard certificate checking by passing false for acceptAllSSLCerts.
        return postFilesToURL(urlString, fileUpload, params, headers, false);
    }

    /**
     * Sends one optional in-memory upload plus text fields as a multipart POST and returns the
     * body as a string. BasicResponseHandler throws HttpResponseException for any status of 300 or
     * more. That exception is an IOException, so it reaches the catch below and is rethrown with a
     * sanitized message.
     */
    public static String postFilesToURL(String urlString, FileItem fileUpload, Map<String, String> params, Map<String, String> headers, boolean acceptAllSSLCerts)
            throws Exception {
        DefaultHttpClient client = null;
        try {
            // A non-null caller map is written to directly, so the default entry stays in the
            // caller's map after the call.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            if (!params.containsKey("")) {
                params.put("", DECODED[82]);
            }
            client = createClient(urlString, acceptAllSSLCerts);
            HttpPost post = new HttpPost(urlString);
            // Passing -1 selects the 60-second SOCKET_TIMEOUT fallback.
            setTimeouts(post, -1);
            MultipartEntity entity = new MultipartEntity();
            if (fileUpload != null) {
                // The whole upload is read into memory through FileItem.get(), so memory use grows
                // with file size.
                ByteArrayBody bab = new ByteArrayBody(fileUpload.get(), fileUpload.getName());
                entity.addPart(fileUpload.getFieldName(), bab);
            }
            if (params != null) {
                for (String param : params.keySet()) {
                    // Each text part uses the charset named by table entry 84, not the library
                    // default used by postFilesToURLReturningJSON.
                    entity.addPart(param, new StringBody(params.get(param), Charset.forName(DECODED[84])));
                }
            }
            addHeaders(post, headers);
            // Runs after addHeaders because it uses setHeader, which replaces any caller header of
            // the same name with the proxy credentials.
            applyProxyCredentials(client, post);

            post.setEntity(entity);
            String response = client.execute(post, new BasicResponseHandler());
            // BasicResponseHandler yields null when the response has no entity, so an empty reply
            // is reported as an error instead of returned.
            if (response == null) {
                throw new Exception(DECODED[81] + urlString);
            }
            return response;
        } catch (IOException e) {
            String message = getSanitizedExceptionMesaage(e.getMessage());
            throw new Exception(DECODED[83] + message);
        } finally {
            if (client != null) {
                // The client is built for this single call, so shutting down its connection
                // manager frees its sockets on success and on failure alike.
                client.getConnectionManager().shutdown();
            }
        }
    }

    public static String postPropsToURL(String urlString, Map<String, String> params) throws Exception {
        // Uses default headers and timeout with standard certificate checking and no credentials.
        return postPropsToURL(urlString, params, null, null, null, -1, false);
    }

    /**
     * Same form POST as postPropsToURL, but with basic credentials and acceptAllSSLCerts set to
     * true, so the lenient factory backed by trustedSSLContext is used unless the protocol test in
     * createClientWithContext sends it down the default branch.
     */
    public static String sslpostPropsToURL(String urlString, Map<String, String> params,
            String username, String password) throws Exception {
        return postPropsToURL(urlString, params, null, username, password, -1, true);
    }

    public static String postPropsToURL(String urlString, Map<String, String> params,
            Map<String, String> headers) throws Exception {
        return postPropsToURL(urlString, params, headers, null, null, -1, false);
    }

    public static String postPropsToURL(String urlString, Map<String, String> params,
            Map<String, String> headers, String username, String password, int soTimeout, boolean acceptAllSSLCerts)
            throws Exception {
        return postPropsToURL(urlString, params, headers, username, password, soTimeout, acceptAllSSLCerts, null);
    }

    /**
     * Turns the map into name/value pairs after adding the default entry when missing; that entry
     * is written into the caller's map when one is given.
     */
    public static String postPropsToURL(String urlString, Map<String, String> params,
            Map<String, String> headers, String username, String password, int soTimeout, boolean acceptAllSSLCerts, SSLContext ctx)
            throws Exception {

        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            if (!params.containsKey("")) {
                params.put("", DECODED[0]);
            }
        } catch (Exception e) {
            throw e;
        }
        List<NameValuePair> nvparams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                nvparams.add(new BasicNameValuePair(key, params.get(key)));
            }
        }
        return postFormToURL(urlString, nvparams, headers, username, password, soTimeout, acceptAllSSLCerts, ctx);
    }

    /**
     * Order of steps: build the client for the URL, register credentials, set timeouts, attach the
     * form body, then headers and proxy credentials last so the proxy header overrides any caller
     * header of the same name.
     */
    private static String postFormToURL(String urlString, List<NameValuePair> nvparams,
            Map<String, String> headers, String username, String password, int soTimeout, boolean acceptAllSSLCerts, SSLContext ctx)
            throws Exception {
        DefaultHttpClient client = null;
        try {
            client = createClientWithContext(urlString, acceptAllSSLCerts, ctx);
            setCredentials2(client, username, password);
            HttpPost post = new HttpPost(urlString);
            setTimeouts(post, soTimeout);
            // The form is URL-encoded with the charset named by table entry 38.
            post.setEntity(new UrlEncodedFormEntity(nvparams, DECODED[38]));
            addHeaders(post, headers);
            applyProxyCredentials(client, post);
            String response = client.execute(post, new BasicResponseHandler());
            if (response == null) {
                throw new Exception(DECODED[39] + urlString);
            }
            return response;
        } catch (IOException e) {
            // IOException covers connection failures and the HttpResponseException that
            // BasicResponseHandler raises for status 300 or above; both are rethrown with a
            // sanitized message.
            String message = getSanitizedExceptionMesaage(e.getMessage());
            throw new Exception(DECODED[37] + message);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    public static String getFromURL(String urlString, Map<String, String> params, Map<String, String> headers) throws Exception {
        // Uses the 60-second default socket timeout with standard certificate checking.
        return getFromURL(urlString, params, headers, -1, false);
    }

    /**
     * GETs a URL with the params appended to it and returns the whole body decoded with the
     * charset of table entry 22. The status code is not checked, so an error page body is returned
     * like a normal one.
     */
    public static String getFromURL(String urlString, Map<String, String> params,
            Map<String, String> headers, int soTimeout, boolean acceptAllSSLCerts) throws Exception {
        DefaultHttpClient client = null;
        InputStream instream = null;
        CloseableHttpResponse response = null;
        try {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            if (!params.containsKey("")) {
                params.put("", DECODED[19]);
            }
            String paramString = "";
            if (params != null) {
                for (String key : params.keySet()) {
                    // Key and value are URL-encoded separately, so reserved characters inside a
                    // value cannot split it into extra parameters.
                    paramString += URLEncoder.encode(key, DECODED[20]) + "" + URLEncoder.encode(params.get(key), DECODED[21])
                            + "";
                }
            }
            urlString += "" + paramString;
            client = createClient(urlString, acceptAllSSLCerts);
            HttpGet get = new HttpGet(urlString);
            setTimeouts(get, soTimeout);
            addHeaders(get, headers);
            applyProxyCredentials(client, get);
            response = client.execute(get);

            // ReadWriteUtil reads the stream to its end into memory before the string is built.
            instream = response.getEntity().getContent();
            byte[] resp = ReadWriteUtil.readFromStream(instream);
            String respStr = new String(resp, DECODED[22]);

            return respStr;
        } catch (IOException e) {
            String message = getSanitizedExceptionMesaage(e.getMessage());
            throw new Exception(DECODED[18] + message);
        } finally {
            // The stream is closed first, then the connection manager is shut down, then the
            // response; each close is quiet, so a failure in one does not hide the original
            // exception.
            IOUtils.closeQuietly(instream);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            HttpClientUtils.closeQuietly(response);
        }
    }

    public static CloseableHttpResponse executeHttpGETRequest(String urlString, Map<String, String> params,
            Map<String, String> headers, String username, String password,
            int socketTimeout, boolean acceptAllSSLCerts, int maxBytesInResponse) throws Exception {
        // Delegates with a null SSLContext, so the client type follows the URL protocol and
        // acceptAllSSLCerts.
        return executeHttpGETRequest(urlString, params, headers, username, password, socketTimeout, acceptAllSSLCerts, maxBytesInResponse, null);
    }

    /**
     * Runs a GET and returns the response after swapping its entity for an in-memory
     * ByteArrayEntity. The caller can therefore read the body after this method has shut down the
     * client in finally. Unlike getFromURL, no default parameter is added.
     */
    public static CloseableHttpResponse executeHttpGETRequest(String urlString, Map<String, String> params,
            Map<String, String> headers, String username, String password,
            int socketTimeout, boolean acceptAllSSLCerts, int maxBytesInResponse, SSLContext ctx) throws Exception {
        DefaultHttpClient client = null;
        InputStream instream = null;
        try {
            String paramString = "";
            if (params != null) {
                for (String key : params.keySet()) {
                    paramString += URLEncoder.encode(key, DECODED[10]) + "" + URLEncoder.encode(params.get(key), DECODED[11])
                            + "";
                }
            }
            // The query part is appended only when at least one parameter produced text, so a call
            // without params leaves the URL unchanged.
            if (paramString != null && paramString.length() > 0) {
                urlString += "" + paramString;
            }
            client = createClientWithContext(urlString, acceptAllSSLCerts, ctx);
            setCredentials2(client, username, password);
            HttpGet get = new HttpGet(urlString);
            addHeaders(get, headers);
            applyProxyCredentials(client, get);
            setTimeouts(get, socketTimeout);
            CloseableHttpResponse _response = client.execute(get);
            instream = _response.getEntity().getContent();
            byte[] resp;
            // A positive maxBytesInResponse caps how much ReadWriteUtil reads, for example 1024
            // keeps at most the first 1024 bytes; zero or a negative value reads the whole body.
            if (maxBytesInResponse > 0) {
                resp = ReadWriteUtil.readMaxBytesFromStream(instream, maxBytesInResponse);
            } else {
                resp = ReadWriteUtil.readFromStream(instream);
            }
            // Replacing the entity detaches the returned response from the live connection, which
            // is closed in finally.
            _response.setEntity(new ByteArrayEntity(resp));
            return _response;
        } catch (IOException e) {
            throw new Exception(DECODED[12] + e.getMessage());
        } finally {
            IOUtils.closeQuietly(instream);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    private static DefaultHttpClient createClient(String urlString, boolean acceptAllSSLCerts) throws Exception {
        // Passes a null context, so only the protocol and acceptAllSSLCerts decide the socket
        // factory.
        return createClientWithContext(urlString, acceptAllSSLCerts, null);
    }

    private static DefaultHttpClient createClientWithContext(String urlString, boolean acceptAllSSLCerts, SSLContext ctx) throws Exception {
        URL url = new URL(urlString);
        DefaultHttpClient client = null;
        if (ctx != null) {
            SSLSocketFactory sf;
            sf = new SSLSocketFactory(ctx);
            int port;
            try {
                if (url.getPort() != -1) {
                    port = url.getPort();
                } else {
                    port = url.getDefaultPort();
                }
            } catch (Exception e) {
                throw e;
            }
            Scheme scheme = new Scheme(DECODED[44], sf, port);
            // The scheme is registered on this client's own registry, so it only affects this one
            // client.
            client = new SystemDefaultHttpClient();
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        } else if (url.getProtocol().equalsIgnoreCase(DECODED[41]) || !acceptAllSSLCerts) {
            client = new DefaultHttpClient();
            Scheme scheme = createDefaultScheme(url);
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        } else {
            SSLSocketFactory sf = new LenientSslSocketFactory(trustedSSLContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            int port;
            try {
                if (url.getPort() != -1) {
                    port = url.getPort();
                } else {
                    port = url.getDefaultPort();
                }
            } catch (Exception e) {
                throw e;
            }
            Scheme scheme = new Scheme(DECODED[40], port, sf);
            client = new SystemDefaultHttpClient();
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        }
        // Proxy routing is turned on only when the system property in table entry 43 is set.
        // SystemDefaultRoutePlanner with a null selector then follows the JVM's default
        // ProxySelector.
        String proxyHost = System.getProperty(DECODED[43]);
        try {
            if (proxyHost != null) {
                client.setRoutePlanner(new SystemDefaultRoutePlanner(null));
            }
            return client;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Does nothing unless both the auth-required property and the user property are set. It then
     * registers the proxy user for AuthScope.ANY on the client and also writes a pre-encoded
     * header of user, separator and password in Base64. A missing password property is
     * concatenated as the text "null". getBytes() uses the platform default charset.
     */
    private static void applyProxyCredentials(DefaultHttpClient client, HttpRequest request) {
        String proxyAuthRequired = System.getProperty(DECODED[48]);
        // we set creds to both header and client
        String proxyRealm = System.getProperty(DECODED[51]);
        if (proxyAuthRequired != null) {
            String proxyUser = System.getProperty(DECODED[49]);
            String proxyPassword = System.getProperty(DECODED[46]);
            if (proxyUser != null) {
                client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(proxyUser, proxyPassword));
                String encodedCredentials = Base64.encodeBase64String((proxyUser + "" + proxyPassword).getBytes());
                request.setHeader(DECODED[50], DECODED[47] + encodedCredentials);
            }
        }
    }

    /**
     * Header-only variant of applyProxyCredentials for clients that are not DefaultHttpClient
     * instances (those from createAuthClient), where no credentials provider is reachable through
     * this code.
     */
    private static void applyProxyHeader(HttpRequest request) {
        String proxyAuthRequired = System.getProperty(DECODED[3]);
        if (proxyAuthRequired != null) {
            String proxyUser = System.getProperty(DECODED[7]);
            String proxyPassword = System.getProperty(DECODED[5]);
            if (proxyUser != null) {
                String encodedCredentials = Base64.encodeBase64String((proxyUser + "" + proxyPassword).getBytes());
                request.setHeader(DECODED[6], DECODED[4] + encodedCredentials);
            }
        }
    }

    /**
     * Needs both values; if either is null the client keeps no credentials. AuthScope.ANY offers
     * them to any host or realm that challenges.
     */
    private static void setCredentials2(DefaultHttpClient client, String user, String pwd) {
        if (user == null || pwd == null) {
            return;
        }
        CredentialsProvider credentialProvider = client.getCredentialsProvider();
        credentialProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pwd));
    }

    /**
     * The timeouts are stored on the request's own params, so they apply only to this request, not
     * to the client.
     */
    protected static void setTimeouts(HttpMessage message, int so_timeout) {

        HttpParams params = message.getParams();
        // set connection timeout
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        // set socket timeout
        if (so_timeout > 0) {
            // we are given socket timeout value in seconds
            HttpConnectionParams.setSoTimeout(params, so_timeout * 1000);
        } else {
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        }
    }

    /**
     * Uses addHeader, which appends, so the same header name can appear more than once. When the
     * caller's map holds the REFERER_CONST key, only the caller's value is sent; otherwise table
     * entry 45 is sent as the Referer.
     */
    protected static void addHeaders(HttpMessage message, Map<String, String> headers) {
        // Add a default Referer header unless the caller supplied one
        if (headers == null || !headers.containsKey(REFERER_CONST)) {
            String refererServerName = DECODED[45];
            message.addHeader(REFERER_CONST, refererServerName);
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                message.addHeader(key, headers.get(key));
            }
        }
    }

    /**
     * Runs the credential pattern and then the parameter pattern over the message, each replacing
     * every match. A null message returns null. If matching throws, the unmodified message is
     * returned.
     */
    protected static String getSanitizedExceptionMesaage(String msg) {
        try {
            if (msg == null) {
                return null;
            }
            Matcher credentialMatcher = credentialPattern.matcher(msg);
            String sanitized = credentialMatcher.replaceAll(DECODED[60]);

            Matcher paramMatcher = paramPattern.matcher(sanitized);
            sanitized = paramMatcher.replaceAll(DECODED[61]);

            return sanitized;
        } catch (Exception e) {
            // fall back to the original message
        }
        return msg;
    }

    /**
     * Always uses SSLContext.getDefault(), so the trust manager set through setTrustManager plays
     * no part in this branch. The port is resolved the same way as in createClientWithContext.
     */
    private static Scheme createDefaultScheme(URL url)
            throws NoSuchAlgorithmException {

        SSLContext sslContext = SSLContext.getDefault();
        SSLSocketFactory sf = new DefaultSslSocketFactory(sslContext);
        int port;
        if (url.getPort() != -1) {
            port = url.getPort();
        } else {
            port = url.getDefaultPort();
        }
        Scheme scheme = new Scheme(DECODED[23], port, sf);
        return scheme;
    }

    /**
     * Static and shared, so the value set here applies to every later lenient client in the JVM
     * until it is replaced.
     */
    public static void setTrustManager(GWTrustManager trustManager) {
        _trustManager = trustManager;
    }

    /** The SSL context of the portal's trust manager, else the JVM's default one. */
    static SSLContext trustedSSLContext() throws Exception {
        return _trustManager == null ? SSLContext.getDefault() : _trustManager.getSSLContext();
    }

    /**
     * To create an HttpClient instance based on the specified web auth configuration. We support three schemes for now,
     * BASIC AUTH (username/password) and NTLM use the same approach (via BasicAuthInitializerImpl) while PKI (via
     * PKIAuthInitializerImpl).
     *
     * @param webAuthConfig web authentication configuration
     * @param host server name
     * @param reqBase http request base instance
     * @return HttpClient instance
     * @throws Exception client initialization exception
     */
    private static HttpClient createAuthClient(WebAuthConfiguration webAuthConfig, String host,
            HttpRequestBase reqBase) throws Exception {
        HttpClient httpClient = null;
        // A null webAuthConfig or scheme is not handled here; callers only reach this method when
        // a configuration is present.
        switch (webAuthConfig.getWebAuthScheme()) {
            case BASIC_AUTH:
            case NTLM:
                // Note: basic auth and NTLM can only be used via the same client initializer for now
                BasicAuthInitializerImpl basicAuthInit = new BasicAuthInitializerImpl();
                httpClient = basicAuthInit.createInitializedHttpClient(webAuthConfig, host);
                break;
            case PKI:
                PKIAuthInitializerImpl pkiAuthInit = new PKIAuthInitializerImpl();
                // The PKI initializer is given a null host, unlike the basic/NTLM path, which
                // passes the request's host.
                httpClient = pkiAuthInit.createInitializedHttpClient(webAuthConfig, null);
                // Do a one-time pre-authentication request for the matching request method
                if (reqBase.getMethod().equalsIgnoreCase(DECODED[9])) {
                    HttpGet httpGet = new HttpGet(reqBase.getURI());
                    applyProxyHeader(httpGet);
                    HttpResponse resp = httpClient.execute(httpGet);
                    // ensure to release the resource with consuming entity
                    EntityUtils.consume(resp.getEntity());
                }
                break;
            default:
                // Any scheme other than basic, NTLM or PKI fails fast with GWException before a
                // request is built.
                throw new GWException(DECODED[8]);
        }
        return httpClient;
    }

    /**
     * Get HttpContext which has authentication cache and the content of the cache depends on whether the passed in
     * authentication scheme is BASIC_AUTH or not
     *
     * @param webAuthConfiguration web auth configuration
     * @param reqUrl URL object
     * @return HttpContext object
     */
    private static HttpContext createAuthContext(WebAuthConfiguration webAuthConfiguration, URL reqUrl) {
        HttpClientContext ctx = HttpClientContext.create();
        BasicAuthCache authCache = new BasicAuthCache();
        // getPort() returns -1 when the URL names no port, and HttpHost treats -1 as the scheme
        // default, so the cache entry still matches requests to the default port.
        HttpHost targetHost = new HttpHost(reqUrl.getHost(), reqUrl.getPort(),
                reqUrl.getProtocol());
        switch (webAuthConfiguration.getWebAuthScheme()) {
            case BASIC_AUTH:// basic auth scheme set
                // A BasicScheme in the auth cache makes the client send basic credentials on the
                // first request instead of waiting for a 401 challenge. Other schemes get an empty
                // context and authenticate through their own initializer.
                authCache.put(targetHost, new BasicScheme());
                ctx.setAuthCache(authCache);
                break;
            default:
                break;
        }
        return ctx;
    }

    /**
     * GETs a URL and parses a 200 response body as JSON. Any other status, any SSL problem and any
     * other error surface as unchecked exceptions. Caller headers go through setHeader, and unlike
     * addHeaders no default Referer and no timeouts are applied here.
     */
    public static JSONObject httpGet(String urlString, Map<String, String> params, Map<String, String> headers,
            WebAuthConfiguration webAuthConfig, boolean acceptAllSSLCerts) {
        HttpClient httpClient = null;
        HttpContext httpCtx = null;
        try {
            String paramString = "";
            if (params != null) {
                for (String key : params.keySet()) {
                    paramString += URLEncoder.encode(key, DECODED[35]) + ""
                            + URLEncoder.encode(params.get(key), DECODED[28]) + "";
                }
            }
            // The default parameter from table entry 30 is added only when the URL does not
            // already contain the text in entry 32.
            if (!urlString.contains(DECODED[32])) {
                paramString += DECODED[30];
            }
            if (urlString.contains("")) {
                urlString += "" + paramString;
            } else {
                urlString += "" + paramString;
            }
            HttpGet request = new HttpGet(urlString);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }
            // The URL is parsed after the parameters are appended, so the host used for auth comes
            // from the final URL.
            URL reqUrl = new URL(urlString);

            if (webAuthConfig != null) {
                httpClient = createAuthClient(webAuthConfig, reqUrl.getHost(), request);
                httpCtx = createAuthContext(webAuthConfig, reqUrl);
            } else {
                httpClient = createClient(urlString, acceptAllSSLCerts);
            }

            // The cast to DefaultHttpClient is only reached when createClient built the client;
            // auth clients get the header-only proxy variant instead.
            if (webAuthConfig != null) {
                applyProxyHeader(request);
            } else {
                DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
                applyProxyCredentials(defaultHttpClient, request);
            }

            HttpResponse response = null;
            // The auth context exists only with a webAuthConfig, and it carries the preemptive
            // basic-auth cache when that scheme is chosen.
            if (httpCtx != null) {
                response = httpClient.execute(request, httpCtx);
            } else {
                response = httpClient.execute(request);
            }

            int status = response.getStatusLine().getStatusCode();
            // The status exception is thrown inside the try, so the catch below also wraps it in a
            // RuntimeException.
            if (status != HttpStatus.SC_OK) {
                throw new Exception(DECODED[36] + status + DECODED[24] + urlString);
            } else {
                return parseJSONFromHttpResponse(response);
            }
        } catch (Exception exp) {
            // add an informative message for SSL exception
            if (exp instanceof SSLHandshakeException && exp.getCause() instanceof CertificateException) {
                throw new SecurityException(DECODED[26] + urlString + DECODED[33], exp);
            } else if (exp instanceof SSLException) {
                throw new SecurityException(DECODED[25] + urlString + DECODED[27] + exp.getMessage() + DECODED[31], exp);
            }
            throw new RuntimeException(DECODED[34] + urlString + DECODED[29], exp);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * POSTs a URL-encoded form and parses a 200 response as JSON. Every failure, including a
     * non-200 status, is rethrown as RuntimeException.
     */
    public static JSONObject httpPost(String urlString, Map<String, Object> params, Map<String, String> headers,
            WebAuthConfiguration webAuthConfig, boolean acceptAllSSLCerts) {
        HttpClient httpClient = null;
        HttpContext httpCtx = null;
        try {
            HttpPost request = new HttpPost(urlString);
            URL reqUrl = new URL(urlString);
            if (webAuthConfig != null) {
                httpClient = createAuthClient(webAuthConfig, reqUrl.getHost(), request);
                httpCtx = createAuthContext(webAuthConfig, reqUrl);
            } else {
                httpClient = createClient(urlString, acceptAllSSLCerts);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            // The default pair from table entry 16 is added unless the URL already contains the
            // text in entry 14.
            if (!urlString.contains(DECODED[14])) {
                httpParams.add(new BasicNameValuePair("", DECODED[16]));
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    // if it is single value
                    if (params.get(key) instanceof String) {
                        httpParams.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
                    } else if (params.get(key) instanceof List) {
                        for (String listItem : (List<String>) params.get(key)) {
                            httpParams.add(new BasicNameValuePair(key, listItem));
                        }
                    }
                }
            }
            request.setEntity(new UrlEncodedFormEntity(httpParams, DECODED[13]));

            if (webAuthConfig != null) {
                applyProxyHeader(request);
            } else {
                DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
                applyProxyCredentials(defaultHttpClient, request);
            }

            // httpCtx is null when no webAuthConfig was given, so the plain client runs without a
            // context.
            HttpResponse response = httpClient.execute(request, httpCtx);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(DECODED[17] + status + DECODED[15] + urlString);
            } else {
                return parseJSONFromHttpResponse(response);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * POSTs jsonParam's text as the request body using the non-lenient client and returns a small
     * JSONObject holding the status code. A non-200 status is rethrown as HttpResponseException
     * with the same code. The parameter pairs built below are not attached to the request.
     */
    public static JSONObject httpPost(
            String urlString,
            Map<String, String> params,
            Map<String, String> headers,
            JSONObject jsonParam) throws HttpResponseException {
        CloseableHttpClient httpClient = null;
        int status = 0;
        try {
            httpClient = HttpUtil.createClient(urlString, false);
            HttpPost request = new HttpPost(urlString);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            if (!urlString.contains(DECODED[57])) {
                // When the URL lacks the text in entry 57, the default entry is written into the
                // caller's map, or into a new map when none was given.
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("", DECODED[58]);
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    httpParams.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // StringEntity is built without a content type or charset, so the library defaults
            // apply; a null jsonParam throws NullPointerException, which ends up wrapped in
            // RuntimeException.
            request.setEntity(new StringEntity(jsonParam.toString()));
            CloseableHttpResponse response = httpClient.execute(request);
            status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new HttpResponseException(status, DECODED[54] + status + DECODED[55] + urlString);
            } else {
                return new JSONObject().put(DECODED[59], status);
            }
        } catch (JSONException ex) {
            return new JSONObject().put(DECODED[56], status);
        } catch (Exception e) {
            // HttpResponseException is rebuilt with its status code so it is not swallowed by the
            // generic RuntimeException wrapping below.
            if (e instanceof HttpResponseException) {
                throw new HttpResponseException(((HttpResponseException) e).getStatusCode(), e.getMessage());
            }
            throw new RuntimeException(e);
        } finally {
            if (httpClient != null) {
                try {
                    // createClient returns a DefaultHttpClient, which is a CloseableHttpClient, so
                    // close() releases its connections; close failures are ignored so they cannot
                    // hide the result or the original exception.
                    httpClient.close();
                } catch (IOException e) {
                    // ignore IO-exceptions
                }
            }
        }
    }

    /**
     * Execute a POST request and return the HTTP entity
     *
     * @param urlString request URL
     * @param params request parameters
     * @param headers request headers
     * @param webAuthConfig web auth config object
     * @param acceptAllSSLCerts flag of whether to accept the SSL certificates the portal's trust manager (else the JVM) trusts
     */
    public static FileDownload httpPostAndDownloadFile(String urlString, Map<String, Object> params, Map<String, String> headers,
            WebAuthConfiguration webAuthConfig, boolean acceptAllSSLCerts) {
        // On success the client is not shut down here: it and the open entity stream are handed to
        // the caller inside FileDownload. The caller must close the stream and shut down the
        // client's connection manager once the file has been read.
        HttpClient httpClient = null;
        HttpContext httpCtx = null;
        try {
            HttpPost request = new HttpPost(urlString);
            URL reqUrl = new URL(urlString);
            if (webAuthConfig != null) {
                httpClient = createAuthClient(webAuthConfig, reqUrl.getHost(), request);
                httpCtx = createAuthContext(webAuthConfig, reqUrl);
            } else {
                httpClient = createClient(urlString, acceptAllSSLCerts);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            // Values are flattened the same way as in httpPost: one pair per String, one pair per
            // List item, and any other value type skipped.
            if (params != null) {
                for (String key : params.keySet()) {
                    // if it is single value
                    if (params.get(key) instanceof String) {
                        httpParams.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
                    } else if (params.get(key) instanceof List) {
                        for (String listItem : (List<String>) params.get(key)) {
                            httpParams.add(new BasicNameValuePair(key, listItem));
                        }
                    }
                }
            }
            request.setEntity(new UrlEncodedFormEntity(httpParams, DECODED[80]));

            if (webAuthConfig != null) {
                applyProxyHeader(request);
            } else {
                DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
                applyProxyCredentials(defaultHttpClient, request);
            }

            HttpResponse response = httpClient.execute(request, httpCtx);
            // Check to see if we received a successful response
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new Exception(DECODED[76] + status + DECODED[78] + urlString);
            } else {
                // Return the HTTP entity
                InputStream in = response.getEntity().getContent();
                // Length stays -1 when the response has no content-length header; "2048" becomes
                // 2048. A non-numeric value throws NumberFormatException, which is wrapped below.
                long length = -1;

                Header contentLengthHeader = response.getFirstHeader(DECODED[77]);
                if (contentLengthHeader != null && contentLengthHeader.getValue() != null) {
                    length = Long.valueOf(contentLengthHeader.getValue());
                }

                // The response must carry the header named by entry 79 with a parameter named by
                // entry 75. If either is absent, the resulting NullPointerException is wrapped in
                // RuntimeException like any other failure.
                HeaderElement[] contentDispositionElements = response.getFirstHeader(DECODED[79]).getElements();
                String filename = contentDispositionElements[0].getParameterByName(DECODED[75]).getValue();

                FileDownload fileDownload = new FileDownload(httpClient, in, length, filename);
                return fileDownload;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Plain holder for the result of httpPostAndDownloadFile; the caller owns both the client and
     * the stream and must release them.
     */
    public static class FileDownload {

        public HttpClient httpClient;
        public InputStream in;
        public long length;
        public String filename;

        public FileDownload(HttpClient httpClient, InputStream in, long length, String filename) {
            this.httpClient = httpClient;
            this.in = in;
            this.length = length;
            this.filename = filename;
        }
    }

    /**
     * Checks whether the given url points to a supported web adaptor.
     *
     * @param urlString input url as string
     * @return true if valid or false otherwise
     */
    public static boolean isValidWebAdaptorUrl(String urlString) {
        if (urlString == null) {
            return false;
        }
        String trimmedUrl = urlString;
        // When the URL ends with the suffix, its last single character is dropped before any other
        // check.
        if (urlString.endsWith("")) {
            trimmedUrl = urlString.substring(0, urlString.length() - 1);
        }
        String domainUrl = extractDomainFromUrl(trimmedUrl).toLowerCase();
        if (domainUrl.contains(DECODED[62])) {
            // The first branch passes the URL without lower-casing it, and indexAfterProtocol is
            // case-sensitive, so a prefix in a different case returns -1 and the URL is rejected.
            int nameStartIndex = indexAfterProtocol(trimmedUrl);
            if (nameStartIndex < 0) {
                return false;
            }
            String[] tokens = trimmedUrl.substring(nameStartIndex).split("");
            if (tokens.length > 1) {
                return false;
            }
            int idx = domainUrl.indexOf(DECODED[63]);
            return idx >= 0 && idx == domainUrl.length() - 11;
        } else {
            trimmedUrl = trimmedUrl.toLowerCase();
            int nameStartIndex = indexAfterProtocol(trimmedUrl);
            if (nameStartIndex < 0) {
                return false;
            }
            String[] tokens = trimmedUrl.substring(nameStartIndex).split("");
            return tokens.length == 2;
        }
    }

    /**
     * Returns the fixed offset 8 when the URL starts with entry 2, or 7 when it starts with entry
     * 1, and -1 otherwise. The check is case-sensitive, so callers that want case-insensitive
     * matching lower-case the URL first.
     */
    protected static int indexAfterProtocol(String urlString) {
        if (urlString.startsWith(DECODED[2])) {
            return 8;
        }
        if (urlString.startsWith(DECODED[1])) {
            return 7;
        }
        return -1;
    }

    /**
     * Uploads files named by path plus text fields as multipart and parses the reply as JSON. The
     * URL is parsed before the try, so a MalformedURLException is thrown directly instead of being
     * translated. The finally block casts the client to CloseableHttpClient, so every client used
     * here must be of that type.
     */
    public static JSONObject postFilesToURLReturningJSON(String urlString,
            Map<String, String> fileUploads, Map<String, String> params, Map<String, String> headers,
            WebAuthConfiguration webAuthConfig, boolean acceptAllSSLCerts) throws Exception {
        HttpClient httpClient = null;
        HttpContext httpCtx = null;
        URL reqUrl = new URL(urlString);
        try {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // A non-null caller map receives the default entry and keeps it after the call.
            if (!params.containsKey("")) {
                params.put("", DECODED[66]);
            }
            HttpPost request = new HttpPost(urlString);

            if (webAuthConfig != null) {
                httpClient = createAuthClient(webAuthConfig, reqUrl.getHost(), request);
                httpCtx = createAuthContext(webAuthConfig, reqUrl);
            } else {
                httpClient = createClient(urlString, acceptAllSSLCerts);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }
            MultipartEntity entity = new MultipartEntity();
            if (fileUploads != null) {
                for (String key : fileUploads.keySet()) {
                    String fileToPost = fileUploads.get(key);
                    // FileBody streams each file from disk when the request is sent, so a missing
                    // path only fails during execute.
                    entity.addPart(key, new FileBody(new File(fileToPost)));
                }
            }
            if (params != null) {
                for (String param : params.keySet()) {
                    // StringBody is built without an explicit charset, so the library default
                    // applies, unlike postFilesToURL.
                    entity.addPart(param, new StringBody(params.get(param)));
                }
            }

            if (webAuthConfig != null) {
                applyProxyHeader(request);
            } else {
                DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
                applyProxyCredentials(defaultHttpClient, request);
            }

            request.setEntity(entity);
            // BasicResponseHandler throws HttpResponseException for status 300 or higher, which
            // the first catch translates.
            String response = httpClient.execute(request, new BasicResponseHandler(), httpCtx);
            if (response == null) {
                throw new Exception(DECODED[67]);
            }
            return new JSONObject(response);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == HttpStatus.SC_REQUEST_TOO_LONG) {
                throw new RequestEntityTooLargeException(DECODED[70] + reqUrl.getHost() + DECODED[71] + reqUrl.getHost()
                        + DECODED[74]);
            } else {
                throw new IOException(DECODED[72] + reqUrl.getHost() + DECODED[73]);
            }
        } catch (IOException ex) {
            throw new IOException(DECODED[72] + reqUrl.getHost() + DECODED[73]);
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported as an HttpResponseException with status
            // 503 (HTTP_UNAVAILABLE).
            throw new HttpResponseException(HttpURLConnection.HTTP_UNAVAILABLE, DECODED[68] + urlString + DECODED[69]);
        } finally {
            if (httpClient != null) {
                ((CloseableHttpClient) httpClient).close();
            }
        }
    }

    /**
     * Reads the entity line by line with the charset of entry 65 and adds a newline after each
     * line, so any non-empty body produces non-empty text. An empty body throws. Text that fails
     * to parse prints the stack trace and returns null, so callers such as httpGet can receive
     * null instead of an exception.
     */
    public static JSONObject parseJSONFromHttpResponse(HttpResponse response) throws Exception {
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent(), DECODED[65]));
        StringBuilder builder = new StringBuilder();
        for (String line = null; (line = bufReader.readLine()) != null;) {
            builder.append(line).append("\n");
        }
        String jsonStr = builder.toString();
        if (StringUtils.isEmpty(jsonStr)) {
            throw new Exception(DECODED[64]);
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Lower-cases the URL, skips 8 characters when it starts with entry 53 or 7 when it starts
     * with entry 52, then cuts at the first delimiter found, trying the two delimiter checks in
     * order. With no prefix match it starts at index 0, and with no delimiter it returns the rest
     * unchanged. A null URL throws NullPointerException.
     */
    public static String extractDomainFromUrl(String inputUrl) {
        String lowercaseUrl = inputUrl.toLowerCase();

        int currentIndex = 0;
        if (lowercaseUrl.startsWith(DECODED[53])) {
            currentIndex = 8;
        } else if (lowercaseUrl.startsWith(DECODED[52])) {
            currentIndex = 7;
        }
        lowercaseUrl = lowercaseUrl.substring(currentIndex);
        if (lowercaseUrl.contains("")) {
            return lowercaseUrl.substring(0, lowercaseUrl.indexOf(""));
        }

        if (lowercaseUrl.contains("")) {
            return lowercaseUrl.substring(0, lowercaseUrl.indexOf(""));
        }

        return lowercaseUrl;
    }
}
