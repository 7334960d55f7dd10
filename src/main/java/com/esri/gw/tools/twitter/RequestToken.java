package com.esri.gw.tools.twitter;

/**
 * An OAuth request token, with the URL where the user authorizes it; it is
 * exchanged for an access token.
 */
public class RequestToken extends AccessToken {

    private final String authorizationUrl;

    public RequestToken(String token, String tokenSecret, String authorizationUrl) {
        super(token, tokenSecret);
        this.authorizationUrl = authorizationUrl;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
