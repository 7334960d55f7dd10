/*
 * Static helpers that send HTTP GET, form POST and multipart POST requests, read each whole
 * response body into memory, and check JSON replies and URLs for failure or reachability. Every
 * request method follows the same path: createClient builds a fresh client for the URL, headers
 * are set, applyProxy adds proxy host and credentials from JVM system properties, the request
 * runs, and the connection manager is shut down in finally. No client is shared between calls.
 * Keys, header names, property names and message texts are read by index from the strings table,
 * which the static initializer fills when the class loads. isURLAvailable retries isURLAlive with
 * doubling waits until a deadline passes.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.commons.web.rest.HttpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Several useful requests utility methods.
 * 
 * HttpClient uses the default Proxy initialization logic if system properties are specified
 * 
 */
public class HttpClient {
    /**
     * Five seconds in milliseconds. Only postFiles applies it, as a parameter on its POST request.
     */
    public static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Returns null when the top-level key is absent, when the nested error code is missing or
     * zero, or when any lookup throws, because every exception ends in the empty catch. Callers
     * must read null as "no error found", not as success.
     */
    public static HttpException getHttpException(final JSONObject json) {
        try {
            if (!json.has(strings[23])) {
                return null;
            }

            final JSONObject error = json.getJSONObject(strings[22]);

            // optInt yields 0 when the code is missing or not numeric, and the zero check below
            // then returns null.
            final int code = error.optInt(strings[25]);
            String msg = error.optString(strings[21]);
            final String detail = error.optString(strings[24]);
            final String details = detail;

            if (msg == null) {
                msg = strings[20];
            }

            if (code == 0) {
                return null;
            }

            // The cause argument is null, and the detail text travels as the only element of the
            // trailing array.
            return new HttpException(code, msg, null, new String[] {
                    details
            });
        } catch (final Exception e) {
        }
        return null;
    }

