package com.esri.gw.content.datastore.adaptors.deriveold;

import com.esri.gw.util.json.JSONObject;

public class IDeriveJdbcCdwOld {

  public JSONObject getJdbcFromSdeInfo(JSONObject v0, boolean v1) {
    return null;
  }
}
