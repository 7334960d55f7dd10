package com.esri.gw.data;

public class GWGroupApplication {

  private String username;
  private String groupId;

  public String getUsername() {
    return username;
  }

  public GWGroupApplication setGroupId(String groupId) {
    this.groupId = groupId;
    return this;
  }

  public static GWGroupApplication setUsername(String username) {
    return null;
  }
}
