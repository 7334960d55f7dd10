package com.esri.gw.collaboration;

public class CollaborationWorkspaceParticipant {

  private String status;
  private String portalId;

  public String getStatus() {
    return status;
  }

  public String getPortalId() {
    return portalId;
  }
}
