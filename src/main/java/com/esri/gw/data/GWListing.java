package com.esri.gw.data;

public class GWListing {

  private boolean licenseByUser;
  private String itemId;

  public boolean isLicenseByUser() {
    return licenseByUser;
  }

  public String getItemId() {
    return itemId;
  }

  public static GWListingAccess getAccess() {
    return null;
  }

  public Object toJson() {
    return null;
  }
}
