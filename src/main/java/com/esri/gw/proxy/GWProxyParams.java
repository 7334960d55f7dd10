package com.esri.gw.proxy;

/**
 * What the proxy needs to forward a request for a stored service: the URL to call, the referrer to
 * send, and the credentials of the service if it has any.
 */
public class GWProxyParams {
    private final String requestUrl;
    private final String referrer;
    private final String username;
    private final String password;

    public GWProxyParams(String requestUrl, String referrer, String username, String password) {
        this.requestUrl = requestUrl;
        this.referrer = referrer;
        this.username = username;
        this.password = password;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
