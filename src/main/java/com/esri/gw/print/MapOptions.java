/*
 * Holds a JSONObject of map options, given only through the constructor.
 */
package com.esri.gw.print;

import com.esri.gw.util.json.JSONObject;

public class MapOptions {

  private JSONObject json;

  public MapOptions() {
  }

  public MapOptions(JSONObject json) {
    this.json = json;
  }
}
