/*
 * Wraps a policy code string, read through getCode, with no setter.
 */
package com.esri.gw.data;

public class GWPasswordPolicyType {

  private String code;

  public String getCode() {
    return code;
  }
}
