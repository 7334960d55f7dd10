/*
 * Wraps a list of mature items behind a getter that returns the held list, or null when unset;
 * fromJson throws UnsupportedOperationException.
 */
package com.esri.gw.livingatlascatalog;

import com.esri.gw.util.json.JSONObject;
import java.util.List;

public class LivingAtlasMatureItems {

  private List<LivingAtlasMatureItem> items;

  public static LivingAtlasMatureItems fromJson(JSONObject jsonObj) {
    throw new UnsupportedOperationException("fromJson");
  }

  public List<LivingAtlasMatureItem> getItems() {
    return items;
  }
}
