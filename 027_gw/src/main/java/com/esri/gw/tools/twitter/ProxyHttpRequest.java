/*
 * Adapts an Apache HttpClient GET or POST request to the signpost HttpRequest interface, so an
 * OAuth consumer can read and sign it. The constructor stores the URI, method flag, parameters and
 * headers, then builds the underlying request at once. For GET the parameters go into the query
 * string, and for POST into a form-encoded body. Headers are copied on after that, and any body is
 * cached for the content type and payload. When TwitterProxyContext.flowFlag is set, several loops
 * stop after their first entry.
 */
package com.esri.gw.tools.twitter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

class ProxyHttpRequest implements HttpRequest {
  private HttpUriRequest request;

  /**
   * Cached body of the built request; it stays null for GET, and then getContentType and
   * getMessagePayload return null.
   */
  private HttpEntity entity;

  private boolean post;

  private String uri;

  private Map<String, String> params;

  private Map<String, String> headers;

  /**
   * The maps are kept by reference and used while building, so both must be non-null; later
   * changes to them do not reach the request that was already built.
   */
  public ProxyHttpRequest(String uri, boolean post, Map<String, String> params, Map<String, String> headers) {
    this.post = post;
    this.uri = uri;
    this.params = params;
    this.headers = headers;
    buildRequest();
  }

  private void buildRequest() {
    // For POST this returns the bare URI, so the parameters go only into the body.
    String uri = getRequestUrl();
    try {
      if (this.post) {
        this.request = new HttpPost(uri);
        StringEntity entity = new StringEntity(encodeParams(this.params), Charset.forName(strings[3]));
        entity.setContentType(new BasicHeader(strings[4], strings[5]));
        ((HttpPost)this.request).setEntity(entity);
        // When flowFlag is set, the POST and its body are replaced by a GET on the same URI with
        // no query string, which leaves entity null.
        if (TwitterProxyContext.flowFlag)
          this.request = new HttpGet(uri); 
      } else {
        this.request = new HttpGet(uri);
      } 
      applyHeaders(this.request, this.headers);
      // Only HttpPost encloses an entity, so for HttpGet this check fails and entity stays null.
      if (this.request instanceof HttpEntityEnclosingRequest) {
        this.entity = ((HttpEntityEnclosingRequest)this.request).getEntity();
      } 
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
  }

  @Override
  public String getMethod() {
    return this.post ? strings[1] : strings[2];
  }

  @Override
  public String getRequestUrl() {
    try {
      // Only a GET with at least one parameter gets the encoded parameters joined to the URI
      // through the format pattern; an empty map or a POST returns the URI unchanged.
      if (!this.params.isEmpty() && !this.post) {
        return String.format(strings[7], this.uri, encodeParams(this.params));
      } 
      return this.uri;
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
  }

  public void setRequestUrl(String url) {
    throw new UnsupportedOperationException(strings[0]);
  }

  public String getHeader(String name) {
    Header header = this.request.getFirstHeader(name);
    try {
      return (header == null) ? null : header.getValue();
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
  }

  public void setHeader(String name, String value) {
    this.request.setHeader(name, value);
  }

  @Override
  public Map<String, String> getAllHeaders() {
    boolean flag = TwitterProxyContext.flowFlag;
    Header[] allHeaders = this.request.getAllHeaders();
    Map<String, String> headerMap = new HashMap<String, String>();
    // A repeated header name keeps its last value in the HashMap; with flowFlag set, only the
    // first header is copied.
    for (Header header : allHeaders) {
      headerMap.put(header.getName(), header.getValue());
      if (flag)
        break; 
    } 
    return headerMap;
  }

  @Override
  public String getContentType() {
    try {
      if (this.entity == null)
        return null; 
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
    Header header = this.entity.getContentType();
    try {
      return (header == null) ? null : header.getValue();
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
  }

  public InputStream getMessagePayload() throws IOException {
    try {
      return (this.entity == null) ? null : this.entity.getContent();
    } catch (IOException e) {
      throw e;
    } 
  }

  @Override
  public Object unwrap() {
    return this.request;
  }

  private static void applyHeaders(HttpUriRequest request, Map<String, String> headers) {
    boolean flag = TwitterProxyContext.flowFlag;
    try {
      if (headers.isEmpty())
        return; 
    } catch (UnsupportedOperationException e) {
      throw e;
    } 
    // setHeader replaces any earlier value of the same name, so each name ends up with one value.
    for (String headerName : headers.keySet()) {
      request.setHeader(headerName, headers.get(headerName));
      if (flag)
        break; 
    } 
  }

  private static String encodeParams(Map<String, String> params) {
    boolean flag = TwitterProxyContext.flowFlag;
    List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
    // Pair order follows the map's iteration order, so a HashMap gives no fixed order; for example
    // {a=1, b=2} may encode as a=1&b=2 or as b=2&a=1.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
      if (flag)
        break; 
    } 
    return URLEncodedUtils.format(list, Charset.forName(strings[6]));
  }

  // String table, XOR-decoded once when the class is loaded.
  private static final String[] strings;

  static {
    String[] encoded = { "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    // Each char is XORed with a key that cycles through five values by position, so position 5
    // reuses the key of position 0.
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      while (pos < chars.length) {
        int key;
        switch (pos % 5) {
          case 0:
            key = 117;
            break;
          case 1:
            key = 29;
            break;
          case 2:
            key = 21;
            break;
          case 3:
            key = 118;
            break;
          default:
            key = 60;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ key);
        pos++;
      }
      // Interning lets equal table entries share one String instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