    /**
     * Appends each parameter, with key and value URL-encoded, to the URL text, sends the given
     * headers, and requires status 200. It returns a ByteArrayInputStream over the full body, so
     * the caller has no connection to release. Any failure, including a non-200 status, leaves as
     * a RuntimeException that wraps the cause.
     */
    public static InputStream get(final String theUrl, final Map<String, String> params, final Map<String, String> headers) {
        DefaultHttpClient client = null;

        try {
            client = createClient(theUrl);

            String query = "";
            if (params != null) {
                for (final String key : params.keySet()) {
                    // Map iteration order decides parameter order. A null value makes
                    // URLEncoder.encode throw, and that surfaces as a RuntimeException.
                    query += URLEncoder.encode(key, strings[6]) + "" + URLEncoder.encode(params.get(key), strings[8]) + "";
                }
            }

            final String url = theUrl + "" + query;

            final HttpGet get = new HttpGet(url);

            if (headers != null) {
                for (final String key : headers.keySet()) {
                    get.setHeader(key, headers.get(key));
                }
            }

            // applyProxy runs after the caller's headers are set, so a header it sets replaces any
            // caller header of the same name.
            applyProxy(client, get);

            final HttpResponse response = client.execute(get);

            final int ret = response.getStatusLine().getStatusCode();
            if (ret != 200) {
                // Any status other than 200, including other 2xx codes, counts as failure. The
                // message carries the status and the full URL.
                throw new Exception(strings[5] + ret + strings[7] + url);
            }
            // The body is fully read before finally shuts the connection manager down. A stream
            // still tied to the connection would no longer be readable after that.
            final byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
            return new ByteArrayInputStream(bytes);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (client != null) {
                // Each call owns its client, so shutting the manager down here releases all
                // connections this request opened.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Sends a multipart POST. Each filesToPost entry maps a form field name to a local file path
     * sent as a file part, and each props entry becomes a text part. Unlike get and post, only
     * IOException is wrapped here. A non-200 status therefore reaches the caller as a plain
     * checked Exception.
     */
    public static InputStream postFiles(final String theUrl, final Map<String, String> filesToPost, Map<String, String> props, final Map<String, String> headers) throws Exception {
        DefaultHttpClient client = null;

        try {
            // When the caller passes a map, the default entry below is written into that same map
            // rather than into a copy.
            if (props == null) {
                props = new HashMap<String, String>();
            }
            if (!props.containsKey("")) {
                props.put("", strings[0]);
            }

            client = createClient(theUrl);

            final String url = theUrl;

            final HttpPost post = new HttpPost(url);

            if (headers != null) {
                for (final String key : headers.keySet()) {
                    post.setHeader(key, headers.get(key));
                }
            }

            applyProxy(client, post);

            // The timeout value is attached to this request's parameters under a parameter name
            // taken from the table.
            post.getParams().setParameter(strings[2], new Integer(
                    CONNECTION_TIMEOUT));

            final MultipartEntity entity = new MultipartEntity();

            if (filesToPost != null) {
                for (final String name : filesToPost.keySet()) {
                    final String filePath = filesToPost.get(name);
                    // FileBody opens the file only when the entity is written during execute, so a
                    // missing path fails there as an IOException and is wrapped.
                    final FileBody fileBody = new FileBody(new File(
                            filePath));
                    entity.addPart(name, fileBody);
                }
            }

            // Add params
            if (props != null) {
                for (final String key : props.keySet()) {
                    final StringBody stringBody = new StringBody(props.get(key));
                    entity.addPart(key, stringBody);
                }
            }

            post.setEntity(entity);

            final HttpResponse response = client.execute(post);
            final int ret = response.getStatusLine().getStatusCode();
            if (ret != 200) {
                // This Exception is not an IOException, so the catch below lets it propagate
                // unwrapped.
                throw new Exception(strings[1] + ret + strings[3] + url);
            } else {
                final byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
                return new ByteArrayInputStream(bytes);
            }
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Sends the params as a URL-encoded form body, reads the full response into memory, and wraps
     * every failure in a RuntimeException. With null params no entity is attached and the POST
     * goes without a body.
     */
    public static InputStream post(final String theUrl, final Map<String, String> params, final Map<String, String> headers) {
        DefaultHttpClient client = null;

        try {
            final String url = theUrl;
            client = createClient(theUrl);

            final HttpPost httpPost = new HttpPost(url);
            if (headers != null) {
                for (final String key : headers.keySet()) {
                    httpPost.setHeader(key, headers.get(key));
                }
            }

            applyProxy(client, httpPost);

            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            if (params != null) {
                for (final String key : params.keySet()) {
                    nvps.add(new BasicNameValuePair(key, params.get(key)));
                }
                // The form entity is attached only when params is non-null. Its charset name comes
                // from the table.
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, strings[27]));
            }

            final HttpResponse response = client.execute(httpPost);
            final int ret = response.getStatusLine().getStatusCode();
            if (ret != 200) {
                // As in get, only status 200 is accepted, and the message names the status and the
                // URL.
                throw new Exception(strings[28] + ret + strings[26] + url);
            } else {
                final byte[] bytes = StreamUtil.readBytesFromStream(response.getEntity().getContent());
                return new ByteArrayInputStream(bytes);
            }
        } catch (final Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Checks whether a URL is live and reachable.
     * 
     * @param urlStr
     * @return
     */
    public static boolean isURLAlive(final String urlStr) {
        // A null URL returns false without opening any connection.
        if (urlStr == null) {
            return false;
        }
        // Fixed at false. It is the value the catch block returns.
        final boolean ret = false;
        DefaultHttpClient client = null;
        HttpGet httpGet = null;

        try {
            final URL url = new URL(urlStr);

            final String protocol = url.getProtocol().toLowerCase();
            // For the one protocol matched here, reachability only means URLConnection.connect
            // succeeds, and no status is read. Every other protocol goes through the HTTP client.
            if (protocol.equals(strings[19])) {
                final URLConnection conn = url.openConnection();
                conn.connect();
                return true;
            } else {
                httpGet = new HttpGet(urlStr);
                client = createClient(urlStr);
                applyProxy(client, httpGet);
                // Any HTTP response counts as alive, whatever its status code. Only an exception
                // returns false, such as a malformed URL, a refused connection or a TLS failure.
                final HttpResponse response = client.execute(httpGet);
                response.getEntity();
                return true;
            }
        } catch (final Exception e) {
            if (httpGet != null) {
                // Aborting the request frees its connection before finally shuts the manager down.
                httpGet.abort();
            }
            return ret;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Do a quick check to verify that the service request was successful
     * 
     * @param jsonRespObj
     * @param restUrl
     * @throws Exception
     */
    public static void assertResponseSuccess(final JSONObject jsonRespObj, final String restUrl) throws Exception {
        // Checks run in a fixed order. A status field equal to a failure value throws. Otherwise a
        // success field that is false throws. Then, in either case, a nested error object throws.
        // Array messages are joined with no separator, and the URL is placed in every exception
        // text. The method returns normally only when none of these apply.
        if (jsonRespObj.has(strings[44])) {
            if (jsonRespObj.getString(strings[48]).equalsIgnoreCase(strings[40])) {
                // The default text survives only when the message array is absent. A present but
                // empty array leaves an empty message.
                StringBuilder responseMessage = new StringBuilder();
                responseMessage.append(strings[31]);
                final JSONArray msgArray = jsonRespObj.optJSONArray(strings[38]);
                if (msgArray != null) {
                    responseMessage = new StringBuilder();
                    for (int i = 0; i < msgArray.length(); i++) {
                        responseMessage.append(msgArray.get(i));
                    }
                }
                throw new Exception(strings[30] + restUrl + strings[41] + responseMessage.toString());
            }
        } else if (jsonRespObj.has(strings[47]) && !jsonRespObj.getBoolean(strings[37])) {
            // success is false so throw an exception
            String responseMessage = strings[49];
            // As in the first branch, an existing message array replaces the default text, even
            // when the array is empty.
            final JSONArray msgArray = jsonRespObj.optJSONArray(strings[45]);
            if (msgArray != null) {
                responseMessage = "";
                for (int i = 0; i < msgArray.length(); i++) {
                    responseMessage += msgArray.get(i);
                }
            }
            throw new Exception(strings[36] + restUrl + strings[33] + responseMessage);
        }
        // This check also runs after the first branch found a non-failure status, so a reply with
        // both a status and an error object still throws here.
        if (jsonRespObj.has(strings[29])) {
            // this is likely a server-side REST error, throw the corresponding exception with any
            // available details
            final JSONObject errJsonObj = jsonRespObj.getJSONObject(strings[32]);
            String details = errJsonObj.optString(strings[34]);
            final String msg = errJsonObj.optString(strings[42]);
            // The message is appended, after one space, only when it is non-empty and differs from
            // one table value compared without case.
            if (!StringUtils.isEmpty(msg) && !StringUtils.equalsIgnoreCase(msg, strings[43])) {
                details += " " + msg;
            }
            if (details == null) {
                details = strings[39];
            }
            throw new Exception(strings[35] + restUrl + strings[46] + details);
        }
    }

    /**
     * Does nothing unless the proxy host system property is set. When a user name is also set,
     * credentials are registered for any scope and also sent pre-emptively as a header. Its value
     * is a table prefix plus the Base64 of the user name and password joined together, so a null
     * password is encoded as the text "null".
     */
    private static void applyProxy(final DefaultHttpClient client, final HttpRequest httpRequest) {
        // proxy
        final String hostname = System.getProperty(strings[14]);
        final String portStr = System.getProperty(strings[15]);
        if (hostname != null) {
            // Without a port property HttpHost keeps port -1, which leaves the choice of port to
            // the scheme. A non-numeric port throws NumberFormatException.
            final HttpHost proxy = portStr != null ? new HttpHost(hostname, Integer.parseInt(portStr)) : new HttpHost(hostname);
            client.getParams().setParameter(strings[11], proxy);
            final String userName = System.getProperty(strings[13]);
            final String password = System.getProperty(strings[10]);
            if (userName != null) {
                client.getCredentialsProvider().setCredentials(
                        AuthScope.ANY,
                        new UsernamePasswordCredentials(userName, 
                                password));

                // getBytes uses the platform default charset, so non-ASCII credentials can encode
                // differently from one platform to another.
                final String base64EncodedCredentials = Base64.encodeBase64String((userName + "" + password).getBytes());
                httpRequest.setHeader(
                        strings[12], 
                        strings[9] + base64EncodedCredentials);
            }
        }
    }

    /**
     * Compares the URL protocol, ignoring case, with one table entry to pick a setup. Both
     * branches register a scheme on the URL's explicit or default port whose sockets come from
     * SSLContext.getDefault(). The matching branch uses DefaultHttpClient with
     * DefaultContextSSLSocketFactory. The other uses SystemDefaultHttpClient, which also reads JVM
     * networking properties, with TrustingSSLSocketFactory and browser-compatible host name
     * checks. A malformed URL throws MalformedURLException.
     */
    @SuppressWarnings("deprecation")
    private static DefaultHttpClient createClient(final String theUrl) throws Exception {
        final URL url = new URL(theUrl);

        DefaultHttpClient client = null;
        if (url.getProtocol().equalsIgnoreCase(strings[16])) {
            /*
             * Register a scheme whose sockets come from the default SSL context.
             */
            client = new DefaultHttpClient();

            final Scheme sch = createSslScheme(url);
            client.getConnectionManager().getSchemeRegistry().register(sch);
        } else {
            /*
             * Register a scheme that validates certificates and host names against the default SSL context.
             */
            final SSLContext ctx = SSLContext.getDefault();

            final SSLSocketFactory sslFactory = new TrustingSSLSocketFactory(ctx, 
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            final Scheme httpsScheme = new Scheme(strings[17], port, sslFactory);

            client = new SystemDefaultHttpClient();
            client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
        }
        return client;
    }

    private static Scheme createSslScheme(final URL url) throws NoSuchAlgorithmException {

        final SSLContext sc = SSLContext.getDefault();
        final SSLSocketFactory s = new DefaultContextSSLSocketFactory(sc);

        // Same port rule as createClient: an explicit port wins, otherwise the protocol's default
        // port is used.
        final int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        final Scheme sch = new Scheme(strings[4], port, s);
        return sch;
    }

    /**
     * Convenience method to test availability of http urls with an exponential back-off scheme
     * until the time maxWait (epoch milliseconds) has passed.
     */
    public static boolean isURLAvailable(final String url, final long maxWait) {
        int attemptCount = 0;
        while (true) {
            if (isURLAlive(url)) {
                return true;
            }

            if (System.currentTimeMillis() > maxWait) {
                return false;
            }

            try {
                // The delay doubles with each failed try. Tries 0, 1, 2, 3 and 4 sleep 1, 2, 4, 8
                // and 16 seconds, which adds up to 31 seconds of waiting after five failures.
                final int delay = (int) Math.round(Math.pow(2, attemptCount));
                Thread.sleep(delay * 1000);
                attemptCount++;
            } catch (final InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the caller can still see the
                // interruption, and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Filled once when the class loads. Every method reads its literals from here by fixed index,
     * so entries must keep their order.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Each entry is transformed in place by XORing every character with a key chosen by its
        // position, and the result is interned.
        final String[] table = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < table.length; index++) {
            final char[] chars = table[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                char key = '\u0057';
                // The key repeats every five characters: positions 0 to 3 take the switch values,
                // and position 4 keeps the initial value. For example, position 7 gives 7 % 5 = 2
                // and so uses 'o'.
                switch (pos % 5) {
                    case 0:
                        key = '\017';
                        break;

                    case 1:
                        key = '\t';
                        break;

                    case 2:
                        key = 'o';
                        break;

                    case 3:
                        key = ')';
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    /**
     * Sends both socket creation paths to the socket factory of the given context: new unconnected
     * sockets, and sockets layered over an existing connection. The parent class is built from the
     * same context.
     */
    static class DefaultContextSSLSocketFactory extends SSLSocketFactory {

        private final SSLContext ctx;

        public DefaultContextSSLSocketFactory(final SSLContext context) {
            super(context);
            ctx = context;
        }

        @Override
        public Socket createSocket() throws IOException {
            return ctx.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
            return ctx.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    /**
     * Creates sockets through the given context's factory in the same way as
     * DefaultContextSSLSocketFactory, and also installs the given host name verifier on the
     * parent.
     */
    static class TrustingSSLSocketFactory extends SSLSocketFactory {

        private final SSLContext ctx;

        @SuppressWarnings("deprecation")
        public TrustingSSLSocketFactory(final SSLContext context, final X509HostnameVerifier x509HostnameVerifier) {
            super(context);
            ctx = context;
            setHostnameVerifier(x509HostnameVerifier);
        }

        @Override
        public Socket createSocket() throws IOException {
            return ctx.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
            return ctx.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    /**
     * Both check methods return without throwing for any chain, and getAcceptedIssuers returns
     * null rather than an array.
     */
    static class TrustAllManager implements X509TrustManager {

        public void checkClientTrusted(final java.security.cert.X509Certificate chain[], final String authType) throws java.security.cert.CertificateException {
        }

        public void checkServerTrusted(final java.security.cert.X509Certificate chain[], final String authType) throws java.security.cert.CertificateException {
        }

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }
}
