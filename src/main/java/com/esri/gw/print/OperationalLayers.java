/*
 * Holds a JSONObject for the operational layers, given only through the constructor.
 */
package com.esri.gw.print;

import com.esri.gw.util.json.JSONObject;

public class OperationalLayers {

  private JSONObject json;

  public OperationalLayers() {
  }

  public OperationalLayers(JSONObject json) {
    this.json = json;
  }
}
