/*
 * Renders as an empty JSON object because it holds no data.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWListingCustomers {

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    return obj;
  }
}
