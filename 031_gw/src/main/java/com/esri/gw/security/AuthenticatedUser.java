/*
 * Holds the identity resolved for a request: username, impersonation flag, OAuth client id, device
 * id, auth tier, weak-token flag and server id. Every field is mutable through plain getters and
 * setters. Each constructor fills a different subset, and any field it does not set stays null or
 * false.
 */
package com.esri.gw.security;

public class AuthenticatedUser {
    protected String username;
    protected String clientId;
    protected String deviceId;
    protected String authTier;
    protected boolean isWeakToken = false;
    protected String serverId;

    protected boolean isImpersonated;

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public AuthenticatedUser() { }

    /** The user a valid access token was issued to. */
    public AuthenticatedUser(AccessToken token) {
        this(token.getUsername(), token.isImpersonated(), token.getOAuthClientId(), token.getDeviceId(),
                token.isWeakToken(), token.getServerId());
    }

    public AuthenticatedUser(String username, boolean isImpersonated ) {
        this.username = username;
        this.isImpersonated = isImpersonated;
    }

    /**
     * The only constructor that sets authTier; clientId, deviceId and serverId stay null and
     * isWeakToken stays false.
     */
    public AuthenticatedUser(String username, boolean isImpersonated, String authTier) {
        this.username = username;
        this.isImpersonated = isImpersonated;
        this.authTier = authTier;
    }

    /**
     * Sets everything except authTier, which is left null.
     */
    public AuthenticatedUser(String username, boolean isImpersonated, String clientId, String deviceId , boolean isWeakToken, String serverId) {
        this.username = username;
        this.isImpersonated = isImpersonated;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.isWeakToken = isWeakToken;
        this.serverId = serverId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isImpersonated() {
        return isImpersonated;
    }

    public void setImpersonated(boolean impersonated) {
        isImpersonated = impersonated;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isWeakToken() {
        return isWeakToken;
    }

    public void setWeakToken(boolean weakToken) {
        isWeakToken = weakToken;
    }

    public String getAuthTier() {
        return authTier;
    }

    public void setAuthTier(String authTier) {
        this.authTier = authTier;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
