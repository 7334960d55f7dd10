/*
 * Declares the storage operations for collaboration configuration: participant info,
 * collaborations, collaboration participants and their keys, workspaces, workspace participants,
 * participant groups, invitations, events, feature service replica records, sync status with its
 * tasks and results, and service proxy settings. Most records are addressed by a composite key
 * that starts with collabId and adds a portal or peer id and then narrower ids. Most updates
 * return boolean, and list reads take start and num for paging. Several add methods return the
 * record type they were given, while addCollaborationEvent and the replica put return void.
 */
package com.esri.gw.collaboration;

import com.esri.gw.util.http.WebAuthConfiguration;

import java.util.Date;
import java.util.List;

public interface CollaborationConfigStore {
	/**
	 * Participant info is keyed by participantId alone, with no collaboration or portal id, unlike
	 * the collaboration-scoped records further down.
	 */
	public ParticipantInfo getParticipantInfo(String participantId);
	
	/**
	 * Reads a participant's web authentication settings through a call separate from
	 * getParticipantInfo.
	 */
	public WebAuthConfiguration getParticipantInfoWebAuthConfiguration(String participantId);
	
	/**
	 * Alternate lookup by URL; updateParticipantInfoUrl changes the value this lookup matches.
	 */
	public ParticipantInfo getParticipantInfoByUrl(String url);
	
	/**
	 * Returns a ParticipantInfo rather than void, so the caller receives the record as the store
	 * hands it back.
	 */
	public ParticipantInfo addParticipantInfo(ParticipantInfo participantInfo);
	
	/**
	 * Each participant field has its own setter returning boolean, so the URL, name, description
	 * and web authentication settings can be changed one at a time and each outcome checked.
	 */
	public boolean updateParticipantInfoUrl(String participantId, String url);
	
	public boolean updateParticipantInfoName(String participantId, String name);
	
	public boolean updateParticipantInfoDescription(String participantId, String description);
	
	/**
	 * This and the next method take the same argument types; this one is named for the whole web
	 * authentication configuration, the next only for its credentials or PKI.
	 */
	public boolean updateParticipantInfoWebAuthConfiguration(String participantId, WebAuthConfiguration waConfig);
	
	public boolean updateParticipantInfoWebAuthCredentialsOrPKI(String participantId, WebAuthConfiguration waConfig);
	
	public boolean deleteParticipantInfo(String participantId);
	
	/**
	 * Lists collaborations within one portal: start and num select the window, sortBy and
	 * ascending set the order, and searchText filters; the same paging and sort arguments recur in
	 * later list methods.
	 */
	public List<Collaboration> getCollaborations(String portalId, int start, int num, String sortBy, boolean ascending, String searchText);
	
	/**
	 * Returns plain URL strings for a collaboration rather than participant objects.
	 */
	public List<String> getCollaboratingHostUrls(String collabId);
	
	/**
	 * Count counterpart to getCollaborations, but narrowed by ownerId instead of searchText, so
	 * the two need not agree for the same portal.
	 */
	public int getNumCollaborations(String portalId, String ownerId);
	
	public Collaboration getCollaboration(String collabId, String portalId);
	
	public Collaboration addCollaboration(Collaboration collaboration);
	
	/**
	 * Sets sharingId, name, description and ownerId in one call and takes only collabId, while
	 * reads and deletes of a collaboration also take portalId.
	 */
	public boolean updateCollaborationConfig(String collabId, String sharingId, String name, String description, String ownerId);
	
	public boolean deleteCollaboration(String collabId, String portalId);
	
	/**
	 * Portal-scoped listing; getAllCollaborationParticipants on the next method drops portalId and
	 * lists across the whole collaboration.
	 */
	public List<CollaborationParticipant> getCollaborationParticipants(String collabId, String portalId, int start, int num, String sortBy, boolean ascending);
	
	public List<CollaborationParticipant> getAllCollaborationParticipants(String collabId, int start, int num, String sortBy, boolean ascending);
	
	/**
	 * Counts from the participant side, by participant and peer portal, whereas
	 * getNumCollaborationParticipants counts from the collaboration side.
	 */
	public int getNumCollaborationsForParticipant(String participantId, String peerPortalId);
	
	public List<String> getCollaborationIdsForParticipant(String participantId);
	
