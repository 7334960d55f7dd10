/*
 * Builds a portal description through setters that each return this, as in new
 * PortalInfo().setPortalId(id).setIsPortal(true). Only isPortal has a getter, and it gives false
 * until setIsPortal(true) is called.
 */
package com.esri.gw.collaboration.common;

public class PortalInfo {

  private String portalVersion;
  private String httpsUrl;
  private String httpUrl;
  private String portalId;
  private boolean isPortal;

  public PortalInfo setPortalVersion(String portalVersion) {
    this.portalVersion = portalVersion;
    return this;
  }

  public PortalInfo setHttpsUrl(String httpsUrl) {
    this.httpsUrl = httpsUrl;
    return this;
  }

  public PortalInfo setHttpUrl(String httpUrl) {
    this.httpUrl = httpUrl;
    return this;
  }

  public PortalInfo setPortalId(String portalId) {
    this.portalId = portalId;
    return this;
  }

  public PortalInfo setIsPortal(boolean isPortal) {
    this.isPortal = isPortal;
    return this;
  }

  public boolean isPortal() {
    return isPortal;
  }
}
