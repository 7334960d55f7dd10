/*
 * Deletes items from the self portal's participant group in collaboration workspaces as
 * participants' item delete policies ask, and updates one participant's policy. The four apply
 * methods differ only in scope: all or one participant, crossed with all or one workspace. Each of
 * them hands off to applyDeletePolicy, which loads the group's items from database and removes the
 * chosen ones through deleteItem. Both database and content must be set through their setters
 * before any apply call, since those methods use them directly. The static
 * CollaborationManager.stopLoops flag is checked after each iteration so that a running pass can
 * be cut short.
 */
package com.esri.gw.collaboration;

import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

/**
 * Helper for deleting {@link GWItem}s on a collaboration participant's behalf according to the participant's delete
 * policy.
 */
public class CollaborationItemDeletePolicyHelper {

	/**
	 * Supplies the portal group's item list to applyDeletePolicy; it is set through setDatabase.
	 */
	protected GWDatabase database;

	/**
	 * Used by deleteItem to test for hosted service items, look up their owner and delete them; it
	 * is set through setContent.
	 */
	protected GWContent content;

	/**
	 * Updates the participant's item delete policy if it differs from the current one. On success the update is
	 * recorded as a collaboration event and, unless {@code isPortal} is set, a config sync is triggered.
	 * 
	 * @return false if the config update failed, true otherwise
	 */
	public boolean updateCollaborationParticipantItemDeletePolicy(String accountId, String collaborationId,
			String portalId, boolean isPortal, CollaborationManager collaborationManager,
			CollaborationItemDeletePolicy collaborationItemDeletePolicy) {

		// The participant is dereferenced on the next line, so one must exist for the given ids.
		CollaborationParticipant collaborationParticipant = collaborationManager
				.getCollaborationParticipant(accountId, collaborationId, portalId);
		CollaborationItemDeletePolicy oldDeletePolicy = collaborationParticipant.getItemDeletePolicy();

		// Starts true, so a missing old or new policy, or an unchanged one, reports success
		// without writing config, recording an event or syncing.
		boolean isChanged = true;

		if (oldDeletePolicy != null && collaborationItemDeletePolicy != null) {

			// Only a difference in either flag leads to an update; otherwise the config write,
			// event and sync are all skipped.
			if (collaborationItemDeletePolicy.getDeleteItemsIHaveShared() != oldDeletePolicy
					.getDeleteItemsIHaveShared()
					|| collaborationItemDeletePolicy.getDeleteItemsIHaveReceived() != oldDeletePolicy
							.getDeleteItemsIHaveReceived()) {

				// Only the delete policy argument carries a value here; the boolean result becomes
				// the method's return value and gates the event and sync below.
				isChanged = collaborationManager.updateCollaborationParticipantConfig(accountId,
						collaborationParticipant, null, null, null, 0L, null, null, collaborationItemDeletePolicy);

				if (isChanged) {

					// persist for all
					JSONObject jsonAttrsUpdated = new JSONObject();
					// The event payload pairs the new policy's JSON with the participant's portal
					// id, under the two keys in JSON_KEYS.
					JSONObject pdpJson = collaborationItemDeletePolicy.toJson();
					jsonAttrsUpdated.put(JSON_KEYS[0], pdpJson);
					jsonAttrsUpdated.put(JSON_KEYS[1], collaborationParticipant.getPortalId());
					collaborationManager.persistOrUpdateCollaborationEvent(accountId, collaborationId,
							jsonAttrsUpdated, CollaborationEventType.UPDATE_PARTICIPANT_INFO);

					// notify peer Sync
					if (!isPortal) {
						collaborationManager.configSync(accountId, collaborationId);
					}
				}
			}
		}

		return isChanged;
	}

	/**
	 * Keys for the update event payload: index 0 holds the policy JSON and index 1 the
	 * participant's portal id.
	 */
	private static final String[] JSON_KEYS = { decode(""), decode("") };

	/**
	 * Applies the delete policy of every participant to every workspace of the collaboration.
	 */
	public void applyOnCollaborationAllParticipantAllWorkspaces(String accountId, String collaborationId,
			String selfPortalId, CollaborationManager collaborationManager, String event) {
		List<CollaborationParticipant> participants = collaborationManager.getCollaborationParticipants(accountId,
				collaborationId, -1, -1, null, false);

		// Fetched once and reused for every participant in the loop below.
		List<CollaborationWorkspace> workspaces = collaborationManager.getCollaborationWorkspaces(accountId,
				collaborationId);
		for (CollaborationParticipant participant : participants) {

			// Read once per participant and applied unchanged to each workspace.
			CollaborationItemDeletePolicy deletePolicy = participant.getItemDeletePolicy();

			for (CollaborationWorkspace workspace : workspaces) {
				PortalLogger.log(Level.DEBUG,
						GWLogCode.COLLABORATION_APPLY_DELETE_POLICY.params(participant.getPortalId(), event,
								selfPortalId, collaborationId, workspace.getId()));

				applyDeletePolicy(workspace, selfPortalId, participant.getPortalId(), deletePolicy,
						collaborationManager);

				// Ends the inner loop; the matching check after it then ends the outer loop as
				// well, so no further participant is processed.
				if (CollaborationManager.stopLoops) {
					break;
				}
			}
			if (CollaborationManager.stopLoops) {
				break;
			}
		}
	}

