/*
 * Holds an organization's capabilities as a single string, given through the constructor or left
 * null by the empty one.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONArray;

public class GWOrgCapabilities {

  private String orgCapabilities;

  public GWOrgCapabilities() {
  }

  public GWOrgCapabilities(String orgCapabilities) {
    this.orgCapabilities = orgCapabilities;
  }

  public JSONArray getOrgCapabilitiesAsJSONArray(boolean flag) {
    throw new UnsupportedOperationException("getOrgCapabilitiesAsJSONArray");
  }
}
