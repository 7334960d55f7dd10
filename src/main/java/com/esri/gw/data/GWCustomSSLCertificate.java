package com.esri.gw.data;

public class GWCustomSSLCertificate {

  private String accountId;
  private String name;
  private String domain;
  private String sslCertificate;
  private String id;

  public Object toJSON() {
    return null;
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
}
