/*
 * Reads, increments and overwrites per-item view counts kept in a DynamoDB table, with every table
 * call made through the injected DynamoClient against the table name fixed at construction. All
 * attribute and log strings come from a static table decoded once when the class loads, and the
 * request builders and read methods pick entries from it by index. Read failures are logged and
 * reported as zero views, while the increment and set paths let client exceptions reach the
 * caller.
 */
package com.esri.gw.db;

import com.esri.gw.db.dynamo.DynamoClient;
import com.esri.gw.db.dynamo.DynamoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is for AWS DynamoDB
 *
 */
public class ItemViewProvider implements GWItemViewProvider {
	/**
	 * Decoded once at class initialisation; every lookup below indexes into it by position, so
	 * reordering entries changes which attribute each call uses.
	 */
	private static final String[] strings = decode(new String[] {
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "" });

	private final DynamoClient client;
	private final String tableName;
	private final String itemIdName = strings[2];
	private final String countName = strings[3];
	

	
	private static final Log log = LogFactory.getLog(ItemViewProvider.class);
	
	/**
	 * Both arguments are checked with requireNonNull, so a missing client or table name fails here
	 * rather than on the first request.
	 */
	public ItemViewProvider(DynamoClient aClient,String aTableName) {
	    	this.client = Objects.requireNonNull(aClient);
	    	this.tableName = Objects.requireNonNull(aTableName);
	}
	
	// Reverses the XOR scrambling applied to the string table
	private static String[] decode(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// A null entry is treated as having no characters, so decoding never throws on it.
			char[] chars = (encoded[i] == null ? "" : encoded[i]).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// The key depends only on the character's position, so the same input character
				// decodes differently at positions 0 and 2 (XOR with 125 and then with 127).
				chars[j] = (char) (chars[j] ^ keyFor(j));
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
	
	private static int keyFor(int index) {
		// The index is never negative here, so the remainder is 0 to 4 and the key repeats every
		// five characters; for index 9, 9 % 5 = 4 falls to the default and returns 1.
		switch (index % 5) {
			case 0:
				return 125;
			case 1:
				return 64;
			case 2:
				return 127;
			case 3:
				return 66;
			default:
				return 1;
		}
	}

	
	@Override
	public int getViewCount(String itemId) {
		int nbViews = 0;
		try {
			String attributeValue = client.getItemField(tableName,strings[6],itemId,strings[5]);
			// A null value means no stored count, so the method returns 0 and logs the id at info
			// level.
			if (attributeValue != null){
				// A non-numeric stored value makes parseInt throw, which the catch below turns
				// into a logged error and a result of 0.
				nbViews = Integer.parseInt(attributeValue);
			}else {
				log.info(strings[4] + itemId);
			}
		} 
		catch(Exception e) {
			// Any failure, including one from the client, leaves nbViews at 0, so callers cannot
			// tell a failed read from an item with no views.
			log.error(strings[7] + itemId,e);
		}		
		return nbViews;
	}

	@Override
	public void increment(String itemId, int addNbViews) {
		DynamoItem updateItem = createIncrementRequest(itemId, addNbViews);
		// Nothing is caught here, so client exceptions propagate to the caller.
		client.incrementItem(updateItem);
	}

	@Override
	public void increment(Map<String, Integer> itemViewAddMap) {
		log.info(String.format(strings[1], itemViewAddMap.size()));
		List<DynamoItem> updateItems = new ArrayList<>();
		for(Map.Entry<String, Integer> ite : itemViewAddMap.entrySet()) {
			// Each value is unboxed to int for createIncrementRequest, so a null count in the map
			// throws NullPointerException before any request is sent.
			updateItems.add(createIncrementRequest(ite.getKey(),ite.getValue()));
		}
		client.incrementItems(updateItems);
	}
	
	public DynamoItem createIncrementRequest(String itemId, int addNbViews) {
		DynamoItem updateItem = new DynamoItem();
		updateItem.setTableName(tableName);
		updateItem.addKey(strings[15],itemId);
		// The delta is sent as its decimal text, so 5 becomes "5" and -3 becomes "-3".
		updateItem.addAttributeN(strings[14], "" + addNbViews);
		return updateItem;	
	}

	@Override
	public Map<String, Integer> getViewCounts(Collection<String> itemIds) {
		// Only need to get for certain attributes
		List<String> attributesToGet = Arrays.asList (strings[9], strings[10]);
		
		// Add a key item per itemId
		List<DynamoItem> ids = new ArrayList<>();
		for(String id : itemIds) {
			ids.add(createKeyItem(id));
		}
		List<DynamoItem> stateItems;
		try {
			// Duplicate ids in the input produce duplicate key items in this batch.
			stateItems = client.getBatchedItems(ids,attributesToGet);
		} catch (Exception e) {
			log.error(strings[8] + e.getMessage());
			Map<String, Integer> returnItems = new HashMap<>();
			Integer zero = 0;
			// Since we had a failure, report zero views for every id
			for(String id : itemIds) {
				returnItems.put(id, zero);
			}
			return returnItems;
		}
		// Now map back to the original ids given
		Map<String, Integer> returnItems = new HashMap<>();
		for(DynamoItem dItem : stateItems) {
			int nbViews = 0;
			if (dItem.getAttribute(strings[11]) != null) {
				// A stored value that is not a number throws NumberFormatException here, which
				// this method does not catch.
				nbViews = Integer.valueOf(dItem.getAttribute(strings[12]));
			}
			// Entries are keyed by the id read back from each returned item, and a repeated id
			// keeps the last count seen.
			returnItems.put(dItem.getAttribute(strings[13]), nbViews);
		}
		return returnItems;
	}
	
	// Look up key
	private DynamoItem createKeyItem(String anId) {
		DynamoItem dItem = new DynamoItem();
		dItem.setTableName(tableName);
		// Unlike the increment and count builders, the id is added with addAttribute rather than
		// addKey.
		dItem.addAttribute(strings[0], anId);
		return dItem;
	}
	
	

	/**
	 * Sets the view counts for the given items. 
	 * <br/>
	 * <b>itemViewMap</b> must be a map containing the newest view counts for items to be updated.
	 * <br/>
	 */
	@Override
	public void setViewCounts(Map<String, Integer> itemViewMap) {
		// A null or empty map returns without calling the client.
		if ((itemViewMap != null) && (itemViewMap.size() != 0)) {
			List<DynamoItem> items = new ArrayList<>();
			for (Map.Entry<String,Integer> entry : itemViewMap.entrySet()) {
				// A null count makes toString throw NullPointerException in createCountItem before
				// anything is written.
				items.add(createCountItem(entry.getKey(),entry.getValue()));
			}
			client.putItems(items);
		}		
	}
	
	private DynamoItem createCountItem(String anId, Integer aValue) {
		DynamoItem dItem = new DynamoItem();
		dItem.setTableName(tableName);
		dItem.addKey( strings[16], anId);
		dItem.addAttributeN(strings[17], aValue.toString());
		return dItem;
	}

	
}