	public int getNumCollaborationParticipants(String collabId, String portalId);
	
	public CollaborationParticipant getCollaborationParticipant(String collabId, String portalId, String participantId);
	
	/**
	 * Gets the private key for a given participant in the given collaboration. This must only be used by the service that can handle encryption requests. It must not be exposed over the internet or exposed to the client.
	 * 
	 * @param collabId
	 * @param portalId
	 * @param participantId
	 * @return
	 */
	public String getCollaborationParticipantPrivateKey(String collabId, String portalId, String participantId);
	
	/**
	 * Takes, besides the participant record, the id of the partner that invited it.
	 */
	public CollaborationParticipant addCollaborationParticipant(CollaborationParticipant collaborationParticipant, String invitingPartnerId);
	
	public boolean updateCollaborationParticipantConfig(String collabId, String portalId, String participantId, String cfg);
	
	public boolean updateCollaborationParticipantStatus(String collabId, String portalId, String participantId, CollaborationParticipantStatusType participantStatus);
	
	/**
	 * Stores a participant's public key; the private key is read through
	 * getCollaborationParticipantPrivateKey.
	 */
	public boolean updateCollaborationParticipantPublicKey(String collabId, String participantPortalId, String participantId, String publicKey);
	
	public boolean deleteCollaborationParticipant(String collabId, String portalId, String participantId);
	
	/**
	 * Workspaces are keyed by collabId, portalId and workspaceId, and this listing pages and sorts
	 * within one collaboration and portal.
	 */
	public List<CollaborationWorkspace> getCollaborationWorkspaces(String collabId, String portalId,  int start, int num, String sortBy, boolean ascending);
	
	public int getNumCollaborationWorkspaces(String collabId, String portalId);
	
	public CollaborationWorkspace getCollaborationWorkspace(String collabId, String portalId, String workspaceId);
	
	public CollaborationWorkspace addCollaborationWorkspace(CollaborationWorkspace collaborationWorkspace);
	
	/**
	 * Replaces owner, cfg and logoUrl together; the last successful sync time has its own setter
	 * below.
	 */
	public boolean updateCollaborationWorkspaceConfig(String collabId, String portalId, String workspaceId, String owner, String cfg, String logoUrl);
	
	/**
	 * Updates the last successful sync time for a workspace.
	 * 
	 * @param collabId
	 * @param portalId
	 * @param workspaceId
	 * @param lastSync
	 * @return
	 */
	public boolean updateCollaborationWorkspaceLastSyncSuccess(String collabId, String portalId, String workspaceId, Date lastSync);
	
	public boolean deleteCollaborationWorkspace(String collabId, String portalId, String workspaceId);
	
	/**
	 * Removes every workspace for one collabId and portalId in one call instead of deleting each
	 * workspaceId.
	 */
	public boolean deleteAllCollaborationWorkspaceForCollabId(String collabId, String portalId);
	
	/**
	 * Gets a single participant for a given collaboration workspace
	 * 
	 * @param collabId
	 * @param peerId
	 * @param workspaceId
	 * @param participantId
	 * @return
	 */
	public CollaborationWorkspaceParticipant getCollaborationWorkspaceParticipant(String collabId, String peerId, String workspaceId, String participantId);
	
	/**
	 * Gets all participants for a collaboration workspace.
	 * 
	 * @param collabId
	 * @param peerId
	 * @param workspaceId
	 * @return
	 */
	public List<CollaborationWorkspaceParticipant> getAllParticipantsForCollaborationWorkspace(String collabId, String peerId, String workspaceId);
	
	/**
	 * Gets all the participations for the given peer portal.
	 * 
	 * @param collabId
	 * @param invitingPeerId
	 * @param peerId
	 * @return
	 */
	public List<CollaborationWorkspaceParticipant> getAllParticipationsForPortalId(String collabId, String invitingPeerId, String peerId);
	
	/**
	 * Workspace participants use the four-part key collabId, peerId, workspaceId and
	 * participantId, which the update and delete methods that follow repeat.
	 */
	public CollaborationWorkspaceParticipant addCollaborationWorkspaceParticipant(CollaborationWorkspaceParticipant collaborationWorkspaceParticipant);
	
	public boolean updateCollaborationWorkspaceParticipantStatus(String collabId, String peerId, String workspaceId, String participantId, CollaborationWorkspaceParticipantStatusType status);
	
