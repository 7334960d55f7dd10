package com.esri.gw.data;

import com.esri.gw.GWApiVersion;

public class GWGroupResponse {

  public static GWGroupResponse newGroupResponse(GWGroup v0, GWApiVersion v1, boolean v2) {
    return null;
  }

  public Object toJson() {
    return null;
  }
}
