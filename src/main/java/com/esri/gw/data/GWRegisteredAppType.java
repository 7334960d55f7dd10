/*
 * Wraps an app type name, read through getName.
 */
package com.esri.gw.data;

public class GWRegisteredAppType {

  private String name;

  public String getName() {
    return name;
  }

  public static GWRegisteredAppType fromName(String v0) {
    return null;
  }
}
