/*
 * Static factory with a private constructor. It wraps a URI, a POST flag, parameters and headers
 * in a signpost HttpRequest that can be signed.
 */
package com.esri.gw.tools.twitter;

import java.util.Map;

import oauth.signpost.http.HttpRequest;

/**
 * Creates the signable request a TwitterProxy forwards.
 */
public final class TwitterHttpRequest {

    private TwitterHttpRequest() {
    }

    public static HttpRequest createRequest(String uri, boolean post, Map<String, String> parameters, Map<String, String> headers) {
        return new TwitterHttpRequestImpl(uri, post, parameters, headers);
    }
}
