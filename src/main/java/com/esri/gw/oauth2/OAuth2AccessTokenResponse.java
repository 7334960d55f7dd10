package com.esri.gw.oauth2;

import com.esri.gw.util.json.JSONObject;

/**
 * The answer to a token request: the encrypted access token, its lifetime in seconds, the user,
 * the encrypted refresh token if one was issued, and whether the token is for HTTPS only.
 */
public class OAuth2AccessTokenResponse {
    private final String accessToken;
    private final long expiresIn;
    private final String username;
    private final String refreshToken;
    private final boolean ssl;
    private boolean persist;
    private String join;

    public OAuth2AccessTokenResponse(String accessToken, long expiresIn, String username, String refreshToken, boolean ssl) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.username = username;
        this.refreshToken = refreshToken;
        this.ssl = ssl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSsl() {
        return ssl;
    }

    public boolean isPersist() {
        return persist;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    /** The OAuth 2.0 token response: access_token, expires_in, username, refresh_token, ssl, persist. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("access_token", accessToken);
        json.put("expires_in", expiresIn);
        json.putOpt("username", username);
        json.putOpt("refresh_token", refreshToken);
        if (ssl) {
            json.put("ssl", true);
        }
        if (persist) {
            json.put("persist", true);
        }
        return json;
    }
}
