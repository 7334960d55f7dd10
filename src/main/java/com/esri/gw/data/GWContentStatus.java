/*
 * Declares three enum constants and a getter for their altName field.
 */
package com.esri.gw.data;

public enum GWContentStatus {

  ACCOUNT_AUTHORITATIVE, DEPRECATED, PUBLIC_AUTHORITATIVE;

  private String altName;

  public String getAltName() {
    return altName;
  }
}
