package com.esri.gw.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ETag and cache-control handling of sharing API responses.
 */
public final class HttpCacheUtil {

    private HttpCacheUtil() {
    }

    /** An ETag is worth computing only for GET and HEAD requests. */
    public static boolean computeEtag(HttpServletRequest request) {
        String m = request.getMethod();
        return "GET".equalsIgnoreCase(m) || "HEAD".equalsIgnoreCase(m);
    }

    /**
     * Sets the ETag of the response; when the request's If-None-Match holds it, answers 304 Not
     * Modified and returns true.
     */
    public static boolean etagMatch(String etag, HttpServletRequest request, HttpServletResponse response) {
        if (etag == null) {
            return false;
        }
        String quoted = etag.startsWith("\"") ? etag : "\"" + etag + "\"";
        response.setHeader("ETag", quoted);
        String ifNoneMatch = request.getHeader("If-None-Match");
        if (ifNoneMatch != null) {
            for (String candidate : ifNoneMatch.split(",")) {
                String c = candidate.trim();
                if (c.equals("*") || c.equals(quoted) || c.equals("W/" + quoted)) {
                    response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the response already says how it may be cached. */
    public static boolean isCached(HttpServletResponse response) {
        return response.containsHeader("Cache-Control") || response.containsHeader("ETag");
    }

    public static void setNoCache(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
    }
}