	public boolean updateCollaborationWorkspaceParticipantConfig(String collabId, String peerId, String workspaceId, String participantId, String cfg);
	
	/**
	 * Access mode is set through the CollaborationAccessModeType enum, apart from status and cfg.
	 */
	public boolean updateCollaborationWorkspaceParticipantAccessMode(String collabId, String peerId, String workspaceId, String participantId, CollaborationAccessModeType accessMode);
	
	public boolean deleteCollaborationWorkspaceParticipant(String collabId, String peerId, String workspaceId, String participantId);
	
	public boolean deleteAllParticipantsForCollaborationWorkspace(String collabId, String peerId, String workspaceId);
	
	/**
	 * Groups are keyed by collabId, peerId and groupId; the three list methods that follow widen
	 * the scope to a collaboration, a participant portal, or a workspace.
	 */
	public CollaborationParticipantGroup getCollaborationParticipantGroup(String collabId, String peerId, String groupId);

	public List<CollaborationParticipantGroup> getAllCollaborationParticipantGroupsForCollab(String collabId, String peerId);
	
	public List<CollaborationParticipantGroup> getAllCollaborationParticipantGroupsForPortal(String collabId, String participantPortalId);
	
	public List<CollaborationParticipantGroup> getAllCollaborationParticipantGroupsForCollaborationWorkspace(String collabId, String peerId, String workspaceId);
	
	public CollaborationParticipantGroup addCollaborationParticipantGroup(CollaborationParticipantGroup participantGroup);
	
	public boolean updateCollaborationParticipantGroupLink(String collabId, String peerId, String groupId, String participantGroupId);
	
	public boolean updateCollaborationParticipantGroupConfig(String collabId, String peerId, String groupId, String cfg);
	
	public boolean deleteCollaborationParticipantGroup(String collabId, String peerId, String groupId);
	
	public boolean deleteAllCollaborationParticipantGroupsForCollab(String collabId, String peerId);
	
	/**
	 * Reverse lookup from a participant portal group id within a collaboration, with no peerId in
	 * the key.
	 */
	public CollaborationParticipantGroup getCollaborationParticipantGroupForAccountAndPortalGroup(String collabId, String participantPortalGroupId);
	
	/**
	 * Invitation listing narrowed by collabId, portalId and peerId, with the usual paging and sort
	 * arguments.
	 */
	public List<CollaborationInvitationInfo> getCollaborationInvitations(String collabId, String portalId, String peerId, int start, int num, String sortBy, boolean ascending);
	
	public int getNumCollaborationInvitations(String collabId, String portalId, String peerId);
	
	/**
	 * Invitations can be found by guest id, by invitation id, or by guest URL; the id form is the
	 * only one of the three without peerId.
	 */
	public CollaborationInvitationInfo getCollaborationInvitationByGuestId(String collabId, String peerId, String guestId);
	
	public CollaborationInvitationInfo getCollaborationInvitationById(String collabId, String inviationId);
	
	public CollaborationInvitationInfo getCollaborationInvitationByGuestUrl(String collabId, String peerId, String guestUrl);
	
	public CollaborationInvitationInfo addCollaborationInvitation(CollaborationInvitationInfo collabInvitationInfo);
	
	/**
	 * Invitation status is a plain String here, unlike the enum types used for participant and
	 * workspace status.
	 */
	public boolean updateCollaborationInvitationStatus(String collabId, String inviationId, String status);
	
	/**
	 * Sets the invitation string, status, guest name and expiration date together in one call.
	 */
	public boolean updateCollaborationInvitationStringAndStatus(String collabId, String inviationId, String invitationString, String status, String guestName, Date expiration);
	
	public boolean updateCollaborationInvitationGuestId(String collabId, String inviationId, String guestId);
	
	public boolean deleteCollaborationInvitationById(String collabId, String inviationId);
	
	/**
	 * Gets the ID of the invitation
	 * 
	 * @param collabId
	 * @param portalId
	 * @param inviationId
	 * @return
	 */
	public String getCollaborationInvitationId(String collabId, String portalId, String inviationId);
	
	/**
	 * Gets the status of the invitation
	 * 
	 * @param collabId
	 * @param portalId
	 * @param inviationId
	 * @return
	 */
	public String getCollaborationInvitationStatus(String collabId, String portalId, String inviationId);
	
