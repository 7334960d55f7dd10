/*
 * Holds a listing's license flag, item id and access, and turns them into a JSON object.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWListing {

  private boolean licenseByUser;
  private String itemId;
  private GWListingAccess access;

  public boolean isLicenseByUser() {
    return licenseByUser;
  }

  public String getItemId() {
    return itemId;
  }

  public GWListingAccess getAccess() {
    return access;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("licenseByUser", licenseByUser);
    obj.put("itemId", itemId);
    // Access is written as its enum name, for example "PUBLIC", or as null when unset;
    // licenseByUser defaults to false.
    obj.put("access", access == null ? null : String.valueOf(access));
    return obj;
  }
}
