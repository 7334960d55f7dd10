/*
 * Declares a static factory that takes a group, an API version and a boolean flag.
 */
package com.esri.gw.data;

import com.esri.gw.GWApiVersion;
import com.esri.gw.util.json.JSONObject;

public class GWGroupResponse {

  public static GWGroupResponse newGroupResponse(GWGroup group, GWApiVersion v, boolean flag) {
    throw new UnsupportedOperationException("newGroupResponse");
  }

  /**
   * Returns a new, empty JSONObject on every call; no fields are written into it.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    return obj;
  }
}
