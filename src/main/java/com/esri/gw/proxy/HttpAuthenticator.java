/*
 * Supplies credentials only for proxy challenges and reads them per protocol from system
 * properties. As a java.net.Authenticator, it is consulted by the JDK when a connection asks for
 * credentials.
 */
package com.esri.gw.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy server's authentication challenges with the http(s).proxyUser and
 * http(s).proxyPassword system properties.
 */
public class HttpAuthenticator extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Challenges from the target server get null, so proxy credentials are only ever offered
        // to a proxy.
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        // Example: an https request reads https.proxyUser and falls back to http.proxyUser if that
        // is unset; any other protocol reads only the http.* properties.
        String prefix = "https".equalsIgnoreCase(getRequestingProtocol()) ? "https." : "http.";
        String user = System.getProperty(prefix + "proxyUser", System.getProperty("http.proxyUser"));
        String password = System.getProperty(prefix + "proxyPassword", System.getProperty("http.proxyPassword"));
        // No user means no credentials are offered; a missing password is sent as an empty one.
        if (user == null) {
            return null;
        }
        return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
    }
}
