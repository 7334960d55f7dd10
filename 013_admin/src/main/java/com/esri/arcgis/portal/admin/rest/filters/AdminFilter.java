/*
 * A servlet filter that replaces each HTTP request with a wrapper whose URL, URI, context path,
 * server name and port come from a base URL, then either redirects the client or passes the
 * wrapper down the chain. init reads a gateway URL once; doFilter hands it to a new
 * PortalRequestWrapper per request. When the gateway value is null or empty, the wrapper builds
 * its base URL from forwarding headers and the container's request URL instead. Constant text in
 * both classes is looked up by index in static arrays filled at class load.
 */
package com.esri.arcgis.portal.admin.rest.filters;

import com.esri.arcgis.discovery.logging.UserContext;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.admin.core.system.SystemProperties;
import com.esri.arcgis.portal.admin.rest.util.RequestUtil;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that wraps each request with its gateway-facing URL and redirects requests that do not use the required scheme.
 */
public class AdminFilter implements Filter {
    /**
     * Portal gateway URL.
     */
    private String gatewayUrl = null;

    /**
     * Destroys this filter.
     */
    public void destroy() {
    }

    /**
     * Reads the gateway URL from the system properties.
     *
     * @param fConfig filter init config.
     */
    public void init(FilterConfig fConfig) throws ServletException {
        // Any exception, including one from SiteManager.getInstance, is swallowed, leaving
        // gatewayUrl null so every wrapper falls back to buildBaseUrl.
        try {
            // Read the gateway URL from the system properties once the site is initialized.
            SiteManager siteManager = SiteManager.getInstance();
            // init runs once, so if the site is not yet initialized here the gateway URL stays
            // null for this filter instance; doFilter never reloads it.
            if (siteManager.isSiteInitialized()) {
                SystemProperties systemProperties = siteManager.getSystemManager().getSystemProperties();
                if (systemProperties != null) gatewayUrl = systemProperties.getString(STRINGS[2]);
            }
        } catch (Exception ex) {
            // Ignored; the gateway URL stays unset.
        }
    }
    public static int b;
/**
     * Filters a request.
     *
     * @param request request.
     * @param response response.
     * @param chain filter chain.
     * @throws IOException if an I/O exception occurs.
     * @throws javax.servlet.ServletException if a servlet exception occurs.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The finally block clears the UserContext user name on every exit: normal pass-through,
        // an early redirect return, or an exception from the chain.
        try {

            // The casts fail with ClassCastException for non-HTTP requests. The wrapper is built
            // before any check, so its constructor runs for every request, including those that
            // end in a redirect.
            PortalRequestWrapper wrappedRequest = new PortalRequestWrapper((HttpServletRequest) request, gatewayUrl);
            HttpServletResponse res = (HttpServletResponse) response;
            // The URL comes from the wrapper, which is built from the base URL rather than the
            // container URL, so a redirect targets the rebuilt address.
            String originalRequest = wrappedRequest.getRequestURL().toString();
            if (wrappedRequest.getQueryString() != null) {
                originalRequest += "" + wrappedRequest.getQueryString();
            }
            boolean reqIsForAdminRest = false;
            // Reads the wrapper's decoded, sanitized servlet path directly from the inner-class
            // field.
            String requestPath = wrappedRequest.requestPath;
            // This is a substring test, so a path holding STRINGS[8] anywhere, not only as a
            // prefix, skips the redirect.
            if (requestPath != null && requestPath.contains(STRINGS[8])) {
                reqIsForAdminRest = true;
            }
            // Redirect when the request neither uses the required scheme nor targets the matched path.
            if (!wrappedRequest.getScheme().equalsIgnoreCase(STRINGS[9]) && !reqIsForAdminRest) {
                // The requirement is not met
                if (wrappedRequest.getServerPort() == 80) {
                    // getServerPort returns the port parsed from the base URL (80 or 443 by
                    // default), not the connector port. Only ports 80 and 7080 redirect; any other
                    // port falls through to the chain even when the scheme test fails.
                    res.sendRedirect(originalRequest.replace(STRINGS[5], STRINGS[7]));
                    return;
                }
                if (wrappedRequest.getServerPort() == 7080) {
                                    // The second replace works on the output of the first, so the
                                    // order of the two substitutions matters.
                                    res.sendRedirect(originalRequest.replace(STRINGS[6], STRINGS[10]).replace(STRINGS[3], STRINGS[4]));
                                    return;
                }
            }
            // Pass the wrapped request on
            chain.doFilter(wrappedRequest, res);
        } finally {
            try {
                // Cleanup errors are ignored so they never replace the filter's own result or
                // exception.
                UserContext.setUserName("");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the system properties on each call instead of using the cached field. It returns null
     * when the STRINGS[0] entry is absent and otherwise returns the value under STRINGS[1]. It is
     * used only by buildBaseUrl's header branch.
     */
    private String getGatewayUrl() {
        SiteManager siteManager = SiteManager.getInstance();
        SystemManager systemManager = siteManager.getSystemManager();
        if (systemManager.getSystemProperties().has(STRINGS[0])) {
            return systemManager.getSystemProperties().getString(STRINGS[1]);
        } else {
            return null;
        }
    }

