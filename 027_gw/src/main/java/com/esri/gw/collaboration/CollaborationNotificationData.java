/*
 * Holds the data for one collaboration notification: the account, the triggering event and display
 * text for the user, collaboration, participant, portal and host. The constructor sets every text
 * field to an empty string and notifyPeer to false, so the text getters return non-null values
 * until a setter overwrites them. Overloaded setters fill username, hostName and hostEmail from a
 * collaboration's or participant's config JSON, using the keys in CONFIG_KEYS.
 */
package com.esri.gw.collaboration;

public class CollaborationNotificationData {
	private String accountId;
	/**
	 * Copied from the event at construction, but getCollaborationId reads the event instead.
	 * Replacing the event therefore changes the returned id while this field keeps its first
	 * value.
	 */
	private String collaborationId;
	private CollaborationEvent collaborationEvent;
	private String username;
	private String collaborationName;
	private String participantName;
	private String portalId;
	private String hostName;
	private String hostEmail;
	private boolean notifyPeer;

	public CollaborationNotificationData(String accountId, CollaborationEvent collaborationEvent) {
		super();
		this.accountId = accountId;
		this.collaborationEvent = collaborationEvent;
		this.notifyPeer = false;
		// collaborationEvent must be non-null, since it is dereferenced here.
		this.collaborationId = collaborationEvent.getCollaborationId();
		this.username = "";
		this.collaborationName = "";
		this.participantName = "";
		this.portalId = "";
		this.hostName = "";
		this.hostEmail = "";
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public CollaborationEvent getCollaborationEvent() {
		return collaborationEvent;
	}

	public void setCollaborationEvent(CollaborationEvent collaborationEvent) {
		this.collaborationEvent = collaborationEvent;
	}

	public String getCollaborationId() {
		return collaborationEvent.getCollaborationId();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsername(Collaboration collaboration) {
		// The collaboration's config must hold a value under CONFIG_KEYS[0]; getString is asked
		// for it directly.
		this.username = collaboration.getConfig().getString(CONFIG_KEYS[0]);
	}

	public String getCollaborationName() {
		return collaborationName;
	}

	public void setCollaborationName(String collaborationName) {
		this.collaborationName = collaborationName;
	}

	public String getParticipantName() {
		return participantName;
	}

	public void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHostName(CollaborationParticipant hostCollaborationParticipant) {
		// Joins the two config values with one space, e.g. "A" and "B" give "A B".
		this.hostName = hostCollaborationParticipant.getConfig().getString(CONFIG_KEYS[2]) + " " + hostCollaborationParticipant.getConfig().getString(CONFIG_KEYS[3]);
	}

	public String getHostEmail() {
		return hostEmail;
	}

	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}

	public void setHostEmail(CollaborationParticipant hostCollaborationParticipant) {
		this.hostEmail = hostCollaborationParticipant.getConfig().getString(CONFIG_KEYS[1]);
	}

	public boolean getNotifyPeer() {
		return notifyPeer;
	}

	public void setNotifyPeer(boolean notifyPeer) {
		this.notifyPeer = notifyPeer;
	}
	/**
	 * Config keys: index 0 gives the username, 1 the host email, and 2 and 3 the two parts of the
	 * host name.
	 */
	private static final String[] CONFIG_KEYS = { decode(""), decode(""), decode(""), decode("") };

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 57;
				break;
			case 1:
				mask = 1;
				break;
			case 2:
				mask = 59;
				break;
			case 3:
				mask = 64;
				break;
			default:
				mask = 97;
				break;
			}
			// The mask is chosen by index % 5, so the pattern repeats every five characters.
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
}
