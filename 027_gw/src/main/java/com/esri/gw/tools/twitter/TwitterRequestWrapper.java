/*
 * Adapts an Apache HttpClient GET or POST request to the signpost HttpRequest interface, so an
 * OAuth signer can read its URL, method, headers and body and then add headers. The constructor
 * builds the underlying request once. For a GET the params are encoded into the query string, and
 * for a POST they become a URL-encoded string body. Header reads and writes go straight to that
 * request, and unwrap hands it back for execution. The URL cannot be changed after construction.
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

class TwitterRequestWrapper implements HttpRequest {

        /**
         * Fixed at construction, because build runs only once and chooses HttpPost or HttpGet from
         * this flag.
         */
        private boolean post;
        private Map<String, String> headers;
        private Map<String, String> params;
        private String uri;
        private HttpUriRequest request;
        /**
         * Cached from the POST request and left null for a GET, so getContentType and
         * getMessagePayload then return null.
         */
        private HttpEntity entity;

        public TwitterRequestWrapper(String uri, boolean post, Map<String, String> params, Map<String, String> headers) {
            this.post = post;
            this.uri = uri;
            this.params = params;
            this.headers = headers;
            // Must run after all four fields are set, since build reads each of them; a null
            // params or headers map throws NullPointerException at its isEmpty call.
            build();
        }

        private void build() {            
            // For a POST this is the bare uri, because the params travel in the body instead.
            String url = getRequestUrl();
            if (post) {
				request = new HttpPost(url);
                StringEntity nEntity = new StringEntity(encodeParams(params), Charset.forName(strings[5]));
                nEntity.setContentType(new BasicHeader(strings[4], strings[3]));
                ((HttpPost) request).setEntity(nEntity);  
            } else {
                request = new HttpGet(url);
            }
			// Applied after the request exists; setHeader replaces any earlier header with the
			// same name.
			setHeaders(request, headers);
            // Only the HttpPost built above encloses an entity, so a GET leaves entity null.
            if (request instanceof HttpEntityEnclosingRequest) {
                entity = ((HttpEntityEnclosingRequest) request).getEntity();
            }
        }

    @Override
        public String getMethod() {
            if (post) {
                return strings[1];
            } else {
                return strings[2];
            }
        }

    @Override
        public String getRequestUrl() {
            // Params {q=a b} are encoded to "q=a+b" and formatted together with uri; with empty
            // params a GET returns uri unchanged.
            if ((!params.isEmpty()) && (!post)) {
                return String.format(strings[0], uri, encodeParams(params));
            } else {
                return uri;
            }
        }

    @Override
        public void setRequestUrl(String url) {
            // The request was already built from uri, so a new URL would not reach it.
            throw new UnsupportedOperationException(strings[7]);
        }

    @Override
        public String getHeader(String name) {
            final Header header = request.getFirstHeader(name);
            // An absent header yields null rather than an exception.
            return (header == null) ? null : header.getValue();
        }

    @Override
        public void setHeader(String name, String value) {
            request.setHeader(name, value);
        }

    @Override
        public Map<String, String> getAllHeaders() {
            // Keyed by name, so repeated header names collapse to the last value seen.
            Map<String, String> rv = new HashMap<String, String>();
            for (Header h : request.getAllHeaders()) {
                rv.put(h.getName(), h.getValue());
            }
            return rv;
        }

    @Override
        public String getContentType() {
            if (entity == null) {
                return null;
            }
            Header cType = entity.getContentType();
            return (cType == null) ? null : cType.getValue();
        }

    @Override
        public InputStream getMessagePayload() throws IOException {
            return (entity == null) ? null : entity.getContent();
        }

    @Override
        public Object unwrap() {
            // Returns the live request, including any headers the signer added through setHeader.
            return request;
        }

        private static void setHeaders(HttpUriRequest request, Map<String, String> headers) {
            if (headers.isEmpty()) {
                return;
            }
            for (String key : headers.keySet()) {
                request.setHeader(
                        key,
                        headers.get(key)
                );
            }
        }

        private static String encodeParams(Map<String, String> params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                pairs.add(
                        new BasicNameValuePair(e.getKey(),
                                e.getValue()));
            }
            // Pairs are joined with '&' in the map's iteration order, with each key and value
            // form-encoded.
            return URLEncodedUtils.format(pairs, Charset.forName(strings[6]));
        }

        /* Reverses the XOR masking of the string table. */
        private static String decode(String masked) {
            // The XOR key repeats every five characters, e.g. index 7 uses the key for index 2, so
            // applying this twice restores the input.
            char[] chars = masked.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 78; break;
                    case 1: key = 53; break;
                    case 2: key = 5; break;
                    case 3: key = 93; break;
                    default: key = 34; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal table entries share one instance.
            return new String(chars).intern();
        }

        /**
         * Built at class load; methods refer to entries by position, so reordering entries changes
         * every use.
         */
        private final static String strings[]={decode(""),
        	decode(""),
        	decode(""),
        	decode(""),
        	decode(""),
        	decode(""),
        	decode(""),
        	decode("")};
      	
    }
