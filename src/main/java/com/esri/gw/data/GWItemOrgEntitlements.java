/*
 * Declares a static factory that builds an instance from a JSONObject.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWItemOrgEntitlements {

  public static GWItemOrgEntitlements fromJson(JSONObject jsonObj) {
    throw new UnsupportedOperationException("fromJson");
  }
}
