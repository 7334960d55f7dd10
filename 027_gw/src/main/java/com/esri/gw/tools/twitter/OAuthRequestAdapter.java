/*
 * Adapts an Apache HttpClient request to Signpost's HttpRequest interface, so an OAuth signer can
 * read the method, URL, headers, content type and body, and write its headers back. The
 * constructor stores the URI, the POST flag, the parameters and the headers, then builds the
 * underlying request once. Later getters read that request or its cached entity, and setHeader
 * writes into it. Parameters go into the query string for non-POST requests and into a
 * form-encoded body for POST. The static TwitterProxyContext.singlePass flag is read each time a
 * request is built or read.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

class OAuthRequestAdapter implements HttpRequest {

    /**
     * The wrapped request, built once in buildRequest. Headers that the signer adds through
     * setHeader land on this object, and unwrap returns it for sending.
     */
    private HttpUriRequest request;
    /**
     * The cached body of the wrapped request. It stays null when there is no body, and then
     * getContentType and getMessagePayload return null.
     */
    private HttpEntity entity;
    private boolean post;
    private String uri;
    private Map<String, String> params;
    private Map<String, String> headers;

    /**
     * Filled by the static block. The methods below pick entries from it by index.
     */
    private static final String[] strings = new String[8];

    // Strings are stored XOR-encoded and decoded once at class load.
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
    }

    /**
     * XORs each character with one of five fixed keys chosen by its index modulo 5, so index 5
     * reuses the key of index 0. Because XOR is its own inverse, the same routine both encodes and
     * decodes. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The parameter and header maps are kept by reference and must not be null, since
     * getRequestUrl and setHeaders call isEmpty on them. buildRequest runs last because it reads
     * all four fields.
     */
    public OAuthRequestAdapter(String uri, boolean post, Map<String, String> params, Map<String, String> headers) {
        this.post = post;
        this.uri = uri;
        this.params = params;
        this.headers = headers;
        buildRequest();
    }

    private void buildRequest() {
        // For POST this is the bare URI, because the parameters travel in the body instead.
        String url = getRequestUrl();
        if (post) {
            HttpPost httpPost = new HttpPost(url);
            StringEntity se = new StringEntity(encodeParams(this.params), Charset.forName(strings[3]));
            se.setContentType(new BasicHeader(strings[5], strings[4]));
            httpPost.setEntity(se);
            request = httpPost;
        }
        if (!post || TwitterProxyContext.singlePass) {
            request = new HttpGet(url);
        }
        // Headers are copied only after the request object is chosen, so they land on whichever
        // object ends up in request.
        setHeaders(request, headers);
        // Only entity-enclosing requests carry a body, so a GET leaves entity null.
        if (request instanceof HttpEntityEnclosingRequest) {
            entity = ((HttpEntityEnclosingRequest) request).getEntity();
        }
    }

    @Override
    public String getMethod() {
        if (post) {
            return strings[0];
        } else {
            return strings[1];
        }
    }

    @Override
    public String getRequestUrl() {
        // If there are no parameters, or the request is a POST, the URI is returned unchanged.
        // Otherwise the URI and the encoded parameters are combined through the format pattern in
        // the table.
        if (this.params.isEmpty() || post) {
            return uri;
        }
        return String.format(strings[6], uri, encodeParams(this.params));
    }

    public void setRequestUrl(String url) {
        // The URL is fixed at construction, so any attempt to rewrite it fails.
        throw new UnsupportedOperationException(strings[2]);
    }

    public String getHeader(String name) {
        // Reads only the first header with this name and returns null if there is none.
        Header h = request.getFirstHeader(name);
        if (h == null) {
            return null;
        }
        return h.getValue();
    }

    public void setHeader(String name, String value) {
        // Replaces every existing header with this name instead of adding another one.
        request.setHeader(name, value);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        boolean singlePass = TwitterProxyContext.singlePass;
        Header[] headers = request.getAllHeaders();
        // Header names become map keys, so only the last value of a repeated name is kept.
        Map<String, String> result = new HashMap<>();
        for (Header h : headers) {
            result.put(h.getName(), h.getValue());
            if (singlePass) {
                break;
            }
        }
        return result;
    }

    @Override
    public String getContentType() {
        if (entity == null) {
            return null;
        }
        Header h = entity.getContentType();
        if (h == null) {
            return null;
        }
        return h.getValue();
    }

    public InputStream getMessagePayload() throws IOException {
        if (entity == null) {
            return null;
        }
        return entity.getContent();
    }

    @Override
    public Object unwrap() {
        // Returns the HttpUriRequest that the caller sends after signing.
        return request;
    }

    private static void setHeaders(HttpUriRequest req, Map<String, String> headers) {
        boolean singlePass = TwitterProxyContext.singlePass;
        if (headers.isEmpty()) {
            return;
        }
        for (String name : headers.keySet()) {
            req.setHeader(name, headers.get(name));
            if (singlePass) {
                break;
            }
        }
    }

    private static String encodeParams(Map<String, String> params) {
        boolean singlePass = TwitterProxyContext.singlePass;
        List<NameValuePair> result = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            result.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            if (singlePass) {
                break;
            }
        }
        // Joins the pairs as name=value separated by '&' and percent-encodes both parts, so {q="a
        // b"} becomes "q=a+b". The pair order follows the iteration order of the passed map.
        return URLEncodedUtils.format(result, Charset.forName(strings[7]));
    }
}
