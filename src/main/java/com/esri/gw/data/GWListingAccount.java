/*
 * Pairs an account with its settings JSON and turns both into one JSON object.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWListingAccount {

  private JSONObject accountSettings;
  private GWAccount account;

  public GWListingAccount() {
  }

  public GWListingAccount(GWAccount account) {
    this.account = account;
  }

  public GWListingAccount setAccountSettings(JSONObject accountSettings) {
    this.accountSettings = accountSettings;
    return this;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("accountSettings", accountSettings);
    // The account goes in as its String.valueOf text, or null when unset, not as nested JSON.
    obj.put("account", account == null ? null : String.valueOf(account));
    return obj;
  }
}
