/*
 * Adapts an Apache HttpClient GET or POST to the signpost HttpRequest interface, so an OAuth
 * consumer can read the request and sign it. The constructor stores the URL, the method flag, the
 * parameters and the headers, then builds the wrapped request right away. For a GET the
 * form-encoded parameters go into the URL query, and for a POST they go into a string body. Later
 * header reads and writes act on that wrapped request, and unwrap hands it back for sending.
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

class SignableHttpRequest implements HttpRequest {

    private String baseUrl;
    private boolean post;
    private Map<String, String> parameters;
    private Map<String, String> headers;
    /**
     * Built once by prepareRequest, so signatures written through setHeader land on the object
     * that unwrap returns.
     */
    private HttpUriRequest request;
    /**
     * Body of a POST, kept for getContentType and getMessagePayload; stays null for a GET.
     */
    private HttpEntity entity;

    /**
     * Entries are picked by index below, as a format pattern, charset names, a content type and
     * the values getMethod returns.
     */
    private static final String[] STRINGS = unmask(new String[] { "", "", "", "", "", "", "", "" });

    // Decodes the XOR-masked string table once at class load.
    private static String[] unmask(String[] masked) {
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int mask;
                // The key repeats every five characters; for example the character at index 7
                // gives 7 % 5 = 2 and takes the case-2 key.
                switch (i % 5) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
                i++;
            }
            // The decoded text overwrites its own slot, so the array returned is the one passed
            // in.
            masked[n] = new String(chars).intern();
        }
        return masked;
    }

    public SignableHttpRequest(String baseUrl, boolean post, Map<String, String> parameters, Map<String, String> headers) {
        this.post = post;
        this.baseUrl = baseUrl;
        this.parameters = parameters;
        this.headers = headers;
        prepareRequest();
    }

    private void prepareRequest() {
        // Computed before the request exists; for a GET it already carries the query string.
        String url = getRequestUrl();
        if (this.post) {
            this.request = new HttpPost(url);
            // A POST sends the same encoded text that a GET would put in its query.
            StringEntity strEntity = new StringEntity(encodeParams(this.parameters), Charset.forName(STRINGS[6]));
            strEntity.setContentType(new BasicHeader(STRINGS[7], STRINGS[5]));
            ((HttpPost) this.request).setEntity(strEntity);
        } else {
            this.request = new HttpGet(url);
        }

        // Runs after the body is set; a caller header replaces any header of the same name.
        applyHeaders(this.request, this.headers);

        // Only the POST branch matches, so for a GET the entity stays null and the content type
        // and payload come back null.
        if ((this.request instanceof HttpEntityEnclosingRequest)) {
            this.entity = ((HttpEntityEnclosingRequest) this.request).getEntity();
        }
    }

    @Override
    public String getMethod() {
        return this.post ? STRINGS[4] : STRINGS[3];
    }

    @Override
    public String getRequestUrl() {
        // A POST or an empty map keeps the base URL; a GET with {q="a b"} passes "q=a+b" to the
        // format along with the base.
        if ((!this.parameters.isEmpty()) && (!this.post)) {
            return String.format(STRINGS[1], new Object[]{this.baseUrl, encodeParams(this.parameters)});
        }
        return this.baseUrl;
    }

    public void setRequestUrl(String url) {
        // The URL is fixed at construction, so any change is refused.
        throw new UnsupportedOperationException(STRINGS[0]);
    }

    public String getHeader(String name) {
        // Only the first header of that name is read; null when none exists.
        Header header = this.request.getFirstHeader(name);
        if (header == null) {
            return null;
        }
        return header.getValue();
    }

    public void setHeader(String name, String value) {
        this.request.setHeader(name, value);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        // Repeated header names collapse into one entry, with the later value winning.
        Header[] headers = this.request.getAllHeaders();
        Map<String, String> headerMap = new HashMap<>();
        for (Header header : headers) {
            headerMap.put(header.getName(), header.getValue());
        }
        return headerMap;
    }

    @Override
    public String getContentType() {
        if (this.entity == null) {
            return null;
        }
        Header header = this.entity.getContentType();
        if (header == null) {
            return null;
        }
        return header.getValue();
    }

    public InputStream getMessagePayload() throws IOException {
        if (this.entity == null) {
            return null;
        }
        return this.entity.getContent();
    }

    private static void applyHeaders(HttpUriRequest request, Map<String, String> headers) {
        if (headers.isEmpty()) {
            return;
        }
        for (String key : headers.keySet()) {
            request.setHeader(key, headers.get(key));
        }
    }

    private static String encodeParams(Map<String, String> params) {
        String encoding = STRINGS[2];
        List<NameValuePair> enTemplate = new ArrayList<>();
        // Pair order follows the map's iteration order, which decides the order of the encoded
        // text.
        for (Map.Entry<String, String> e : params.entrySet()) {
            enTemplate.add(new BasicNameValuePair((String) e.getKey(), (String) e.getValue()));
        }
        return URLEncodedUtils.format(enTemplate, Charset.forName(encoding));
    }

    @Override
    public Object unwrap() {
        // Hands back the wrapped request with any headers set through setHeader, ready to execute.
        return this.request;
    }
}
