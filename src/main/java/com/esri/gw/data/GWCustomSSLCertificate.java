/*
 * Carries a certificate record made of an account id, name, domain, certificate text and id. It is
 * built through setters that return this and read back through getters. toJSON copies all five
 * fields into a JSONObject under keys equal to the field names.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWCustomSSLCertificate {

  private String accountId;
  private String name;
  private String domain;
  private String sslCertificate;
  private String id;

  /**
   * Each call builds a new object, so later setter calls do not change a JSONObject that was
   * already returned; call toJSON again to see them.
   */
  public JSONObject toJSON() {
    JSONObject obj = new JSONObject();
    obj.put("accountId", accountId);
    obj.put("name", name);
    obj.put("domain", domain);
    obj.put("sslCertificate", sslCertificate);
    obj.put("id", id);
    return obj;
  }

  public GWCustomSSLCertificate setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWCustomSSLCertificate setName(String name) {
    this.name = name;
    return this;
  }

  public GWCustomSSLCertificate setDomain(String domain) {
    this.domain = domain;
    return this;
  }

  public GWCustomSSLCertificate setSslCertificate(String sslCertificate) {
    this.sslCertificate = sslCertificate;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getDomain() {
    return domain;
  }

  public String getId() {
    return id;
  }

  public GWCustomSSLCertificate setId(String id) {
    this.id = id;
    return this;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getSslCertificate() {
    return sslCertificate;
  }
}
