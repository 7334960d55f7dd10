/*
 * Holds a collaboration id behind a getter; nothing in the class assigns it.
 */
package com.esri.gw.collaboration;

public class CollaborationEvent {

  private String collaborationId;

  public String getCollaborationId() {
    return collaborationId;
  }
}
