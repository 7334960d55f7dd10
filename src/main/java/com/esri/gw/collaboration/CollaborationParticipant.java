package com.esri.gw.collaboration;

public class CollaborationParticipant {

  private String config;
  private CollaborationItemDeletePolicy itemDeletePolicy;
  private String portalId;

  public String getConfig() {
    return config;
  }

  public CollaborationItemDeletePolicy getItemDeletePolicy() {
    return itemDeletePolicy;
  }

  public String getPortalId() {
    return portalId;
  }
}
