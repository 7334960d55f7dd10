package com.esri.arcgis.portal.admin.core.util;

import java.net.URI;
import java.net.URL;
import java.util.Objects;

import javax.ws.rs.core.UriBuilder;

public class URLUtil {

    private static final String HTTPS = "";

    /**
     * Determines whether the specified URL is an HTTPS URL.
     * 
     * @param url
     *            A valid URL.
     * @return true iff url is an HTTPS URL.
     * @throws Exception
     *             If the string is not a valid URL.
     */
    public static boolean isHttps(String url) throws Exception {
        URL u = new URL(url);
        try {
            return u.getProtocol().equalsIgnoreCase(HTTPS);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Determines whether the specified URL explicitly specifies the specified port. The specified url must be valid
     * and absolute, that is, have a protocol.
     * 
     * @param url
     *            A valid URL.
     * @param port
     *            The port the URL may contain.
     * @return true iff the URL contains the specified port.
     * @throws Exception
     *             If the string is not a valid URL.
     */
    public static boolean isPort(String url, int port) throws Exception {
        URL u = new URL(url);
        try {
            return u.getPort() == port;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Replaces the port of the specified url.
     * 
     * @param url
     *            The url to be updated.
     * @param newPort
     *            The new port to use for the url.
     * @return A new URL with the specified new port.
     * @throws Exception
     *             If the url is not valid.
     */
    public static String replacePort(String url, int newPort) throws Exception {
        UriBuilder uriBuilder = UriBuilder.fromUri(url);
        uriBuilder.port(newPort);
        URI uriObj = uriBuilder.build();
        return uriObj.toString();
    }

    /**
     * Determines if the two specified URLs are the same.
     * 
     * @param url1
     *            A valid URL to be compared.
     * @param url2
     *            A valid URL to be compared.
     * @return True if they are, false otherwise.
     * @throws Exception
     *             If either URL is not a valid URL.
     */
    public static boolean isSameUrl(String url1, String url2) throws Exception {
        URL u1 = new URL(url1);
        URL u2 = new URL(url2);
        int port1 = (u1.getPort() == -1) ? u1.getDefaultPort() : u1.getPort();
        int port2 = (u2.getPort() == -1) ? u2.getDefaultPort() : u2.getPort();
        return u1.getProtocol().equalsIgnoreCase(u2.getProtocol())
                && u1.getHost().equalsIgnoreCase(u2.getHost())
                && port1 == port2
                && Objects.equals(u1.getFile(), u2.getFile())
                && Objects.equals(u1.getRef(), u2.getRef());
    }

    public static String addTrailingSlash(String path) {
        return path + (path.endsWith("") ? "" : "");
    }
}
