package com.esri.arcgis.portal.admin.core;

/**
 * A token to call a server with, and the referer it was issued for.
 */
public class AccessInfo {
    private String token;
    private String referer;

    public String getToken() {
        return token;
    }

    public AccessInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getReferer() {
        return referer;
    }

    public AccessInfo setReferer(String referer) {
        this.referer = referer;
        return this;
    }
}
