/*
 * Holds an OAuth token and its secret, both fixed at construction; RequestToken adds an
 * authorization URL.
 */
package com.esri.gw.tools.twitter;

/**
 * An OAuth token and its secret.
 */
public class AccessToken {

    private final String token;
    private final String tokenSecret;

    public AccessToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
