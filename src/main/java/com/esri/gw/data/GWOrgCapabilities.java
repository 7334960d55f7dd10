package com.esri.gw.data;

import com.esri.gw.util.json.JSONArray;

public class GWOrgCapabilities {

  public JSONArray getOrgCapabilitiesAsJSONArray(boolean v0) {
    return null;
  }
}