	/**
	 * Gets the expiration date of the invitation
	 * 
	 * @param collabId
	 * @param portalId
	 * @param inviationId
	 * @return
	 */
	public Date getCollaborationInvitationExpiration(String collabId, String portalId, String inviationId);
	
	/**
	 * Deletes by collabId, portalId and invitation id, alongside
	 * deleteCollaborationInvitationById, which takes no portalId.
	 */
	public boolean deleteCollaborationInvitation(String collabId, String portalId, String inviationId);
	
	public boolean deleteCollaborationInvitationByGuestUrl(String collabId, String portalId, String guestUrl);
	
	
	/**
	 * Events can be read by eventId alone or, in the overload below, by collabId, peerId and
	 * workspaceId.
	 */
	public CollaborationEvent getCollaborationEvent(String eventId);
	
	public CollaborationEvent getCollaborationEvent(String collabId, String peerId, String workspaceId);
	
	/**
	 * Filters a collaboration's events for a peer by an eventType string.
	 */
	public List<CollaborationEvent> getCollaborationEvents(String collabId, String peerId, String eventType);
	
	/**
	 * Returns void, unlike most add methods here, so the caller keeps its own reference to the
	 * event.
	 */
	public void addCollaborationEvent(CollaborationEvent collaborationEvent);
	
	public boolean updateCollaborationEvent(CollaborationEvent collaborationEvent);
	
	public boolean deleteCollaborationEvent(String eventId);
	
	public boolean deleteAllCollaborationEvents(String collabId, String peerId);

	public List<CollaborationEvent> getAllCollaborationEvents(String collabId, String peerId);

	/**
	 * The cutoff is a long, as is the one for purgeOldCollaborationEvents, rather than the Date
	 * used elsewhere in this interface.
	 */
	public List<CollaborationEvent> getAllCollaborationEventsAfterDatetime(String collabId, String peerId, long datetime);
	public void purgeOldCollaborationEvents(String collabId, long datetime);
	
	/**
	 * Replica records are keyed by collabId, peerId, workspaceId, participantId and itemId; put
	 * and update take the item through the FeatureServiceReplicaInfo argument instead of an
	 * itemId.
	 */
	public FeatureServiceReplicaInfo getFeatureServiceReplicaInfo(String collabId, String peerId, String workspaceId, String participantId, String itemId);
	
	public void putFeatureServiceReplicaInfo(String collabId, String peerId, String workspaceId, String participantId,
			FeatureServiceReplicaInfo fsrInfo);
	
	public void deleteFeatureServiceReplicaInfo(String collabId, String peerId, String workspaceId, String participantId,
			String itemId);
	
	public void updateFeatureServiceReplicaInfo(String collabId, String peerId, String workspaceId, String participantId,
			FeatureServiceReplicaInfo fsrInfo);

	/**
	 * This cleanup query pages with start and num and takes a time window with a unit string and a
	 * success flag; the two overloads below take a window in seconds, per collaboration or across
	 * all.
	 */
	public List<FeatureServiceReplicaInfo> getCandidateReplicasForCleanupByCollaboration(String collabId, int start, int num, int timeWindow, String unitTime, boolean success);
	public List<FeatureServiceReplicaInfo> getCandidateReplicasForCleanupByCollaboration(String collabId, int timeWindowInSeconds);
	public List<FeatureServiceReplicaInfo> getCandidateReplicasForCleanup(int timeWindowInSeconds);
	/**
	 * Item-wide queries keyed by itemId alone, not limited to one collaboration.
	 */
	public List<FeatureServiceReplicaInfo> getAllFeatureServiceReplicaInfosForItem(String itemId);
	public void deleteAllFeatureServiceReplicaInfosForItem(String itemId);

	/**
	 * Arguments run workspaceId then peerId, the reverse of the order used by the other replica
	 * methods.
	 */
	public List<FeatureServiceReplicaInfo> getAllFeatureServiceReplicaInfosForPeer(String workspaceId, String peerId);
	public List<FeatureServiceReplicaInfo> getAllFeatureServiceReplicaInfosForItemInWorkspace(String collabId, String peerId, String participantId, String itemId);

