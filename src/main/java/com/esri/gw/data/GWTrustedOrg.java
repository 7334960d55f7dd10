/*
 * Holds three boolean flags about a trusted organization, read through getters only.
 */
package com.esri.gw.data;

public class GWTrustedOrg {

  private boolean hub;
  private boolean toOrgId;
  private boolean unifiedSignin;

  public boolean isHub() {
    return hub;
  }

  public boolean getToOrgId() {
    return toOrgId;
  }

  public boolean isUnifiedSignin() {
    return unifiedSignin;
  }
}
