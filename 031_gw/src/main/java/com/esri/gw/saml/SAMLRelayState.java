/*
 * Pulls an OAuth relay-state value out of an incoming servlet request and can re-emit it as a
 * one-entry JSON object. parseFromRequest tries, in order, an outer request parameter carrying
 * JSON, a plain parameter, and a cookie carrying JSON, keeping the first non-empty value it finds.
 */
package com.esri.gw.saml;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 * This class holds the fields related to the relay state of a SAML capable federation
 *
 */
public class SAMLRelayState {
    String oauthRelayState;

    public SAMLRelayState() {
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put(strings[0], this.oauthRelayState);
        return obj;
    }

    /**
     * Parameter names are matched without regard to case through GWUtil. If the outer parameter is
     * present but fails to parse, the error is swallowed and relayState stays null, so the field
     * is left unset for the cookie fallback below.
     */
    public void parseFromRequest(HttpServletRequest request) {
        String strRelayState = GWUtil.getParamIgnoreCase(strings[1], request);
        if (!GWUtil.isEmpty(strRelayState)) {
            JSONObject relayState = null;

            try {
                relayState = new JSONObject(strRelayState);
            } catch (Exception e) {
            }

            if (relayState != null) {
                this.oauthRelayState = relayState.optString(strings[0]);
            }

            if (SAMLRequest.sharedFlag) {
                this.oauthRelayState = GWUtil.getParamIgnoreCase(strings[0], request);
            }
        } else {
            this.oauthRelayState = GWUtil.getParamIgnoreCase(strings[0], request);
        }

        // Runs after either branch above: a missing or empty result falls back to the cookie of
        // the same name as the outer parameter, and this parse has no try block, so any exception
        // from the constructor reaches the caller.
        if (GWUtil.isEmpty(this.oauthRelayState)) {
            strRelayState = SAMLRequestHandler.getValueFromCookie(strings[1], request);
            if (!GWUtil.isEmpty(strRelayState)) {
                JSONObject relayState = new JSONObject(strRelayState);
                if (relayState != null) {
                    this.oauthRelayState = relayState.optString(strings[0]);
                }
            }
        }

    }

    /**
     * Index 0 is both the key inside the JSON and the plain parameter name; index 1 names the
     * outer parameter and the cookie.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("JgraSzustO@");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Decodes an XOR-obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Keys cycle 37, 6, 7, 21, 59 by index modulo 5, e.g. index 9 gives 9 % 5 = 4 and key 59.
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 37;
                    break;
                case 1:
                    k = 6;
                    break;
                case 2:
                    k = 7;
                    break;
                case 3:
                    k = 21;
                    break;
                default:
                    k = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public String getOauthRelayState() {
        return this.oauthRelayState;
    }

    public void setOauthRelayState(String oauthRelayState) {
        this.oauthRelayState = oauthRelayState;
    }
}
