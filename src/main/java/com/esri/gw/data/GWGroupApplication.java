/*
 * Pairs a username with a group id, set through setters that return this and read through getters.
 */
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

  public GWGroupApplication setUsername(String username) {
    this.username = username;
    return this;
  }

  public String getGroupId() {
    return groupId;
  }
}