	/**
	 * Creates a sync record from its parts and returns it; the later update overload and
	 * getCollaborationSyncStatusById address the record by a syncId.
	 */
	public CollaborationSyncStatus addCollaborationSyncStatus(String collabId, String peerId, String workspaceId, String participantId,
			CollaborationSyncExecType execType, CollaborationSyncStatusType status, Date startDate, Date endDate,
			String message);

	/**
	 * The first argument is named collabId here, versus syncId in the four-argument overload that
	 * also sets an end time.
	 */
	public boolean updateCollaborationSyncStatus(String collabId, CollaborationSyncStatusType status, String message);
	
	public boolean updateCollaborationSyncStatus(String syncId, CollaborationSyncStatusType status, String message, Date endTime);

	public List<CollaborationSyncStatus> getCollaborationSyncStatus(String peerId, String collabId, String agentId, int start, int num);

	/**
	 * Same paging as getCollaborationLevelSyncStatus below, but narrowed to the listed
	 * participantIds.
	 */
	public List<CollaborationSyncStatus> getCollaborationLevelSyncStatusForCollaborationParticipants(
			String collabId, String peerId, List<String> participantIds, int start, int num);
	public List<CollaborationSyncStatus> getCollaborationLevelSyncStatus(String collabId, String peerId, int start, int num);
	/**
	 * Returns a single record for a workspace and execution type rather than a list.
	 */
	public CollaborationSyncStatus getLastCollaborationSyncStatusByType(String collabId, String peerId, String workspaceId, CollaborationSyncExecType execType);
	
	public CollaborationSyncStatus getCollaborationSyncStatusById(String syncId);

	/**
	 * Three purge forms: by age given as a long time, by syncId, and by count, where numToRetain
	 * names how many records to keep for a workspace.
	 */
	public void purgeOldCollaborationSyncStatus(long time);
	public void purgeCollaborationSyncStatusById(String syncId);
	public void purgeOldCollaborationSyncStatus(String collabId, String peerId, String workspaceId, int numToRetain);
	
	public List<CollaborationSyncStatus> getCollaborationSyncStatusForWorkspaceParticipants(String collabId, String peerId, String workspaceId, List<String> participantIds);
	
	/**
	 * Sync tasks hang off a collaboration, peer and workspace with a
	 * CollaborationSyncStatusTaskName; later updates and reads address a task by its statusId.
	 */
	public CollaborationSyncStatusTask addCollaborationSyncStatusTask(String collabId, String peerId, String workspaceId,
			CollaborationSyncStatusTaskName taskName, CollaborationSyncStatusType status, Date startTime, Date endTime,
			String message);
	public boolean updateCollaborationSyncStatusTask(String statusId, CollaborationSyncStatusType status, String message);
	/**
	 * Tasks can be listed by participant, by participant and syncId, or by syncId, each paged with
	 * start and num.
	 */
	public List<CollaborationSyncStatusTask> getCollaborationSyncStatusTaskByParticipantId(String participantId, int start, int num);
	public List<CollaborationSyncStatusTask> getCollaborationSyncStatusTaskByParticipantIdAndSyncId(String participantId, String syncId, int start, int num);
	public List<CollaborationSyncStatusTask> getCollaborationSyncStatusTaskBySyncId(String syncId, int start, int num);
	public CollaborationSyncStatusTask getCollaborationSyncStatusTaskById(String statusId);
	public void purgeOldCollaborationSyncStatusTask(long time);

	/**
	 * Results attach to a task by taskId and are read back in pages; purging, as with tasks, goes
	 * by a long time cutoff.
	 */
	public CollaborationSyncStatusTaskResults addCollaborationSyncStatusResult(String taskId, CollaborationSyncStatusTaskResults results);
	public List<CollaborationSyncStatusTaskResults> getCollaborationSyncStatusTaskResults(String taskId, int start, int num);
	public void purgeOldCollaborationSyncStatusTaskResults(long time);
	
	/**
	 * Proxy settings use the same four-part key as workspace participants, with a matching getter
	 * on the next method.
	 */
	public boolean updateCollaborationServiceProxyConfig(String collabId, String peerId, String workspaceId, String participantId, CollaborationServiceProxyConfiguration sPConfig);	
	public CollaborationServiceProxyConfiguration getCollaborationServiceProxyConfig(String collabId, String peerId, String workspaceId, String participantId);
}
