/*
 * Holds a status and portal id behind getters; neither is assigned here, so both start null.
 */
package com.esri.gw.collaboration;

public class CollaborationWorkspaceParticipant {

  private CollaborationWorkspaceParticipantStatusType status;
  private String portalId;

  public CollaborationWorkspaceParticipantStatusType getStatus() {
    return status;
  }

  public String getPortalId() {
    return portalId;
  }
}
