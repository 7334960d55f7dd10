package com.esri.gw.livingatlascatalog;

import com.esri.gw.util.json.JSONObject;
import java.util.List;

public class LivingAtlasMatureItems {

  private List<LivingAtlasMatureItem> items;

  public static LivingAtlasMatureItems fromJson(JSONObject v0) {
    return null;
  }

  public List<LivingAtlasMatureItem> getItems() {
    return items;
  }
}
