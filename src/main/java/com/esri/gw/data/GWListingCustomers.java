package com.esri.gw.data;

public class GWListingCustomers {

  public Object toJson() {
    return null;
  }
}
