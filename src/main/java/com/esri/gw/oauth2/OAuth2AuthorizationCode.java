/*
 * Turns one authorization code grant into an opaque string and back again. encrypt writes every
 * field, plus a fixed type tag, into a JSON object and encrypts its text with the given
 * AESCryptographer. decrypt reverses this with the same cryptographer, passes the tag to
 * OAuth2Util.validateTokenType, and then rebuilds the object. Failures in either direction surface
 * as OAuth2Exception.
 */
package com.esri.gw.oauth2;

import com.esri.gw.security.AESCryptographer;
import com.esri.gw.util.json.JSONObject;

/**
 * The code of the OAuth 2.0 authorization code grant: who signed in to which app, until when, for
 * which redirect URI, with the lifetime its token will get; handed out encrypted.
 */
public class OAuth2AuthorizationCode {
    /**
     * encrypt writes this under OAuth2Param.TOKEN_TYPE_FIELD, and decrypt compares the stored tag
     * against this constant.
     */
    private static final String TOKEN_TYPE = "authorization_code";

    private final String username;
    private final String clientId;
    private final long expires;
    private final String redirectUri;
    /**
     * Minutes, not seconds; decrypt restores it with optInt, so a code without the field yields 0.
     */
    private final int tokenExpirationMinutes;
    private final String join;

    public OAuth2AuthorizationCode(String username, String clientId, long expires, String redirectUri,
            int tokenExpirationMinutes, String join) {
        this.username = username;
        this.clientId = clientId;
        this.expires = expires;
        this.redirectUri = redirectUri;
        this.tokenExpirationMinutes = tokenExpirationMinutes;
        this.join = join;
    }

    public String getUsername() {
        return username;
    }

    public String getClientId() {
        return clientId;
    }

    public long getExpires() {
        return expires;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public int getTokenExpirationMinutes() {
        return tokenExpirationMinutes;
    }

    public String getJoin() {
        return join;
    }

    public String encrypt(AESCryptographer crypto) {
        try {
            JSONObject json = new JSONObject();
            json.put(OAuth2Param.TOKEN_TYPE_FIELD, TOKEN_TYPE);
            // Only username and join go through putOpt; decrypt reads every string with
            // optString(..., null), so an absent key comes back as null.
            json.putOpt("username", username);
            json.put("client_id", clientId);
            json.put("expires", expires);
            json.put("redirect_uri", redirectUri);
            json.put("token_expiration", tokenExpirationMinutes);
            json.putOpt("join", join);
            return crypto.encrypt(json.toString());
        } catch (Exception e) {
            throw new OAuth2Exception("Unable to generate the authorization code.", e);
        }
    }

    public static OAuth2AuthorizationCode decrypt(String code, AESCryptographer crypto) {
        JSONObject json;
        try {
            // Bad ciphertext and decrypted text that is not a JSON object both end here.
            json = new JSONObject(crypto.decrypt(code));
        } catch (Exception e) {
            throw new OAuth2Exception("Invalid authorization code.", e);
        }
        OAuth2Util.validateTokenType(json.optString(OAuth2Param.TOKEN_TYPE_FIELD, null), TOKEN_TYPE, "authorization code");
        // Missing numbers come back as 0 from optLong and optInt; expires is not compared with the
        // current time here.
        return new OAuth2AuthorizationCode(json.optString("username", null), json.optString("client_id", null),
                json.optLong("expires"), json.optString("redirect_uri", null), json.optInt("token_expiration"),
                json.optString("join", null));
    }
}
