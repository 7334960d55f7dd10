package com.esri.gw.limits;

import com.esri.gw.data.GWLimit;

public class GWLimitsManager {

  public void clearLimitCache(GWLimit v0) {
  }

  public GWLimit getGWLimitsByTypeByName(String v0, String v1, String v2) {
    return null;
  }
}