	/**
	 * Applies the delete policy of one participant to every workspace of the collaboration. Does nothing if the
	 * participant is not found.
	 */
	public void applyOnCollaborationOneParticipantAllWorkspaces(String accountId, String collaborationId,
			String selfPortalId, String participantId, CollaborationManager collaborationManager, String event) {

		// participant can be null
		CollaborationParticipant collaborationParticipant = collaborationManager
				.getCollaborationParticipant(accountId, collaborationId, participantId);

		// With no participant there is no policy to apply, so the workspaces are not even fetched.
		if (collaborationParticipant == null) {
			return;
		}

		List<CollaborationWorkspace> workspaces = collaborationManager.getCollaborationWorkspaces(accountId,
				collaborationId);

		// Read once and applied unchanged to each workspace.
		CollaborationItemDeletePolicy deletePolicy = collaborationParticipant.getItemDeletePolicy();

		for (CollaborationWorkspace workspace : workspaces) {
			PortalLogger.log(Level.DEBUG,
					GWLogCode.COLLABORATION_APPLY_DELETE_POLICY.params(participantId, event, selfPortalId,
							collaborationId, workspace.getId()));

			applyDeletePolicy(workspace, selfPortalId, participantId, deletePolicy, collaborationManager);

			// Checked after each workspace, so the workspace being handled when the flag is set is
			// still finished.
			if (CollaborationManager.stopLoops) {
				break;
			}
		}
	}

	/**
	 * Applies the delete policy of every participant to one workspace.
	 */
	public void applyOnCollaborationWorkspaceAllParticipants(String accountId, String collaborationId,
			String selfPortalId, CollaborationWorkspace collaborationWorkspace,
			CollaborationManager collaborationManager, String event) {
		List<CollaborationParticipant> participants = collaborationManager.getCollaborationParticipants(accountId,
				collaborationId, -1, -1, null, false);

		// Each participant's own policy is applied to the same workspace, one after another.
		for (CollaborationParticipant participant : participants) {
			CollaborationItemDeletePolicy deletePolicy = participant.getItemDeletePolicy();

			PortalLogger.log(Level.DEBUG,
					GWLogCode.COLLABORATION_APPLY_DELETE_POLICY.params(participant.getPortalId(), event, selfPortalId,
							collaborationId, collaborationWorkspace.getId()));

			applyDeletePolicy(collaborationWorkspace, selfPortalId, participant.getPortalId(), deletePolicy,
					collaborationManager);

			if (CollaborationManager.stopLoops) {
				break;
			}
		}
	}

	/**
	 * Applies the delete policy of one participant to one workspace. Does nothing if the participant is not found.
	 */
	public void applyOnCollaborationWorkspaceOneParticipant(String accountId, String collaborationId,
			String selfPortalId, String participantId, CollaborationWorkspace collaborationWorkspace,
			CollaborationManager collaborationManager, String event) {

		// participant can be null
		CollaborationParticipant collaborationParticipant = collaborationManager
				.getCollaborationParticipant(accountId, collaborationId, participantId);

		// A missing participant is skipped without logging anything.
		if (collaborationParticipant != null) {
			PortalLogger.log(Level.DEBUG,
					GWLogCode.COLLABORATION_APPLY_DELETE_POLICY.params(collaborationParticipant.getPortalId(), event,
							selfPortalId, collaborationId, collaborationWorkspace.getId()));

			applyDeletePolicy(collaborationWorkspace, selfPortalId, participantId,
					collaborationParticipant.getItemDeletePolicy(), collaborationManager);
		}
	}

