/*
 * Mutable holder for the parameters of one OAuth2 call, filled through setters and read back by
 * getters. requireParams checks for missing values: for each name passed in, checkRequired
 * compares it with the name of each checkable field and throws OAuth2Exception when the matching
 * field is null. expiration is paired with an expirationSet flag, so an explicit 0 can be told
 * apart from an unset value. Field names and messages come from the static strings table filled at
 * class load.
 */
package com.esri.gw.oauth2;

public class OAuth2Request {

    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String refreshToken;
    private String referer;
    private String responseType;
    private String redirectUri;
    private String code;
    private String scope;
    private String state;
    private String grantType;
    private String username;
    private String display;
    private String parent;
    private int    expiration;
    private boolean expirationSet = false;
    private boolean persist = false;
    private String locale;
    private String join;
    
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
    
    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    /**
     * equals is called on the table entry, so a null responseType returns false without throwing.
     */
    public boolean isTokenResponseType() {
        return strings[10].equals(responseType);
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Does nothing when given no names or null. Names are checked in argument order, and the first
     * missing one throws. A null entry is skipped, and a name that matches no field passes
     * silently.
     */
    public void requireParams(String... params) {
        if (params == null || params.length < 1) {
            return;
        }
        
        for (String param : params) {
            checkRequired(param);
        }
    }

    public int getExpiration() {
        return expiration;
    }

    /**
     * Sets the flag even for 0, so isExpirationSet reports true after any call.
     */
    public void setExpiration(int expiration) {
        this.expiration = expiration;
        this.expirationSet = true;
    }

    public boolean isExpirationSet() {
        return expirationSet;
    }

    public boolean isPersist() {
        return persist;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    /**
     * Only the ten listed fields can be required; username, display, parent, referer, locale and
     * join are never checked. Only null counts as missing, so an empty string passes.
     */
    private void checkRequired(String param) {
        if (param == null) return;

        checkParam(param, strings[1], clientId);
        checkParam(param, strings[6], clientSecret);
        checkParam(param, strings[4], accessToken);
        checkParam(param, strings[7], refreshToken);
        checkParam(param, strings[9], responseType);
        checkParam(param, strings[8], redirectUri);
        checkParam(param, strings[5], code);
        checkParam(param, strings[2], scope);
        checkParam(param, strings[3], state);
        checkParam(param, strings[0], grantType);
    }

    private void checkParam(String param, String expectedParam, String value) {
        // Each call tests one field; the parameter name must match exactly through equals, so the
        // match is case-sensitive.
        if (param.equals(expectedParam) && value == null) {
            // The message is the parameter name with strings[11] appended after it.
            throw new OAuth2Exception(expectedParam + strings[11]);
        }
    }

    private static final String[] strings;

    static {
        // Filled once at class load in input order; checkRequired and isTokenResponseType read
        // entries by index, so the order must not change.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // XORs each character with a repeating five-value key; the first character is always processed
    private static String decode(String encoded) {
        // The key index cycles with position % 5, so position 6 uses key[1], which is 66; intern
        // returns the pooled instance.
        int[] key = { 76, 66, 2, 17, 68 };
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            chars[position] = (char) (chars[position] ^ key[position % 5]);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

}
