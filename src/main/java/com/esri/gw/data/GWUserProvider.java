package com.esri.gw.data;

/**
 * Where a user's identity comes from, as far as the code tells it apart: FORGOTTEN marks a user whose
 * identity was erased at the identity provider's request.
 */
public enum GWUserProvider {

  FORGOTTEN;

  /** The provider of the given name, in any case; null if there is none. */
  public static GWUserProvider fromString(String value) {
    for (GWUserProvider p : values()) {
      if (p.name().equalsIgnoreCase(value)) {
        return p;
      }
    }
    return null;
  }
}
