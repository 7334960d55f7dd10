package com.esri.gw.data;

public enum GWBool {

  FALSE, TRUE, UNKNOWN;

  public static GWBool fromString(String v0) {
    return null;
  }
}
