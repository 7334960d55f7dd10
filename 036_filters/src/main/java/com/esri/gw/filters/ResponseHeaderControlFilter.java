package com.esri.gw.filters;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Servlet Filter implementation class ResponseHeaderControlFilter
 * </p>
 * <p>
 * This filter allows the response headers to be configured declaratively through the
 * web.xml. Each init parameter name is used as the header name and its value as the
 * header value. For example, a "Cache-Control: no-store" header.
 * An example config:
 * </p>
 * 
 * <pre>
 *   &lt;filter&gt;
 *     &lt;filter-name&gt;Header Filter&lt;/filter-name&gt;
 *     &lt;filter-class&gt;com.esri.gw.filters.ResponseHeaderControlFilter&lt;/filter-class&gt;
 *     &lt;init-param&gt;
 *       &lt;param-name&gt;Cache-Control&lt;/param-name&gt;
 *       &lt;param-value&gt;no-store&lt;/param-value&gt;
 *     &lt;/init-param&gt;
 *   &lt;/filter&gt;
 *
 *   &lt;filter-mapping&gt;
 *     &lt;filter-name&gt;Header Filter&lt;/filter-name&gt;
 *     &lt;url-pattern&gt;/webcontext/page1&lt;/url-pattern&gt;
 *   &lt;/filter-mapping&gt;
 * </pre>
 */
public class ResponseHeaderControlFilter implements Filter {

  /**
   * This map is written only in init and only read per request.
   */
  protected Map<String, String> headers;

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    // This cast assumes an HTTP request; any other response type throws ClassCastException.
    HttpServletResponse res = (HttpServletResponse) response;

    // write all headers to the response
    if (headers != null) {
      for (String header : headers.keySet()) {
        // Headers are set before the chain runs, so a later setHeader of the same name downstream
        // replaces this value, and this call replaces any earlier one.
        res.setHeader(header, headers.get(header));
      }
    }
    chain.doFilter(request, response);

  }

  public void init(FilterConfig filterConfig) throws ServletException {
    // upon init, get the filter init params from the config and add to map
    Enumeration<String> e = filterConfig.getInitParameterNames();
    // The map is created only when at least one init parameter exists; otherwise headers stays
    // null, which doFilter checks for.
    if (e.hasMoreElements()) {
      this.headers = new HashMap<String, String>();
    }
    while (e.hasMoreElements()) {
      String header = e.nextElement();
      this.headers.put(header, filterConfig.getInitParameter(header));
    }
  }

  public void destroy() {
    // no-op
  }
}
