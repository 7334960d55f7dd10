/*
 * Runnable that passes every stored argument to CollaborationManager.syncWorkspace for one
 * workspace and one participant, so the sync can run on another thread. All fields are final and
 * are set once in the constructor. Any exception is caught and written to the manager's logger at
 * debug level, so a failed sync ends the task without the exception reaching the executing thread.
 */
package com.esri.gw.collaboration;

import com.esri.gw.data.GWAccount;

import java.util.Map;

/**
 * Task for syncing a collaboration workspace with one participant.
 */
class WorkspaceSyncTask implements Runnable {
	final String collaborationId;
	final String collaborationWorkspaceId;
	final GWAccount account;
	final CollaborationSyncStatus syncStatus;
	final String selfPortalId;
	/**
	 * A raw Map, passed unchanged to syncWorkspace.
	 */
	final Map syncStatusParticipantTasks;
	final String participantId;
	final PeerClient ppc;

	final CollaborationManager collaborationManager;

	WorkspaceSyncTask(CollaborationManager collaborationManager, String collaborationId,
			String collaborationWorkspaceId, GWAccount account, CollaborationSyncStatus syncStatus, String selfPortalId,
			Map syncStatusParticipantTasks, String participantId, PeerClient ppc) {
		super();
		this.collaborationManager = collaborationManager;
		this.collaborationId = collaborationId;
		this.collaborationWorkspaceId = collaborationWorkspaceId;
		this.account = account;
		this.syncStatus = syncStatus;
		this.selfPortalId = selfPortalId;
		this.syncStatusParticipantTasks = syncStatusParticipantTasks;
		this.participantId = participantId;
		this.ppc = ppc;
	}

	/**
	 * Message fragments for the failure log. They are placed around the collaboration, workspace
	 * and participant ids in index order 1, 2, 0, 3.
	 */
	private static final String[] MESSAGE_KEYS = { decode(""), decode(""), decode(""), decode("") };
		
	@Override
	public void run() {
		try {
			collaborationManager.syncWorkspace(collaborationId,
					collaborationWorkspaceId, account, syncStatus, selfPortalId, syncStatusParticipantTasks,
					participantId, ppc);
		} catch (Exception e) {
			// The exception is appended by string concatenation, so its toString text is logged,
			// not its stack trace.
			CollaborationManager.logger.debug(MESSAGE_KEYS[1] + collaborationId + MESSAGE_KEYS[2]
					+ collaborationWorkspaceId + MESSAGE_KEYS[0] + participantId + MESSAGE_KEYS[3] + e);
		}
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 46;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 62;
				break;
			case 3:
				mask = 81;
				break;
			default:
				mask = 101;
				break;
			}
			// The mask is chosen by index % 5, so the pattern repeats every five characters.
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
}
