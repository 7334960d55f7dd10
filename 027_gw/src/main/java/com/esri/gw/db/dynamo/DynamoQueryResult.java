/*
 * Holds one page of DynamoItem results and the key stored with it; toString joins two labels,
 * which coded recovers once into messages when the class loads, with the items and that key.
 */
package com.esri.gw.db.dynamo;

import java.util.ArrayList;
import java.util.List;

public class DynamoQueryResult {
	private List<DynamoItem> items = new ArrayList<DynamoItem>();
	/**
	 * Stays null until the setter is called, and the setter also accepts null.
	 */
	private DynamoItem lastEvaluatedKey;
	public List<DynamoItem> getItems() {
		return items;
	}
	public void setItems(List<DynamoItem> items) {
		// Stores the given list itself, so later changes to that list show through getItems.
		this.items = items;
	}
	public DynamoItem getLastEvaluatedKey() {
		return lastEvaluatedKey;
	}
	public void setLastEvaluatedKey(DynamoItem lastEvaluatedKey) {
		this.lastEvaluatedKey = lastEvaluatedKey;
	}
	@Override
	public String toString() {
		return messages[0] + items + messages[1] + lastEvaluatedKey + ""; //$NON-NLS-1$
	}
	// Unmasks a stored string with a repeating five-value XOR key
	private static String coded(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The key repeats every five characters, so index 5 reuses the mask of index 0.
			switch (i % 5) {
			case 0:
				mask = 78;
				break;
			case 1:
				mask = 57;
				break;
			case 2:
				mask = 113;
				break;
			case 3:
				mask = 40;
				break;
			default:
				mask = 49;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	/**
	 * toString puts index 0 before the items and index 1 before the key.
	 */
	private static final String[] messages = new String[] {
		coded("PE1KPXo0eDQPCQ=="), //$NON-NLS-1$
		coded("Xz5yKzEc"), //$NON-NLS-1$
	};
}
