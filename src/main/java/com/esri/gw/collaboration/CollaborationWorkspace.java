/*
 * Holds a workspace id, name and account id behind getters; this class never assigns them.
 */
package com.esri.gw.collaboration;

public class CollaborationWorkspace {

  private String id;
  private String name;
  private String accountId;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getAccountId() {
    return accountId;
  }
}
