/*
 * Holds the five security components as plain mutable references, set and read through paired
 * setters and getters with no checks or defaults, so each getter returns null until its setter has
 * run.
 */
package com.esri.gw.security;

import com.esri.gw.oauth2.OAuth2Provider;

/**
 * Holds the sharing API's security parts: the user store, the enterprise identity store, the
 * OAuth2 provider, the handler that finds a request's user, and the token validator.
 */
public class GWSecurityManager {
    /**
     * Protected, so subclasses may assign these directly without the setters.
     */
    protected GWSecurityStore securityStore;
    protected GWIdentityStoreProvider identityStoreProvider;
    protected OAuth2Provider oauth2Provider;
    protected GWSecurityRequestHandler securityRequestHandler;
    protected AccessTokenValidator accessTokenValidator;

    public GWSecurityStore getSecurityStore() {
        return securityStore;
    }

    /**
     * Replaces the store without a null check; later readers see whatever was set last.
     */
    public void setSecurityStore(GWSecurityStore securityStore) {
        this.securityStore = securityStore;
    }

    public GWIdentityStoreProvider getIdentityStoreProvider() {
        return identityStoreProvider;
    }

    public void setIdentityStoreProvider(GWIdentityStoreProvider identityStoreProvider) {
        this.identityStoreProvider = identityStoreProvider;
    }

    public OAuth2Provider getOauth2Provider() {
        return oauth2Provider;
    }

    public void setOauth2Provider(OAuth2Provider oauth2Provider) {
        this.oauth2Provider = oauth2Provider;
    }

    public GWSecurityRequestHandler getSecurityRequestHandler() {
        return securityRequestHandler;
    }

    public void setSecurityRequestHandler(GWSecurityRequestHandler securityRequestHandler) {
        this.securityRequestHandler = securityRequestHandler;
    }

    public AccessTokenValidator getAccessTokenValidator() {
        return accessTokenValidator;
    }

    public void setAccessTokenValidator(AccessTokenValidator accessTokenValidator) {
        this.accessTokenValidator = accessTokenValidator;
    }
}
