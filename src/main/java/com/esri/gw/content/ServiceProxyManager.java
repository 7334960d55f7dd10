/*
 * Holds the HTTP and HTTPS base URLs of the proxy server, set through chained setters that return
 * this, and looks up proxy access by reference name; that lookup throws
 * UnsupportedOperationException.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWProxyAccess;

public class ServiceProxyManager {

  private String proxyServerBaseUrl;
  private String proxyServerBaseUrlHttps;

  public GWProxyAccess getProxyAccess(String referenceName) {
    throw new UnsupportedOperationException("getProxyAccess");
  }

  public ServiceProxyManager setProxyServerBaseUrl(String proxyServerBaseUrl) {
    this.proxyServerBaseUrl = proxyServerBaseUrl;
    return this;
  }

  public ServiceProxyManager setProxyServerBaseUrlHttps(String proxyServerBaseUrlHttps) {
    this.proxyServerBaseUrlHttps = proxyServerBaseUrlHttps;
    return this;
  }
}
