/*
 * Static helpers that parse URL strings with java.net.URL, URI and JAX-RS UriBuilder. They test a
 * URL's scheme or port, swap its port, compare two URLs, add a trailing slash, or cut a path down
 * to its first few segments; they share no state.
 */
package com.esri.arcgis.portal.admin.core.util;

import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;

public class URLUtil {
    
    public static boolean isHttps(String u) throws Exception{
        if((new URL(u)).getProtocol().equalsIgnoreCase("https")){
            return true;
        }
        return false;
    }
    
    public static  boolean isPort(String url, int p) throws Exception{
        URL u = new URL(url);
        int port = u.getPort();
        return (port == p)?true:false;
    }
    
    public static String replacePort(String url, int p) throws Exception{
        return UriBuilder.fromUri(url).port(p).build().toString();
    }
    
    public static boolean isSameUrl(String u1, String u2) throws Exception {
        URL a = new URL(u1);
        URL b = new URL(u2);
        int portA = (a.getPort() == -1) ? a.getDefaultPort() : a.getPort();
        int portB = (b.getPort() == -1) ? b.getDefaultPort() : b.getPort();
        // getFile() includes the query string, so URLs that differ only in their query are
        // unequal; protocol and host ignore case, but path and fragment do not.
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && portA == portB
                && Objects.equals(a.getFile(), b.getFile())
                && Objects.equals(a.getRef(), b.getRef());
    }
    
    // Adds a trailing "/" if necessary.
    public static String addTrailingSlash(String str){
        return str+(str.endsWith("/")?"":"/");
    }
    
    /**
     * Returns "/" followed by the first substringLevel non-empty segments joined by "/", with no
     * trailing slash. It returns "/" for empty input, for level 0, or when there are fewer
     * segments than requested.
     */
    public static String parseURLPathIntoParts(String URLString, int substringLevel) {
        try {
            if (StringUtils.isEmpty(URLString)) {
                return "/";
            }
            List<String> pathParts = new LinkedList<String>();
            // normalize() collapses "." and ".." before splitting; an invalid URI throws
            // URISyntaxException, which is rethrown as RuntimeException.
            URLString = new URI(URLString).normalize().toString();
            String[] parts = URLString.split("/");
            for (String part : parts) {
                if (!part.isEmpty())
                    pathParts.add(part);
            }
            String relativePath = "/";
            // Example: "/a/b/c" with level 2 builds "/a/" then "/a/b/"; with level 4 this test
            // fails and the result stays "/".
            if (pathParts.size() >= substringLevel) {
                for (int i = 0; i < substringLevel; i++) {
                    relativePath += pathParts.get(i) + "/";
                }
            }
            // The length test keeps a bare "/" from being stripped to an empty string.
            if (relativePath.length() > 1 && relativePath.endsWith("/")) {
                relativePath = relativePath.substring(0,
                        relativePath.length() - 1);
            }
            return relativePath;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
