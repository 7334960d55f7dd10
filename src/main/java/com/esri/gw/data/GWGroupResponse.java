package com.esri.gw.data;

import com.esri.gw.GWApiVersion;
import com.esri.gw.util.json.JSONObject;

public class GWGroupResponse {

  public static GWGroupResponse newGroupResponse(GWGroup v0, GWApiVersion v1, boolean v2) {
    return null;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    return obj;
  }
}
