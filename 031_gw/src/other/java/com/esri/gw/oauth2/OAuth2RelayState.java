/*
 * Carries the parameters of an OAuth2 authorization request across a redirect as an encrypted
 * string. fromOAuth2Request copies a request's fields in, and encrypt writes them to JSON together
 * with a random nonce and an absolute expiry time, then encrypts that text with the supplied
 * AESCryptographer. decrypt reverses the steps through fromJson, and toOAuth2Request rebuilds a
 * request from the result. A new instance expires two minutes after construction unless refresh is
 * called. Failures on either path are wrapped in OAuth2Exception.
 */
package com.esri.gw.oauth2;

import com.esri.gw.security.AESCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Random;

/**
 * Relay state encrypted properties.
 */
public class OAuth2RelayState {
    
    /**
     * JSON property names; encrypt and fromJson must use the same constant for each field, or a
     * round trip loses that field.
     */
    private static final String nonceKey        = "";
    
    private static final String clientIdKey     = "";
    private static final String clientSecretKey = "";
    private static final String redirectUriKey  = "";
    private static final String responseTypeKey = "";
    private static final String stateKey        = "";
    private static final String scopeKey        = "";
    private static final String displayKey      = "";
    private static final String parentKey       = "";
    private static final String expiresKey      = "";
    private static final String expirationParamKey = "";
    private static final String localeKey          = "";
    private static final String joinKey            = "";
    
    /**
     * One generator shared by all instances and used only for the nonce.
     */
    private static final Random random = new Random();
    
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String responseType;
    private String state;
    private String scope;
    private String display;
    private String parent;
    private String locale;
    private String join;
    /**
     * Absolute time in epoch milliseconds: 2 * 60 * 1000 = 120000 ms, two minutes after
     * construction; fromJson overwrites it with the stored value.
     */
    private long expires = System.currentTimeMillis() + 2 * 60 * 1000;
    private int expirationParam;
    /**
     * Tells "never set" apart from an explicit 0, since an int field defaults to 0.
     */
    private boolean expirationParamSet;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getState() {
        return state;
    }

    public String getScope() {
        return scope;
    }

    public String getDisplay() {
        return display;
    }

    public String getParent() {
        return parent;
    }

    public long getExpires() {
        return expires;
    }
    
    /**
     * Expired only once the current time is strictly past expires; at exactly expires, ttl is 0
     * and the state still counts as valid.
     */
    public boolean isExpired() {
        long ttl = expires - System.currentTimeMillis();
        return (ttl < 0);
    }
    
    /**
     * Moves the deadline to 120000 ms from now, whatever value it held before.
     */
    public void refresh() {
        expires = System.currentTimeMillis() + 2 * 60 * 1000;
    }
    
    public void setExpirationParam(int expirationParam) {
        this.expirationParam = expirationParam;
        this.expirationParamSet = true;
    }

    public int getExpirationParam() {
        return expirationParam;
    }
    
