/*
 * A servlet filter that watches for request URLs containing the workflow manager app path and
 * checks the part after it against a fixed list of regular expressions. When a deep link matches,
 * it rebuilds the page path and query parameters into one target URL. It then redirects the
 * browser to the app root, passing that target as a returnUrl parameter. All other requests go on
 * down the filter chain unchanged. The pattern list is filled once in the static block and only
 * read after that.
 */
package com.esri.arcgis.portal.admin.core.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppsFilter implements Filter {

  private static Logger logger = Logger.getLogger(AppsFilter.class.getName());
  private static Set<String> ids = new HashSet<>();
  private static List<String> allowedWMXPatterns = new ArrayList<>();
  /**
   * Marker searched for in the request URL; it is also reused to build the redirect base when a
   * proxy header is present.
   */
  private static final String workflowManagerApp = "apps/workflowmanager";

  static {
    // Pattern.matches must cover the whole suffix, so each entry describes a complete path; \w{32}
    // takes one 32-character word segment, as in "/<32 chars>/design".
    AppsFilter.allowedWMXPatterns.add("/openItem");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/error");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/work");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/work\\?.*");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/manage");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design/diagrams");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design/diagrams/.*");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design/jobTemplates");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design/jobTemplates/\\w+");
    AppsFilter.allowedWMXPatterns.add("/\\w{32}/design/settings");
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  /**
   * Returns on the first pattern that matches; "work" is turned into "/work", which matches none
   * of the patterns because they need the "/openItem" literal or a 32-character segment.
   */
  private boolean isWMXSuffixAllowed(String suffix) {
    // page suffix must start with '/' since all allowed patterns do
    if(!suffix.startsWith("/")) {
      suffix = "/" + suffix;
    }
    int index = 0;
    for(String pattern : AppsFilter.allowedWMXPatterns) {
      if(Pattern.matches(pattern, suffix)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
    HttpServletRequest request = (HttpServletRequest)servletRequest;
    HttpServletResponse response = (HttpServletResponse)servletResponse;

    // getRequestURL leaves out the query string, so parameters are rebuilt further down from the
    // parameter map.
    String requestURL = ((HttpServletRequest) servletRequest).getRequestURL().toString();
    String app = AppsFilter.workflowManagerApp;
    // Only the first occurrence splits the URL into the app base and the page suffix.
    int appIndex = requestURL.indexOf(app);
    if(appIndex != -1) {
      String appURL = requestURL.substring(0, appIndex + app.length());
      String page = requestURL.substring(appIndex + app.length());
      // Requiring more than one character lets the bare app root, which is where the redirect
      // points, pass through instead of redirecting again.
      if (null != page && 1 < page.length() && isWMXSuffixAllowed(page)) {
        String appURLForRedirect = appURL;
        String reverseProxyRequestContext = request.getHeader("x-forwarded-request-context");
        // Behind a reverse proxy the base comes from the forwarded context header, so a header of
        // "/portal" gives "/portal/apps/workflowmanager".
        if(null != reverseProxyRequestContext) {
          appURLForRedirect = reverseProxyRequestContext + "/" + AppsFilter.workflowManagerApp;
        }

        Map parameters = servletRequest.getParameterMap();
        String parameterString = "";
        int parameterCount = parameters.size();
        if (0 < parameterCount) {
          int current = 0;
          parameterString += "?";
          // Each value of a multi-valued key becomes its own key=value pair; current counts the
          // pairs so that "&" goes only between them.
          for (String key : (Set<String>)parameters.keySet()) {
            for (String value : (String[])parameters.get(key)) {
              if (current++ > 0) {
                parameterString += "&";
              }
              parameterString += URLEncoder.encode(key, StandardCharsets.UTF_8.toString()) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
            }
          }
        }

        // The whole target is encoded once more so it survives as a single returnUrl value, which
        // leaves the already encoded parameters encoded twice.
        String paramsURL = URLEncoder.encode(appURLForRedirect + page + parameterString, StandardCharsets.UTF_8.toString());
        response.sendRedirect(appURLForRedirect + "?returnUrl=" + paramsURL);

        // Returning here skips the chain, so the response is the redirect alone.
        return;
      }
    }

    filterChain.doFilter(servletRequest, servletResponse);
  }

  @Override
  public void destroy() {
  }

}
