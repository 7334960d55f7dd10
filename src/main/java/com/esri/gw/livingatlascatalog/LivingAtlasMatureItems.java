package com.esri.gw.livingatlascatalog;

import com.esri.gw.util.json.JSONObject;

public class LivingAtlasMatureItems {

  private String items;

  public static LivingAtlasMatureItems fromJson(JSONObject v0) {
    return null;
  }

  public String getItems() {
    return items;
  }
}
