package com.esri.gw.data;

public class GWItemOrgEntitlementSignature {

  private String entitlementString;
  private String signature;

  public String getEntitlementString() {
    return entitlementString;
  }

  public String getSignature() {
    return signature;
  }
}
