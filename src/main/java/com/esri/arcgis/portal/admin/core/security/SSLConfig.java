/*
 * Immutable holder of four web server SSL settings, read from and written to JSON under fixed
 * keys. The HSTS key is spelled HSTSEnabled in both directions, so a round trip keeps it.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The web server's SSL settings: the certificate alias, HSTS and the protocols and cipher suites.
 */
public class SSLConfig implements JSONSerializable {
    private final String webServerCertificateAlias;
    private final boolean hstsEnabled;
    private final String sslProtocols;
    private final String cipherSuites;

    /**
     * No value is checked; nulls are kept as given.
     */
    public SSLConfig(String webServerCertificateAlias, boolean hstsEnabled, String sslProtocols, String cipherSuites) {
        this.webServerCertificateAlias = webServerCertificateAlias;
        this.hstsEnabled = hstsEnabled;
        this.sslProtocols = sslProtocols;
        this.cipherSuites = cipherSuites;
    }

    public static SSLConfig fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        // An absent string key becomes null, and an absent HSTSEnabled becomes false.
        return new SSLConfig(jo.optString("webServerCertificateAlias", null), jo.optBoolean("HSTSEnabled", false),
                jo.optString("sslProtocols", null), jo.optString("cipherSuites", null));
    }

    public String getWebServerCertificateAlias() { return webServerCertificateAlias; }
    public boolean isHstsEnabled() { return hstsEnabled; }
    public String getSslProtocols() { return sslProtocols; }
    public String getCipherSuites() { return cipherSuites; }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("webServerCertificateAlias", webServerCertificateAlias);
        jo.put("HSTSEnabled", hstsEnabled);
        jo.put("sslProtocols", sslProtocols);
        jo.put("cipherSuites", cipherSuites);
        return jo;
    }
}
