package com.esri.gw.data;

public enum GWItemAccess {

  Account, Private, Public;

  /** The access as named in the given version of the API. */
  public String toString(com.esri.gw.GWApiVersion version) {
    return toString();
  }
}
