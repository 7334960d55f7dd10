/*
 * Holds the OAuth consumer and provider handed to the constructor and returns them unchanged
 * through two getters; both references are final, so a context keeps the same pair for its
 * lifetime.
 */
package com.esri.gw.tools.twitter;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * The OAuth consumer and provider a TwitterProxy signs its requests with.
 */
public class TwitterProxyContext {

    public static boolean singlePass;
    public static boolean flowFlag;

    private final OAuthConsumer consumer;
    private final OAuthProvider provider;

    public TwitterProxyContext(OAuthConsumer consumer, OAuthProvider provider) {
        this.consumer = consumer;
        this.provider = provider;
    }

    public OAuthConsumer getConsumer() {
        return consumer;
    }

    public OAuthProvider getProvider() {
        return provider;
    }
}
