package com.esri.gw.collaboration;

public enum CollaborationWorkspaceParticipantStatusType {

  JOINED;
}
