package com.esri.gw.content.itemcontext;

public class GWItemContextRequest {

  public static Object builder() {
    return null;
  }
}
