/*
 * Holds a single key string, read through getKey.
 */
package com.esri.gw.data;

public class GWItemFileResource {

  private String key;

  public String getKey() {
    return key;
  }
}
