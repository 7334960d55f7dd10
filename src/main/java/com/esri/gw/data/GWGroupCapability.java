/*
 * Declares two enum constants, UNKNOWN and UPDATE_ITEM_CONTROL, each with code and shortCode
 * fields read through getters.
 */
package com.esri.gw.data;

public enum GWGroupCapability {

  UNKNOWN, UPDATE_ITEM_CONTROL;

  private String code;
  private String shortCode;

  public String getCode() {
    return code;
  }

  public String getShortCode() {
    return shortCode;
  }
}