    public boolean isExpirationParamSet() {
        return expirationParamSet;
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
     * Writes a nonce first: the hex of a value from 0 to 0xFFFE (nextInt excludes 0xFFFF), for
     * example 255 becomes "ff". This makes the plaintext usually differ between calls with
     * identical fields. String fields are included only when not empty.
     */
    public String encrypt(AESCryptographer cryptographer) {
        try {
            JSONObject json = new JSONObject();
            json.put(nonceKey, Integer.toHexString(random.nextInt(0xFFFF)));
            putIfNotEmpty(json, clientIdKey, clientId);
            putIfNotEmpty(json, clientSecretKey, clientSecret);
            putIfNotEmpty(json, redirectUriKey, redirectUri);
            putIfNotEmpty(json, responseTypeKey, responseType);
            putIfNotEmpty(json, stateKey, state);
            putIfNotEmpty(json, scopeKey, scope);
            putIfNotEmpty(json, displayKey, display);
            putIfNotEmpty(json, parentKey, parent);
            // expires is always written, unlike the optional string fields, so every decrypted
            // instance carries its own deadline.
            json.put(expiresKey, expires);
            // Written only when set, so that fromJson's has() check can restore
            // expirationParamSet.
            if (expirationParamSet) {
                json.put(expirationParamKey, expirationParam);
            }
            putIfNotEmpty(json, localeKey, locale);
            if (!GWUtil.isEmpty(join)) {
                json.put(joinKey, join);
            }
            return cryptographer.encrypt(json.toString());
        } catch (Exception e) {
            throw new OAuth2Exception(strings[0], e);
        }
    }
    
    /**
     * Restores the fields, including expires, but does not check isExpired; callers must check
     * that themselves.
     */
    public static OAuth2RelayState decrypt(String relayState, AESCryptographer cryptographer) {
        try {
            String json = cryptographer.decrypt(relayState);
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            throw new OAuth2Exception(strings[1], e);
        }
    }

    /**
     * expires is not carried into the request. Expiration is set only when the flag is set, so the
     * request's own isExpirationSet stays false otherwise.
     */
    public OAuth2Request toOAuth2Request() {
        OAuth2Request oreq = new OAuth2Request();
        oreq.setClientId(clientId);
        oreq.setClientSecret(clientSecret);
        oreq.setRedirectUri(redirectUri);
        oreq.setResponseType(responseType);
        oreq.setState(state);
        oreq.setScope(scope);
        oreq.setDisplay(display);
        oreq.setParent(parent);
        if (expirationParamSet) {
            oreq.setExpiration(expirationParam);
        }
        oreq.setLocale(locale);
        oreq.setJoin(join);
        return oreq;
    }

    /**
     * The new instance gets a fresh two-minute deadline. Request fields that the relay state does
     * not model, such as accessToken, code and username, are not copied.
     */
    public static OAuth2RelayState fromOAuth2Request(OAuth2Request oreq) {
        OAuth2RelayState oreqState = new OAuth2RelayState();
        oreqState.clientId     = oreq.getClientId();
        oreqState.clientSecret = oreq.getClientSecret();
        oreqState.redirectUri  = oreq.getRedirectUri();
        oreqState.responseType = oreq.getResponseType();
        oreqState.state        = oreq.getState();
        oreqState.scope        = oreq.getScope();
        oreqState.display      = oreq.getDisplay();
        oreqState.parent       = oreq.getParent();
        if (oreq.isExpirationSet()) {
            oreqState.setExpirationParam(oreq.getExpiration());
        }
        oreqState.locale       = oreq.getLocale();
        oreqState.join         = oreq.getJoin();
        return oreqState;
    }
    
    /**
     * String keys that are absent come back as the null default passed to optString, not as empty
     * strings.
     */
    private static OAuth2RelayState fromJson(JSONObject json) {
        OAuth2RelayState oreq = new OAuth2RelayState();
        oreq.clientId     = json.optString(clientIdKey, null);
        oreq.clientSecret = json.optString(clientSecretKey, null);
        oreq.redirectUri  = json.optString(redirectUriKey, null);
        oreq.responseType = json.optString(responseTypeKey, null);
        oreq.state        = json.optString(stateKey, null);
        oreq.scope        = json.optString(scopeKey, null);
        oreq.display      = json.optString(displayKey, null);
        oreq.parent       = json.optString(parentKey, null);
        oreq.expires      = json.optLong(expiresKey);
        // Uses has() instead of the value, so a stored 0 still marks the parameter as set.
        if (json.has(expirationParamKey)) {
            oreq.setExpirationParam(json.optInt(expirationParamKey));
        }
        oreq.locale       = json.optString(localeKey, null);
        oreq.join         = json.optString(joinKey, null);
        return oreq;
    }
    
    private static void putIfNotEmpty(JSONObject json, String key, String value) {
        if (!GWUtil.isEmpty(value)) {
            json.put(key, value);
        }
    }

    private static final String[] strings;

    static {
        // Fills the message table once at class load: index 0 is the encrypt failure message and
        // index 1 the decrypt failure message.
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // XORs each character with a repeating five-value key; the first character is always processed
    private static String decode(String encoded) {
        // The key index cycles with position % 5, so position 5 reuses key[0], which is 85.
        int[] key = { 85, 63, 49, 108, 54 };
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            chars[position] = (char) (chars[position] ^ key[position % 5]);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

}
