/*
 * Collects the values a sign-in page template needs and turns them into a JSONObject through
 * toJson. Callers fill the fields with setters, then call toJson, which writes only meaningful
 * values: strings that GWUtil.isEmpty accepts, and booleans that are true. Some keys depend on
 * others: persist needs persistOption, and join and idpOnly need federationInfo. Every JSON key
 * comes from the static strings table, which is filled once when the class loads.
 */
package com.esri.gw.oauth2;

import com.esri.gw.saml.SAMLFederationInfo;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Collection;
import java.util.Collections;

public class OAuth2TemplateInfo {

    private String relayState;
    private String appTitle;
    private String username;
    /**
     * Starts as an empty list so toJson can call isEmpty before any setMessages call; setMessages
     * must be given a non-null collection, because toJson calls isEmpty on it directly.
     */
    private Collection<String> messages = Collections.emptyList();
    private String display;
    private String locale;
    private SAMLFederationInfo federationInfo;
    private boolean persistOption;
    private boolean persist;
    private String join;
    private boolean idpOnly;
    
    /**
     * Builds a fresh object on each call, so later setter calls are only reflected in later calls.
     * A false boolean is never written, so a missing key means false to the reader.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putIfNotEmpty(json, strings[3], relayState);
        putIfNotEmpty(json, strings[5], appTitle);
        putIfNotEmpty(json, strings[6], username);
        putIfNotEmpty(json, strings[8], locale);
        // persist is nested under persistOption: with persistOption false and persist true,
        // neither key is written.
        if (persistOption) {
            json.put(strings[1], persistOption);
            if (persist) {
                json.put(strings[4], persist);
            }
        }
        // The collection is turned into a JSON array of strings through
        // JSONUtil.toStringJsonArray, and only when it has at least one element.
        if (!messages.isEmpty()) {
            json.put(strings[2], JSONUtil.toStringJsonArray(messages));
        }
        // join and idpOnly are dropped whenever federationInfo is null, even if they were set.
        if (federationInfo != null) {
            json.put(strings[7], federationInfo.toJson());
            if (!GWUtil.isEmpty(join)) {
                json.put(strings[0], join);
            }
            if (idpOnly) {
                json.put(strings[9], idpOnly);
            }
        }

        return json;
    }
    
    /**
     * Leaves the key out entirely, rather than writing a blank value, when GWUtil.isEmpty reports
     * the value as empty.
     */
    private static void putIfNotEmpty(JSONObject json, String key, String value) {
        if (!GWUtil.isEmpty(value)) {
            json.put(key, value);
        }
    }

    public String getRelayState() {
        return relayState;
    }

    public void setRelayState(String relayState) {
        this.relayState = relayState;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Collection<String> getMessages() {
        return messages;
    }

    public void setMessages(Collection<String> messages) {
        this.messages = messages;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public SAMLFederationInfo getFederationInfo() {
        return federationInfo;
    }

    public void setFederationInfo(SAMLFederationInfo federationInfo) {
        this.federationInfo = federationInfo;
    }

    public void setPersistOption(boolean persistOption) {
        this.persistOption = persistOption;
    }

    public boolean isPersistOption() {
        return persistOption;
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

    public boolean isIdpOnly() {
        return idpOnly;
    }

    public void setIdpOnly(boolean idpOnly) {
        this.idpOnly = idpOnly;
    }

    private static final String[] strings;

    static {
        // Runs once at class load and keeps results in input order; toJson reads keys by index, so
        // reordering or removing entries changes which key each field is written under.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        // The key index cycles with position % 5, so position 7 uses key[2], which is 125; intern
        // returns the pooled instance of the result.
        int[] key = { 100, 98, 125, 52, 64 };
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            chars[position] = (char) (chars[position] ^ key[position % 5]);
            position++;
        }
        return new String(chars).intern();
    }

}
