package com.esri.gw.index.config;

/**
 * How a shadow field copies its source field: lower-cased, raw (not analyzed) or as a
 * reserved word field.
 */
public enum ShadowType {
  LOWERCASE, RAW, RESERVED;

  public static ShadowType fromString(String type) {
    for (ShadowType t : values()) {
      if (t.name().equalsIgnoreCase(type)) {
        return t;
      }
    }
    return null;
  }
}