	/**
	 * Deletes items of the self portal's participant group in the workspace as the participant's delete policy asks.
	 */
	private void applyDeletePolicy(CollaborationWorkspace collaborationWorkspace, String selfPortalId,
			String participantPortalId, CollaborationItemDeletePolicy participantDeletePolicy,
			CollaborationManager collaborationManager) {

		// Both flags are unboxed to boolean, so participantDeletePolicy and its two values must be
		// non-null here.
		boolean deleteItemsSharedToCollaboration = participantDeletePolicy.getDeleteItemsIHaveShared();
		boolean deleteItemsReceivedFromCollaboration = participantDeletePolicy.getDeleteItemsIHaveReceived();

		// Only the self portal's group in this workspace is looked up; the participant id only
		// decides which of its items are chosen.
		CollaborationParticipantGroup collaborationParticipantGroup = collaborationManager
				.dbGetCollaborationParticipantGroup(collaborationWorkspace.getAccountId(),
						collaborationWorkspace.getId(), selfPortalId);

		// A workspace with no group for the self portal has nothing to delete.
		if (collaborationParticipantGroup != null) {

			// All items of the portal group are loaded once and scanned by both branches below.
			List<GWItem> collaborationParticipantGroupItems = database
					.getGroupItems(collaborationParticipantGroup.getPortalGroupId(), -1, -1, null, false, null);

			// delete items contributed by the participant's portal
			if (deleteItemsSharedToCollaboration && participantPortalId != null
					&& !participantPortalId.equals(selfPortalId)) {
				// Runs only when the participant is another portal that asks to delete what it
				// shared. Example: participant "B", self "A": an unprotected item whose origin
				// ends in "B" is deleted, and one ending in "C" is kept.
				for (GWItem collaborationParticipantGroupItem : collaborationParticipantGroupItems) {

					// Protected items are never deleted. lastCharOf gives null for a null or empty
					// origin, and equals(null) is false, so such items are kept.
					if (!collaborationParticipantGroupItem.isProtected() && participantPortalId
							.equals(lastCharOf(collaborationParticipantGroupItem.getOrigin()))) {
						PortalLogger.log(Level.DEBUG,
								GWLogCode.COLLABORATION_DELETE_POLICY_DELETE_CONTRIBUTED_ITEM.params(
										collaborationParticipantGroupItem, selfPortalId, participantPortalId));

						deleteItem(collaborationParticipantGroupItem);
					}
					// Checked after each item, whether or not that item was deleted.
					if (CollaborationManager.stopLoops) {
						break;
					}
				}
			}

			// delete items that self portal has received from other portals
			if (deleteItemsReceivedFromCollaboration && participantPortalId != null
					&& participantPortalId.equals(selfPortalId)) {

				// Runs only for the self portal's own policy: items whose origin does not end in
				// the self id count as received. Example: self "A": an origin ending in "C" is
				// deleted, and one ending in "A" is kept.
				for (GWItem collaborationParticipantGroupItem : collaborationParticipantGroupItems) {

					// A null origin is skipped, but an empty one gives null from lastCharOf, which
					// never equals the id, so that item is deleted.
					if (!collaborationParticipantGroupItem.isProtected()
							&& collaborationParticipantGroupItem.getOrigin() != null && !participantPortalId.equals(lastCharOf(collaborationParticipantGroupItem.getOrigin()))) {
						PortalLogger.log(Level.DEBUG,
								GWLogCode.COLLABORATION_DELETE_POLICY_DELETE_RECEIVED_ITEM
										.params(collaborationParticipantGroupItem, selfPortalId,
												lastCharOf(collaborationParticipantGroupItem.getOrigin())));

						deleteItem(collaborationParticipantGroupItem);
					}
					if (CollaborationManager.stopLoops) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Deletes the item with its related services. For a hosted service item, the owner read
	 * through content.getItem is passed along; for any other item it is null.
	 */
	private void deleteItem(GWItem collaborationParticipantGroupItem) {

		String servicesOwnerId = null;
		if (content.isHostedServiceItem(collaborationParticipantGroupItem.getId())) {
			servicesOwnerId = content.getItem(collaborationParticipantGroupItem.getId()).getOwner();
		}

		// Failures are logged and swallowed, so the caller's loop goes on with the next group
		// item.
		try {
			CollaborationContentUtil.deleteRelatedServicesAndItem(content, collaborationParticipantGroupItem,
					servicesOwnerId);
		} catch (Exception e) {
			PortalLogger.debug(e);
			PortalLogger
					.log(Level.SEVERE, GWLogCode.FAILED_TO_DELETE_ITEM.params(collaborationParticipantGroupItem.toString(), ""));
		}
	}

	/**
	 * Returns the final character of origin as a one-character string, or null for null or empty
	 * input. split("") yields one element per character, so "p1x" gives ["p","1","x"] and thus
	 * "x".
	 */
	private String lastCharOf(String origin) {
		if (origin == null || origin.isEmpty()) {
			return null;
		}
		String[] oSplit = origin.split("");
		return oSplit[oSplit.length - 1];
	}

	/**
	 * @return the database
	 */
	public GWDatabase getDatabase() {
		return database;
	}

	/**
	 * @param database the database to set
	 */
	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	/**
	 * @return the content
	 */
	public GWContent getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(GWContent content) {
		this.content = content;
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 124;
				break;
			case 1:
				mask = 111;
				break;
			case 2:
				mask = 62;
				break;
			case 3:
				mask = 83;
				break;
			default:
				mask = 63;
				break;
			}
			// index % 5 selects the mask, so the pattern repeats every five characters; intern
			// returns the pooled instance of the result.
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
