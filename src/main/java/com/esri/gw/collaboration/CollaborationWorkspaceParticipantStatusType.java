/*
 * Enum with the single constant JOINED; getValue returns a field that nothing in the enum assigns.
 */
package com.esri.gw.collaboration;

public enum CollaborationWorkspaceParticipantStatusType {

  JOINED;

  private String value;

  public String getValue() {
    return value;
  }
}
