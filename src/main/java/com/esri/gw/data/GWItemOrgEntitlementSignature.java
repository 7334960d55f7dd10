/*
 * Pairs an entitlement string with a signature string. Both are set only by the constructor and
 * read through getters; the class has no setters.
 */
package com.esri.gw.data;

public class GWItemOrgEntitlementSignature {

  private String entitlementString;
  private String signature;

  public GWItemOrgEntitlementSignature(String entitlementString, String signature) {
    this.entitlementString = entitlementString;
    this.signature = signature;
  }

  public String getEntitlementString() {
    return entitlementString;
  }

  public String getSignature() {
    return signature;
  }
}