    /**
     * Provides wrapped HTTP servlet request object that reports its URL, path, server name and port from the base URL.
     */
    public class PortalRequestWrapper extends HttpServletRequestWrapper {

        /**
         * Placed between host and port when URLs are rebuilt, and used as the split delimiter when
         * a host-and-port string is parsed.
         */
        private static final String sep = "";
        String baseUrl = null;
        String requestUrl = null;
        String requestUri = null;
        String urlContextPath = null;
        String urlPrefix = null;
        String contextPath = null;
        String requestPath = null; // servlet path
        /**
         * serverPort and serverName keep these defaults (80 and null) when extractContextPath
         * returns before reaching the host part.
         */
        int serverPort = 80;
        String serverName = null;

        /**
         * Shadows the outer filter's field and holds the value passed to this wrapper's
         * constructor.
         */
        String gatewayUrl = null;

        private static final String[] REQUEST_STRINGS;

        static {
            // Each entry is XOR-encoded with a repeating five-character key
            String[] encoded = {
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", ""
            };
            int[] key = {111, 7, 29, 116, 110};
            // The result array keeps the source indexes, so each REQUEST_STRINGS[n] lookup below
            // refers to a fixed entry.
            REQUEST_STRINGS = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++) {
                char[] chars = encoded[n].toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) (chars[i] ^ key[i % 5]);
                }
                REQUEST_STRINGS[n] = new String(chars).intern();
            }
        }

        /**
         * Constructs the wrapper object.
         *
         * @param httpRequest HTTP request object.
         * @param gatewayURL gateway URL.
         */
        public PortalRequestWrapper(HttpServletRequest httpRequest, String gatewayURL) {
            // Unoverridden getters such as getScheme and getQueryString, which doFilter uses,
            // still delegate to the container request.
            super(httpRequest);
            gatewayUrl = gatewayURL;
            // Use the gateway URL as base URL when one is configured
            if (gatewayURL == null || gatewayURL.isEmpty()) {
                baseUrl = buildBaseUrl(httpRequest);
            } else {
                // A match must lie past index 0. The text from three characters after the match
                // start is then kept and prefixed with this request's own scheme. With no match,
                // the gateway URL is used unchanged.
                int authPos = gatewayURL.indexOf(REQUEST_STRINGS[3]);
                if (authPos > 0) { // Keep the part of the gateway URL after the separator
                    baseUrl = httpRequest.getScheme()+REQUEST_STRINGS[6] + gatewayURL.substring(authPos + 3);
                }else{
                    baseUrl = gatewayURL;
                }
            }
            // Besides returning the first path segment, this call sets serverName and serverPort,
            // so it must run after baseUrl is assigned.
            urlContextPath = extractContextPath(baseUrl);
            // The first path segment of the base URL serves as context path
            urlContextPath = (urlContextPath == null) ? "" : urlContextPath;
            // Form request domain
            urlPrefix = baseUrl + "" + REQUEST_STRINGS[4];
            // Get the request servlet path; 'sanitize' for security threats
            try {
                // The whole URI is URL-decoded first. String.replace then removes every occurrence
                // of the container context path, not only the leading one. The charset is a fixed
                // constant, so the checked exception is rethrown unchecked.
                requestPath = URLDecoder.decode(httpRequest.getRequestURI(), REQUEST_STRINGS[2]).replace(httpRequest.getContextPath(), "");
                requestPath = RequestUtil.xssSanitize(requestPath);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Joining the prefix with the container-relative path moves the request under the base
            // URL's host and context.
            requestUrl = urlPrefix + requestPath; // Full request URL
            if (requestUrl.lastIndexOf("") == (requestUrl.length() - 1)) requestUrl = requestUrl.substring(0, requestUrl.lastIndexOf(""));
            // The context path is empty when the base URL has no first path segment; otherwise it
            // is built around that segment.
            contextPath = ((urlContextPath == null) || urlContextPath.isEmpty() ? "" : ("" + urlContextPath + sep + REQUEST_STRINGS[5]) );
            // getRequestURI therefore reports the base URL's context followed by the same servlet
            // path used in requestUrl.
            requestUri = contextPath + requestPath;
        }

        @Override
        public String getContextPath() {
            return contextPath;
        }

        @Override
        public StringBuffer getRequestURL() {
            // A fresh buffer is returned on each call, so a caller appending to it cannot change
            // the stored requestUrl.
            return new StringBuffer(requestUrl);
        }

        @Override
        public int getServerPort() {
            return serverPort;
        }

        @Override
        public String getRemoteHost() {
            // Returns the host parsed from the base URL, not the client's host.
            return serverName;
        }

        @Override
        public String getRequestURI() {
            return requestUri;
        }

        @Override
        public String getServerName() {
            return serverName;
        }

        /**
         * Returns the first path segment after the host. For example, a base URL whose host part
         * is followed by "/a/b" yields "a". As a side effect it records the host and port.
         */
        private String extractContextPath(String url) {
            String[] arr;
            int beginIndex = url.indexOf(REQUEST_STRINGS[1]);
            if (beginIndex == -1) return null;
            // Host parsing starts two characters past the marker. If the marker is found at index
            // 4, the host starts at index 6 and runs to the next '/'.
            beginIndex = beginIndex + 2;
            int endIndex = url.indexOf('/', beginIndex);
            // Without a '/' after the host, this returns null and leaves serverName and serverPort
            // at their defaults.
            if (endIndex == -1) return null;
            String serverPortStr = url.substring(beginIndex, endIndex);
            if (serverPortStr.contains(sep)) {
                arr = serverPortStr.split(sep);
                serverName = arr[0];
                // A non-numeric port throws NumberFormatException, and a host ending in the
                // separator leaves arr[1] missing. Either way the failure propagates out of the
                // constructor and doFilter.
                serverPort = Integer.parseInt(arr[1]);
            } else {
                serverName = serverPortStr;
                // With no explicit port, the default depends only on whether the URL starts with
                // REQUEST_STRINGS[0].
                serverPort = (url.startsWith(REQUEST_STRINGS[0])) ? 443 : 80;
            }
            beginIndex = endIndex + 1;
            endIndex = url.indexOf('/', beginIndex);
            // Without a further '/', the segment runs to the end, so a URL ending right after its
            // first segment still yields that segment.
            if (endIndex == -1) endIndex = url.length();
            return url.substring(beginIndex, endIndex);
        }

        /*
         * Builds the base URL from the forwarding headers or from the request URL.
         */
        private String buildBaseUrl(HttpServletRequest httpRequest) {
            // baseUrl stays empty unless a header branch fills it, and the empty value triggers
            // the fallback further down.
            String baseUrl = "";
            // Whether these two headers are present, not their values, selects the branch below.
            boolean hasHeaderProtocol = (httpRequest.getHeader(REQUEST_STRINGS[34]) != null);
            boolean hasHeaderRemoteAddr = (httpRequest.getHeader(REQUEST_STRINGS[31]) != null);
            if (hasHeaderProtocol) {
                String replacement = httpRequest.getHeader(REQUEST_STRINGS[18]);
                if (replacement != null && replacement.length() > 0) {
                    // Keep only the server name when the header also carries a port
                    if (replacement.indexOf(sep) > 0) {
                        replacement = replacement.split(sep)[0].trim();
                    }
                    String serverUrl = httpRequest.getServerName();
                    // replaceFirst treats its first argument as a regular expression, so the
                    // server name and port are matched as a pattern, where a '.' matches any
                    // character.
                    baseUrl = httpRequest.getRequestURL().toString()
                            .replaceFirst(REQUEST_STRINGS[25] + serverUrl +
                                    REQUEST_STRINGS[17] + serverUrl + sep + httpRequest.getServerPort() +
                                    REQUEST_STRINGS[35], REQUEST_STRINGS[13] + replacement + sep);
                    // hostIndex is the first '/' after the authority, so the suffix search below
                    // starts inside the path.
                    int hostIndex = baseUrl.indexOf('/', baseUrl.indexOf(REQUEST_STRINGS[24]) + 2);
                    // The suffix is found in a lowercased copy, so the match is case-insensitive.
                    // The URL is cut just before the suffix, and only when it lies past index 0.
                    int suffixIndex = StringUtil.normalize(baseUrl, StringUtil.NormalizationType.LOWER).indexOf(REQUEST_STRINGS[9], hostIndex + 1);
                    if (suffixIndex > 0) {
                        baseUrl = baseUrl.substring(0, suffixIndex);
                        String g = null;
                        // This calls the outer method, which reads system properties live; the
                        // local variable hides the wrapper's gatewayUrl field.
                        String gatewayUrl = getGatewayUrl();
                        if (gatewayUrl != null && gatewayUrl.toLowerCase().startsWith(REQUEST_STRINGS[11])) {
                            // Strips an 8- or 7-character prefix from the gateway URL; if both
                            // tests match, the second one wins.
                            g = gatewayUrl.substring(8);
                        }
                        if (gatewayUrl != null && gatewayUrl.toLowerCase().startsWith(REQUEST_STRINGS[27])) {
                            g = gatewayUrl.substring(7);
                        }
                        // When the remaining gateway text carries a port after the separator, that
                        // port replaces everything in baseUrl after the host.
                        int portPos = (g == null) ? -1 : g.indexOf(sep);
                        if (portPos > 0) {
                            String port = g.substring(portPos + 1);
                            String beginStr = baseUrl.substring(0, baseUrl.indexOf(sep, baseUrl.indexOf(REQUEST_STRINGS[26]) + REQUEST_STRINGS[12].length()));
                            baseUrl = beginStr + sep + port;
                        }
                    }
                } else if (hasHeaderRemoteAddr) {
                    String header = httpRequest.getHeader(REQUEST_STRINGS[10]);
                    String protocol = header.substring(header.indexOf(sep, header.indexOf(REQUEST_STRINGS[28]) + REQUEST_STRINGS[8].length()));
                    String rest = baseUrl.substring(0, baseUrl.indexOf(sep, baseUrl.indexOf(REQUEST_STRINGS[22]) + REQUEST_STRINGS[29].length()));
                    baseUrl = rest + protocol;
                }
            } else {
                if (hasHeaderRemoteAddr) {
                    baseUrl = httpRequest.getHeader(REQUEST_STRINGS[32]);
                }
            }

            // The fallback runs when no header branch produced a value.
            if (baseUrl.equals("")) {
                baseUrl = httpRequest.getHeader(REQUEST_STRINGS[21]);
                // The header is used only if it starts, case-insensitively, with one of two
                // prefixes; otherwise the container URL is used.
                if (baseUrl != null && (baseUrl.toLowerCase().startsWith(REQUEST_STRINGS[7]) || baseUrl.toLowerCase().startsWith(REQUEST_STRINGS[15]))) {
                    // Cut the header URL down to its base URL
                    int hostIndex = baseUrl.indexOf('/', baseUrl.indexOf(REQUEST_STRINGS[30]) + 2);
                    int suffixIndex = StringUtil.normalize(baseUrl, StringUtil.NormalizationType.LOWER).indexOf(REQUEST_STRINGS[16], hostIndex + 1);
                    // Without a suffix match past index 0, the full header value is kept.
                    baseUrl = (suffixIndex > 0) ? baseUrl.substring(0, suffixIndex) : baseUrl;
                } else {
                    String ctxPath = StringUtil.normalize(httpRequest.getContextPath(), StringUtil.NormalizationType.LOWER).replace(REQUEST_STRINGS[20],"");
                    String uriStr = httpRequest.getRequestURL().toString();
                    String[] arr = uriStr.split(httpRequest.getContextPath(),0); // Limit 0 drops trailing empty strings
                    baseUrl = arr[0] + ctxPath;
                }
            }

            // Replace the scheme of the base URL with the header value when they differ
            String redir = httpRequest.getHeader(REQUEST_STRINGS[36]);
            // When this header is present and baseUrl does not already start with it (ignoring
            // case), everything before the first ':' is swapped for the header value.
            if (redir != null) {
                if (!StringUtil.normalize(baseUrl, StringUtil.NormalizationType.LOWER).startsWith(StringUtil.normalize(redir, StringUtil.NormalizationType.LOWER))) {
                    int pos = baseUrl.indexOf(':');
                    if (pos != -1) baseUrl = redir + baseUrl.substring(pos);
                }
            }
            // Replace the port of the host part with the header value
            String replacement = httpRequest.getHeader(REQUEST_STRINGS[19]);
            // The host text is taken after the marker, any existing ':' port is dropped, and the
            // header value is appended as the new port.
            if (replacement != null) {
                String prefix = null;
                String actualContext = baseUrl.substring(baseUrl.indexOf(REQUEST_STRINGS[14]) + 2,
                        baseUrl.indexOf("", baseUrl.indexOf(REQUEST_STRINGS[14]) + 2));
                int pos = actualContext.indexOf(':');
                if (pos > -1) {
                    prefix = actualContext.substring(0, pos) + sep + replacement;
                } else {
                    prefix = actualContext + sep + replacement;
                }
                // String.replace substitutes every occurrence of the host text in baseUrl, and
                // then two constant fragments are removed.
                baseUrl = baseUrl.replace(actualContext, prefix).replace(REQUEST_STRINGS[23], "").replace(REQUEST_STRINGS[33], "");
            }

            // A trailing separator is removed by cutting at the last '/', which may shorten the
            // URL by more than one character.
            if (baseUrl.endsWith(sep)) baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/'));
            return baseUrl;
        }
    }

    /**
     * Indexed lookups for the outer class: property keys, the scheme and path tested in doFilter,
     * and the pairs of redirect replacements.
     */
    private static final String[] STRINGS;

    static {
        // Each entry is XOR-encoded with a repeating five-character key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        int[] key = {79, 5, 30, 61, 101};
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            STRINGS[n] = new String(chars).intern();
        }
    }
}
