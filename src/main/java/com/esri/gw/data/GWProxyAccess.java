/*
 * Holds a source URL with either a username and password or a token, depending on which
 * constructor is used.
 */
package com.esri.gw.data;

import com.esri.gw.proxy.GWProxyParams;

public class GWProxyAccess {

  private String sourceUrl;
  private String username;
  private String password;
  private String token;

  public GWProxyAccess() {
  }

  public GWProxyAccess(String sourceUrl, String username, String password) {
    this.sourceUrl = sourceUrl;
    this.username = username;
    this.password = password;
  }

  public GWProxyAccess(String sourceUrl, String token) {
    this.sourceUrl = sourceUrl;
    this.token = token;
  }

  /**
   * Builds proxy parameters from v0, v1 and the stored username and password, which are null if
   * the token constructor was used.
   */
  public GWProxyParams toServerProxyParams(String v0, String v1) {
    return new GWProxyParams(v0, v1, username, password);
  }
}
