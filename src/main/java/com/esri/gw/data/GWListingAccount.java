package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWListingAccount {

  private JSONObject accountSettings;

  public GWListingAccount setAccountSettings(JSONObject accountSettings) {
    this.accountSettings = accountSettings;
    return this;
  }

  public JSONObject toJson() {
    return null;
  }
}
