package com.esri.gw.collaboration;

import com.esri.gw.util.json.JSONObject;

/**
 * Encapsulates delete policy for {@link GWItem}s on a collaboration participant's behalf.
 */
public class CollaborationItemDeletePolicy {

	protected static final String JSON_KEY_COLLAB_ITEM_DELETE_POLICY = decode("");
	protected static final String JSON_KEY_DELETE_ITEMS_SHARED_TO_COLLABORATION = decode("");
	protected static final String JSON_KEY_DELETE_ITEMS_RECEIVED_FROM_COLLABORATION = decode("");

	/**
	 * True for deleting items that this participant has shared to the collaboration participants and hosted services
	 * created by it.
	 * 
	 * Default value is false.
	 */
	private Boolean deleteItemsIHaveShared = false;

	/**
	 * True for deleting items that this participant has received from other participants and hosted services created by
	 * other participants.
	 * 
	 * Default value is false.
	 */
	private Boolean deleteItemsIHaveReceived = false;

	private static final String[] JSON_KEYS = { decode(""), decode(""), decode(""), decode("") };

	public CollaborationItemDeletePolicy() {
		super();
	}

	public CollaborationItemDeletePolicy(Boolean deleteItemsIHaveShared, Boolean deleteItemsIHaveReceived) {
		this.deleteItemsIHaveReceived = deleteItemsIHaveReceived;
		this.deleteItemsIHaveShared = deleteItemsIHaveShared;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(JSON_KEYS[2], deleteItemsIHaveShared);
		json.put(JSON_KEYS[3], deleteItemsIHaveReceived);

		return json;
	}

	public static CollaborationItemDeletePolicy fromJsonObject(JSONObject collaborationItemDeletePolicyJson) {

		Boolean deleteItemsIHaveShared = collaborationItemDeletePolicyJson
				.optBoolean(JSON_KEYS[0]);
		Boolean deleteItemsIHaveReceived = collaborationItemDeletePolicyJson
				.getBoolean(JSON_KEYS[1]);

		CollaborationItemDeletePolicy collaborationItemDeletePolicy = new CollaborationItemDeletePolicy(
				deleteItemsIHaveShared, deleteItemsIHaveReceived);

		return collaborationItemDeletePolicy;
	}

	/**
	 * @return the deleteItemsIHaveShared
	 */
	public Boolean getDeleteItemsIHaveShared() {
		return deleteItemsIHaveShared;
	}

	/**
	 * @param deleteItemsIHaveShared the deleteItemsIHaveShared to set
	 */
	public void setDeleteItemsIHaveShared(Boolean deleteItemsIHaveShared) {
		this.deleteItemsIHaveShared = deleteItemsIHaveShared;
	}

	/**
	 * @return the deleteItemsIHaveReceived
	 */
	public Boolean getDeleteItemsIHaveReceived() {
		return deleteItemsIHaveReceived;
	}

	/**
	 * @param deleteItemsIHaveReceived the deleteItemsIHaveReceived to set
	 */
	public void setDeleteItemsIHaveReceived(Boolean deleteItemsIHaveReceived) {
		this.deleteItemsIHaveReceived = deleteItemsIHaveReceived;
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 100;
				break;
			case 2:
				mask = 87;
				break;
			case 3:
				mask = 109;
				break;
			default:
				mask = 115;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
