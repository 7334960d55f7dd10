/*
 * Exposes a portal group id through a getter; the class never assigns it.
 */
package com.esri.gw.collaboration;

public class CollaborationParticipantGroup {

  private String portalGroupId;

  public String getPortalGroupId() {
    return portalGroupId;
  }
}
