/*
 * Describes one server registered to an account: its id, name, normal and admin URLs, type,
 * function, domain, a secret key and whether it is hosted. Setters assign without checks and
 * return this for chaining. serverFunction and administratorItemId have getters but no setters
 * here.
 */
package com.esri.gw.data;

public class GWServer {

  /**
   * Defaults to false until setHosted(true) is called.
   */
  private boolean hosted;
  private String id;
  private String accountId;
  private String name;
  private String url;
  private String secretKey;
  private String serverType;
  private String adminUrl;
  private String domain;
  private String administratorItemId;
  private String serverFunction;

  public boolean isHosted() {
    return hosted;
  }

  public GWServer setId(String id) {
    this.id = id;
    return this;
  }

  public GWServer setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWServer setName(String name) {
    this.name = name;
    return this;
  }

  public GWServer setUrl(String url) {
    this.url = url;
    return this;
  }

  public GWServer setSecretKey(String secretKey) {
    this.secretKey = secretKey;
    return this;
  }

  public GWServer setHosted(boolean hosted) {
    this.hosted = hosted;
    return this;
  }

  public GWServer setServerType(String serverType) {
    this.serverType = serverType;
    return this;
  }

  public GWServer setAdminUrl(String adminUrl) {
    this.adminUrl = adminUrl;
    return this;
  }

  public String getId() {
    return id;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getDomain() {
    return domain;
  }

  public String getUrl() {
    return url;
  }

  public String getAdminUrl() {
    return adminUrl;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public GWServer setDomain(String domain) {
    this.domain = domain;
    return this;
  }

  public String getAdministratorItemId() {
    return administratorItemId;
  }

  public String getName() {
    return name;
  }

  public String getServerType() {
    return serverType;
  }

  public String getServerFunction() {
    return serverFunction;
  }
}
