/*
 * Parses text into FALSE or TRUE, ignoring case, and maps anything else to UNKNOWN.
 */
package com.esri.gw.data;

public enum GWBool {

  FALSE, TRUE, UNKNOWN;

  /**
   * Example: "True" gives TRUE, "yes" gives UNKNOWN, and null gives UNKNOWN because
   * equalsIgnoreCase returns false for null.
   */
  public static GWBool fromString(String value) {
    for (GWBool bool : values()) {
      if (bool.name().equalsIgnoreCase(value)) {
        return bool;
      }
    }
    return UNKNOWN;
  }
}
