/*
 * Holds a JSONObject of layout options, given only through the constructor.
 */
package com.esri.gw.print;

import com.esri.gw.util.json.JSONObject;

public class LayoutOptions {

  private JSONObject json;

  public LayoutOptions() {
  }

  public LayoutOptions(JSONObject json) {
    this.json = json;
  }
}
