/*
 * Enum with one constant, the event type that
 * CollaborationManager.persistOrUpdateCollaborationEvent takes.
 */
package com.esri.gw.collaboration;

public enum CollaborationEventType {

  UPDATE_PARTICIPANT_INFO;
}
