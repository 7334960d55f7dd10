package com.esri.gw.util;

import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class PooledHttpClientUtil {

  /** string table, decoded once at class load **/
  private static final String[] STRINGS = decodeAll(new String[] {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "" });

  /** the total number of connections across all endpoints **/
  private static int maxTotal = 300;
  /** the maximum number of connections any given endpoint may hold **/
  private static int maxPerRoute = 150;
  /** the underlying shared http client **/
  private static CloseableHttpClient sharedClient = null;
  /** lock for synchronization on the class level, to protect lock-free sharedClient check **/
  private static final Object lock = new Object();

  private static String[] decodeAll(String[] encoded) {
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      decoded[i] = decode(encoded[i]);
    }
    return decoded;
  }

  /* each character is xor-ed with a value chosen by its position modulo 5 */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 113;
          break;
        case 1:
          mask = 99;
          break;
        case 2:
          mask = 30;
          break;
        case 3:
          mask = 11;
          break;
        default:
          mask = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Get HTTP response as string from input url string. The shared client accepts only trusted SSL certs
   * 
   * @param url
   *          input URL string to get response from
   * @param props
   *          optional map of parameters to append to the URL query
   * @param headers
   *          optional map of headers to be appended
   * @param socketTimeout
   *          socket timeout applied to the request
   * @param acceptAllSSLCerts
   *          flag to accept the trusted SSL certs for https; must be true, otherwise an Exception is thrown
   * @return String of response
   * @throws Exception
   *           if the request fails or accepting the trusted SSL certs was not allowed
   */
  public static String getFromURL(String url, Map<String, String> props, Map<String, String> headers, int socketTimeout,
      boolean acceptAllSSLCerts) throws Exception {

    String s_UrlResponse = null;
    InputStream oInput = null;
    CloseableHttpResponse closeableHttpResponse = null;
    try {
      if (props == null) {
        props = new HashMap<String, String>();
      }
      try {
        if (!props.containsKey("")) {
          props.put("", STRINGS[19]);
        }
      } catch (Exception oe) {
        throw oe;
      }
      String urlParams = "";
      if (props != null) {
        Set<String> keys = props.keySet();
        for (String key : keys) {
          urlParams += URLEncoder.encode(key, STRINGS[16]) + ""
              + URLEncoder.encode(props.get(key), STRINGS[17]) + "";
        }
      }

      url += "" + urlParams;

      CloseableHttpClient httpClient = getHttpClient(acceptAllSSLCerts);
      HttpGet localmethod = new HttpGet(url);
      HttpUtil.setTimeouts(localmethod, socketTimeout);
      HttpUtil.addHeaders(localmethod, headers);

      /* context carrying the credentials for this request */
      HttpClientContext clientCtx = new HttpClientContext();
      applyProxyCredentials(clientCtx, localmethod);

      closeableHttpResponse = httpClient.execute(localmethod, clientCtx);
      oInput = closeableHttpResponse.getEntity().getContent();
      byte[] response = ReadWriteUtil.readFromStream(oInput);
      s_UrlResponse = new String(response, STRINGS[20]);
    } catch (IOException e) {
      String errorMessage = HttpUtil.getSanitizedExceptionMesaage(e.getMessage());
      throw new Exception(STRINGS[18] + errorMessage);
    } finally {
      IOUtils.closeQuietly(oInput);
      HttpClientUtils.closeQuietly(closeableHttpResponse);
    }
    return s_UrlResponse;
  }

  /**
   * Post properties to URL and get the response. The shared client accepts only trusted SSL certs
   * 
   * @param url
   *          target URL to send the collection of properties to
   * @param props
   *          optional map of property-value pairs to send as post params
   * @param headers
   *          optional map of headers to be appended
   * @param username
   *          optional username for basic authentication
   * @param password
   *          optional password for basic authentication
   * @param socketTimeout
   *          socket timeout applied to the request
   * @param acceptAllSSLCerts
   *          flag to accept the trusted SSL certs for https; must be true, otherwise an Exception is thrown
   * @return String of response
   * @throws Exception
   *           any non-2xx response codes or exception information may be realized through thrown Exceptions from lower layers.
   */
  public static String postPropsToURL(String url, Map<String, String> props, Map<String, String> headers, String username, String password,
      int socketTimeout, boolean acceptAllSSLCerts) throws Exception {
    if (props == null) {
      props = new HashMap<String, String>();
    }
    try {
      if (!props.containsKey("")) {
        props.put("", STRINGS[21]);
      }
    } catch (Exception oe) {
      throw oe;
    }

    List<NameValuePair> postBody = new ArrayList<NameValuePair>();
    if (props != null) {
      Set<String> keys = props.keySet();
      for (String key : keys) {
        postBody.add(new BasicNameValuePair(key, props.get(key)));
      }
    }
    return postToURL(url, postBody, headers, username, password, socketTimeout, acceptAllSSLCerts);
  }

  /**
   * Post to URL and get the response. The shared client accepts only trusted SSL certs
   * 
   * @param sUrl
   *          target URL to send the collection of properties to
   * @param params
   *          list of param-value pairs to send as post params
   * @param headers
   *          optional map of headers to be appended
   * @param userName
   *          optional username for basic authentication
   * @param password
   *          optional password for basic authentication
   * @param socketTimeout
   *          socket timeout applied to the request
   * @param acceptAllSSLCerts
   *          flag to accept the trusted SSL certs for https; must be true, otherwise an Exception is thrown
   * @return String of response
   * @throws Exception
   *           any non-2xx response codes or exception information may be realized through thrown Exceptions from lower layers.
   */
  /** As the 10-argument form, with the default connection timeout. */
  public static String postToURL(String url, Map<String, String> headers, JSONObject payload, String userName, String password,
      int socketTimeout, boolean acceptAllSSLCerts, boolean jsonBody) throws Exception {
    return postToURL(url, headers, payload, userName, password, socketTimeout, acceptAllSSLCerts, jsonBody, -1, TimeUnit.SECONDS);
  }

  /**
   * Posts the payload, as an application/json body when jsonBody is set, else as form fields (one per
   * key); the connection times out after connectTimeout units (the default when not positive), the
   * answer after socketTimeout seconds. Returns the response body; non-2xx answers throw.
   */
  public static String postToURL(String url, Map<String, String> headers, JSONObject payload, String userName, String password,
      int socketTimeout, boolean acceptAllSSLCerts, boolean jsonBody, int connectTimeout, TimeUnit unit) throws Exception {
    HttpPost post = new HttpPost(url);
    HttpUtil.setTimeouts(post, socketTimeout);
    if (connectTimeout > 0) {
      HttpConnectionParams.setConnectionTimeout(post.getParams(), (int) unit.toMillis(connectTimeout));
    }
    JSONObject body = payload == null ? new JSONObject() : payload;
    if (jsonBody) {
      post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
    } else {
      List<NameValuePair> form = new ArrayList<NameValuePair>();
      for (Iterator<String> keys = body.keys(); keys.hasNext();) {
        String key = keys.next();
        form.add(new BasicNameValuePair(key, String.valueOf(body.opt(key))));
      }
      post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
    }
    HttpUtil.addHeaders(post, headers);
    HttpClientContext clientCtx = new HttpClientContext();
    setBasicCredentials(clientCtx, userName, password);
    applyProxyCredentials(clientCtx, post);
    try {
      return getHttpClient(acceptAllSSLCerts).execute(post, new BasicResponseHandler(), clientCtx);
    } catch (IOException e) {
      throw new Exception(HttpUtil.getSanitizedExceptionMesaage(e.getMessage()), e);
    }
  }

  private static String postToURL(String sUrl, List<NameValuePair> params, Map<String, String> headers, String userName, String password,
      int socketTimeout, boolean acceptAllSSLCerts) throws Exception {

    String urlResponse = null;

    try {
      CloseableHttpClient httpClient = getHttpClient(acceptAllSSLCerts);

      /* context carrying the credentials for this request */
      HttpClientContext clientCtx = new HttpClientContext();
      setBasicCredentials(clientCtx, userName, password);

      HttpPost localmethod = new HttpPost(sUrl);
      HttpUtil.setTimeouts(localmethod, socketTimeout);
      localmethod.setEntity(new UrlEncodedFormEntity(params, STRINGS[0]));
      HttpUtil.addHeaders(localmethod, headers);
      applyProxyCredentials(clientCtx, localmethod);
      urlResponse = httpClient.execute(localmethod, new BasicResponseHandler(), clientCtx);
      if (urlResponse == null) {
        throw new Exception(STRINGS[2] + sUrl);
      }
    } catch (IOException e) {
      String errorMessage = HttpUtil.getSanitizedExceptionMesaage(e.getMessage());
      throw new Exception(STRINGS[1] + errorMessage);
    }
    return urlResponse;
  }

  /**
   * Post files to URL and return the response. The shared client accepts only trusted SSL certs
   * 
   * @param url
   *          Target URL to send the file collection to
   * @param fileItem
   *          Apache FileItem implementation
   * @param props
   *          Optional hashmap of keys and values to append as form data
   * @param headers
   *          Optional hashmap of header key value pairs to add to request
   * @param acceptAllSSLCerts
   *          flag to accept the trusted SSL certs for https; must be true, otherwise an Exception is thrown
   * @return String of response
   * @throws Exception
   *           any non-2xx response codes or exception information may be realized through thrown Exceptions from lower layers.
   */
  public static String postFilesToURL(String url, FileItem fileItem, Map<String, String> props, Map<String, String> headers, boolean acceptAllSSLCerts)
      throws Exception {
    String result = null;
    try {

      if (props == null) {
        props = new HashMap<String, String>();
      }
      try {
        if (!props.containsKey("")) {
          props.put("", STRINGS[8]);
        }
      } catch (Exception oe) {
        throw oe;
      }

      CloseableHttpClient httpClient = getHttpClient(acceptAllSSLCerts);

      HttpPost localmethod = new HttpPost(url);

      /* -1 is passed as the timeout for uploads */
      HttpUtil.setTimeouts(localmethod, -1);

      MultipartEntity oPostContent = new MultipartEntity();
      if (fileItem != null) {
        ByteArrayBody oFileBody = new ByteArrayBody(fileItem.get(), fileItem.getName());
        oPostContent.addPart(fileItem.getFieldName(), oFileBody);
      }
      if (props != null) {
        Set<String> keys = props.keySet();
        for (String key : keys) {
          oPostContent.addPart(key, new StringBody(props.get(key), Charset.forName(STRINGS[9])));
        }
      }
      HttpUtil.addHeaders(localmethod, headers);

      /* context carrying the credentials for this request */
      HttpClientContext clientCtx = new HttpClientContext();
      applyProxyCredentials(clientCtx, localmethod);

      localmethod.setEntity(oPostContent);
      result = httpClient.execute(localmethod, new BasicResponseHandler(), clientCtx);
      if (result == null) {
        throw new Exception(STRINGS[6] + url);
      }
    } catch (IOException e) {
      String errorMessage = HttpUtil.getSanitizedExceptionMesaage(e.getMessage());
      throw new Exception(STRINGS[7] + errorMessage);
    }
    return result;
  }

  private static void setBasicCredentials(HttpClientContext theClientCtx, String userName, String password) {

    if ((userName == null) || (password == null)) {
      return;
    }

    CredentialsProvider credentialsProvider = theClientCtx.getCredentialsProvider();
    if (credentialsProvider == null) {
      credentialsProvider = new BasicCredentialsProvider();
      theClientCtx.setCredentialsProvider(credentialsProvider);
    }

    credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
  }

  private static void applyProxyCredentials(HttpClientContext theClientCtx, HttpRequest theRequest) {

    String proxy = System.getProperty(STRINGS[14]);
    System.getProperty(STRINGS[10]);

    if (proxy == null) {
      return;
    }

    String proxyUser = System.getProperty(STRINGS[15]);
    String proxyPass = System.getProperty(STRINGS[13]);

    if (proxyUser != null) {
      // credentials go on the context and, base64 encoded, into a request header
      CredentialsProvider credentialsProvider = theClientCtx.getCredentialsProvider();
      if (credentialsProvider == null) {
        credentialsProvider = new BasicCredentialsProvider();
        theClientCtx.setCredentialsProvider(credentialsProvider);
      }

      credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyUser, proxyPass));

      String base64 = Base64.encodeBase64String((proxyUser + "" + proxyPass).getBytes());
      theRequest.setHeader(STRINGS[11], STRINGS[12] + base64);
    }
  }

  private static CloseableHttpClient getHttpClient(boolean acceptAllSSLCerts) throws Exception {

    if (!acceptAllSSLCerts) {
      throw new Exception(STRINGS[3]);
    }

    return getSharedClient();
  }

  private static CloseableHttpClient getSharedClient() throws Exception {

    // lock free instance check
    if (sharedClient != null) {
      return sharedClient;
    }

    synchronized (lock) {
      // second instance check after locking
      if (sharedClient != null) {
        return sharedClient;
      }

      // configure an SSL context that uses no client certificates and trusts the server certificates the
      // portal's trust manager (else the JVM) trusts, as HttpUtil does
      SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(HttpUtil.trustedSSLContext(),
          SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

      // socket factory registry
      Registry<ConnectionSocketFactory> socketRegistry =
          RegistryBuilder.<ConnectionSocketFactory> create().register(STRINGS[4], PlainConnectionSocketFactory.getSocketFactory())
              .register(STRINGS[5], sslSocketFactory).build();

      // pooled connection manager for the shared client
      PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketRegistry);
      connManager.setMaxTotal(maxTotal);
      connManager.setDefaultMaxPerRoute(maxPerRoute);

      // set shared client instance
      sharedClient = HttpClients.custom().setConnectionManager(connManager).build();
    }

    return sharedClient;
  }
}
