package com.esri.gw.data;

public enum GWUserLevel {

  LEVEL1, LEVEL2;

  private String value;

  public String getValue() {
    return value;
  }

  public static Object fromString(String v0) {
    return null;
  }

  public static boolean isOneOfLevel1(GWUserLevel v0) {
    return false;
  }
}
