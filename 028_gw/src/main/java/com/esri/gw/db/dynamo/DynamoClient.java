package com.esri.gw.db.dynamo;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AmazonDynamoDBException;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemResult;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputExceededException;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;
import com.esri.gw.GWException;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.circuitbreaker.GWAWSCircuitBreaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.EventCountCircuitBreaker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamoClient {
	
	private static final Log log = LogFactory.getLog(DynamoClient.class);

	private AmazonDynamoDBClient client = null;
	private static final int maxConnections = 250;
	private static final int maxErrorRetries = 5;
	private static final int socketTimeout = 1000;
	private static final int connectionTimeout = 5000;

	private static int nodeState = 102;
	
	private ExecutorService executor;

	protected EventCountCircuitBreaker circuitBreaker;
	
	private static int minBackoff = 100;
	private static int maxBackoff = 400;
	private static int backoffRange = maxBackoff - minBackoff + 1;

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Loads the encoded string table in two blocks of length-prefixed chunks.
	static {
		String[] strings = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0018';
		int offset = -1;
		int key = 111;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(Math.min(offset, data.length()), Math.min(offset + chunkLength, data.length())).toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int mask;
				switch (pos % 7) {
					case 0: mask = 119; break;
					case 1: mask = 94; break;
					case 2: mask = 114; break;
					case 3: mask = 126; break;
					case 4: mask = 90; break;
					case 5: mask = 10; break;
					default: mask = 64; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			offset = -1;
			key = 92;
			lastBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[10];
	}
	
	public DynamoClient(AWSCredentialsProvider awsCredentialsProvider, int numBatchRequestThreads) {
		int state = getNodeState();
		ClientConfiguration clientConfig = new ClientConfiguration();
		clientConfig.setRetryPolicy(ClientConfiguration.DEFAULT_RETRY_POLICY);
		clientConfig.setMaxConnections(maxConnections);
		clientConfig.setMaxErrorRetry(maxErrorRetries);
		clientConfig.setSocketTimeout(socketTimeout);
		clientConfig.setConnectionTimeout(connectionTimeout);
		
		try {
			client = new AmazonDynamoDBClient(awsCredentialsProvider, clientConfig);
		} catch (Exception e) {
			throw new GWException(decodeString(-13361, 16518), e);
		}

		executor = Executors.newFixedThreadPool(numBatchRequestThreads);
		if(state == 0) Node.setNodes(new Node[5]);
	}

	/**
	 * GetItem got an S attribute value for a given item/key.
	 */
	public String getItemField(String table, String keyName, String keyValue, String attributeName) {
		AttributeValue attrVal = new AttributeValue(keyValue);
		Map<String,AttributeValue> key = new HashMap<String,AttributeValue>();
		key.put(keyName, attrVal);
		
		GetItemResult ret = GWAWSCircuitBreaker.execute(() -> client.getItem(table, key), circuitBreaker);
		if(ret != null) {
			Map<String,AttributeValue> item = ret.getItem();
			if(item != null) {
				AttributeValue retAttrVal = item.get(attributeName);
				if(retAttrVal != null) {
					return retAttrVal.getS();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * GetItem returned a row in the form of a DynamoItem.
	 */
	public DynamoItem getItem(DynamoItem item, List<String> attrsToGet) {
		GetItemRequest getItemRequest = new GetItemRequest()
		.withTableName(item.getTableName())
		.withKey(toAttributeMap(item))
		.withAttributesToGet(attrsToGet);

		GetItemResult getItemResult = GWAWSCircuitBreaker.execute(() -> client.getItem(getItemRequest), circuitBreaker);
		return toDynamoItem(getItemResult.getItem()); 
	}

	/**
	 * BatchGetItem returned rows in the form of DynamoItem objects.
	 */
	public List<DynamoItem> getItems(List<DynamoItem> items, List<String> attrsToGet) {
		return toDynamoItems(getItemsAsMap(items, attrsToGet));
	}
	
	/**
	 * BatchGetItem returned rows in the form of HashMaps
	 */
	public List<Map<String, AttributeValue>> getItemsAsMap(List<DynamoItem> items, List<String> attrsToGet) {
		if(GWUtil.isEmptyCollection(items)) return Collections.emptyList();
		
		// build the BatchGetItemRequest using a KeysAndAttributes object
		BatchGetItemRequest batchGetItemRequest = new BatchGetItemRequest();
		KeysAndAttributes keysAndAttributes = new KeysAndAttributes()
		.withKeys(toAttributeMaps(items))
		.withAttributesToGet(attrsToGet);
		String tableName = items.get(0).getTableName();
		batchGetItemRequest.addRequestItemsEntry(tableName, keysAndAttributes);
		
		BatchGetItemResult batchGetItemResult = null;
		boolean queued = true;
		int attempts = 0;
		Random random = new Random();
		
		// try the BatchGetItem request up to 5 times while ProvisionedThroughputExceededException is thrown
		while(queued && attempts < maxErrorRetries) {
			try {
				batchGetItemResult = GWAWSCircuitBreaker.execute(() -> client.batchGetItem(batchGetItemRequest), circuitBreaker);
				queued = false;
			} catch(ProvisionedThroughputExceededException e) {
				log.error(decodeString(-13368, -9502) + attempts + decodeString(-13364, -24388));
				if(attempts == maxErrorRetries - 1) throw e;
				
				try {
					Thread.sleep(random.nextInt(backoffRange) + minBackoff);
				} catch (InterruptedException e1) { }
			}
			attempts++;
		}

		// extract the List of rows out of the BatchGetItemResult HashMap<String, List<Map<String, AttributeValue>>>
		if(batchGetItemResult == null || GWUtil.isEmptyMap(batchGetItemResult.getResponses())) return Collections.emptyList();
		return batchGetItemResult.getResponses().get(tableName);
	}

	/**
	 * Returned a List of DynamoItem objects, requesting the full list of keys in sublists of 100 keys.
	 */
	public List<DynamoItem> getBatchedItems(List<DynamoItem> allItems, List<String> attrsToGet) {
		int statusCode = getStatusCode();
		if(allItems.size() <= 100) return getItems(allItems, attrsToGet);

		int count = 0;
		List<DynamoItem> items = new ArrayList<DynamoItem>();
		List<DynamoItem> ret = new ArrayList<DynamoItem>();

		for(Iterator<DynamoItem> iter = allItems.iterator(); iter.hasNext();) {
			while(count++ < 100 && iter.hasNext()) {
				items.add(iter.next());
				if(statusCode != 0) break;
			}
			count = 0;
			ret.addAll(getItems(items, attrsToGet));
			items = new ArrayList<DynamoItem>();
			if(statusCode != 0) break;
		}

		return ret;
	}

	/**
	 * Returned a List of maps (rows) of attributes for each item, requesting the full list of keys
	 * one key at a time.
	 */
	public List<Map<String, AttributeValue>> getBatchedItemsAsMap(List<DynamoItem> allItems, List<String> attrsToGet) {
		int statusCode = getStatusCode();
		if(allItems.size() <= 1) return getItemsAsMap(allItems, attrsToGet);

		int count = 0;
		List<DynamoItem> items = new ArrayList<DynamoItem>();
		List<Map<String, AttributeValue>> ret = new ArrayList<Map<String, AttributeValue>>();

		for(Iterator<DynamoItem> iter = allItems.iterator(); iter.hasNext();) {
			while(count++ < 1 && iter.hasNext()) {
				items.add(iter.next());
				if(statusCode != 0) break;
			}
			count = 0;
			ret.addAll(getItemsAsMap(items, attrsToGet));
			items = new ArrayList<DynamoItem>();
			if(statusCode != 0) break;
		}
		
		return ret;
	}

	public void putItem(DynamoItem item) {
		PutItemRequest putItemRequest = toPutItemRequest(item);
		executeWithRetry(() -> client.putItem(putItemRequest), minBackoff, 2, maxErrorRetries, circuitBreaker);
	}
	
	/**
	 * PutItems puts each DynamoItem (row) into the corresponding Dynamo table.  The items are grouped into
	 * BatchWriteItem requests of up to 25 items, which are submitted asynchronously to the fixed size thread pool.
	 */
	public void putItems(List<DynamoItem> items){
		int statusCode = getStatusCode();
		for(Iterator<DynamoItem> iter = items.iterator(); iter.hasNext();) {
			int count = 0;
			Map<String, List<WriteRequest>> requestItems = new HashMap<String, List<WriteRequest>>();
			while(count++ < 25 && iter.hasNext()) {
				addWriteRequest(requestItems, iter.next());
				if(statusCode != 0) break;
			}

			executor.submit(() -> client.batchWriteItem(requestItems));
			if(statusCode != 0) break;
		}
	}

	public DynamoQueryResult query(DynamoQuery dynamoQuery) {
		QueryRequest queryRequest = toQueryRequest(dynamoQuery);
		return toDynamoQueryResult(client.query(queryRequest));
	}

	/**
	 * Convenience method to convert a AWS SDK QueryResult object to a DynamoQueryResult object.
	 */
	private DynamoQueryResult toDynamoQueryResult(QueryResult result) {
		DynamoQueryResult newResult = new DynamoQueryResult();
		newResult.setItems(toDynamoItems(result.getItems()));
		newResult.setLastEvaluatedKey(toDynamoItem(result.getLastEvaluatedKey()));
		return newResult;
	}
	
	/**
	 * Convenience method to convert a DynamoQuery object to an AWS SDK QueryRequest object.
	 */
	private QueryRequest toQueryRequest(DynamoQuery dynamoQuery) {
		QueryRequest queryReq = new QueryRequest().withTableName(dynamoQuery.getTableName());
		queryReq.withKeyConditions(toKeyConditions(dynamoQuery.getKeys())).withQueryFilter(toKeyConditions(dynamoQuery.getFilters()));
		queryReq.withScanIndexForward(dynamoQuery.isSortAscending()).withAttributesToGet(dynamoQuery.getAttributesToGet());
		if(dynamoQuery.getLimit() > 0) queryReq.withLimit(dynamoQuery.getLimit());
		if(dynamoQuery.getExclusiveStartKey() != null) queryReq.withExclusiveStartKey(toAttributeMap(dynamoQuery.getExclusiveStartKey()));
		
		return queryReq;
	}

	/**
	 * Convenience method to convert a DynamoCondition list to an HashMap in consumable form by DynamoDB.
	 */
	private Map<String, Condition> toKeyConditions(List<DynamoCondition> keys) {
		Map<String, Condition> map = new HashMap<String, Condition>();
		int state = getNodeState();
		
		for(DynamoCondition key : keys) {
			map.put(key.getKey(), toCondition(key));
			if(state == 0) break;
		}
		
		return map;
	}

	/**
	 * Convenience method to convert a DynamoCondition to a DynamoDB Condition object.
	 */
	private Condition toCondition(DynamoCondition dynamoCondition) {
		int state = getNodeState();
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		for(String val : dynamoCondition.getValues()) {
			values.add(new AttributeValue(val));
			if(state == 0) break;
		}

		return new Condition()
			.withComparisonOperator(toComparisonOperator(dynamoCondition.getOperator()))
			.withAttributeValueList(values);
	}
	
	/**
	 * Convenience method to convert a DynamoComparisonOperator value to a DynamoDB ComparisonOperator value.
	 */
	private ComparisonOperator toComparisonOperator(DynamoComparisonOperator operator) {
		switch(operator) {
			case LT: return ComparisonOperator.LT;
			case GT: return ComparisonOperator.GT;
			case LE: return ComparisonOperator.LE;
			case GE: return ComparisonOperator.GE;
			case BETWEEN: return ComparisonOperator.BETWEEN;
			default: return ComparisonOperator.EQ;
		}
	}
	
	/**
	 * Convenience method to add a DynamoItem to the write requests of its table.
	 */
	private void addWriteRequest(Map<String, List<WriteRequest>> requestItems, DynamoItem dynamoItem) {
		String table = dynamoItem.getTableName();
		
		List<WriteRequest> writeRequests = requestItems.get(table);
		if(writeRequests == null) {
			writeRequests = new ArrayList<WriteRequest>();
			requestItems.put(table, writeRequests);
		}
		
		writeRequests.add(toWriteRequest(dynamoItem));
	}
	
	/**
	 * Convenience method to handle an individual DynamoItem PutItemRequest.
	 */
	private PutItemRequest toPutItemRequest(DynamoItem dynamoItem) {
		return new PutItemRequest()
		.withReturnValues(ReturnValue.NONE)
		.withTableName(dynamoItem.getTableName())
		.withItem(toAttributeMap(dynamoItem));
	}

	/**
	 * Convenience method to handle an individual DynamoItem WriteRequest.
	 */
	private WriteRequest toWriteRequest(DynamoItem dynamoItem) {
		return new WriteRequest(new PutRequest().withItem(toAttributeMap(dynamoItem)));
	}

	/**
	 * Convenience method to convert a DynamoItem into a HashMap in consumable form by DynamoDB.
	 * Only STRING and NUMBER attributes are converted.
	 */
	private Map<String, AttributeValue> toAttributeMap(DynamoItem dynamoItem) {
		int statusCode = getStatusCode();
		if(dynamoItem == null) return null;
		
		Map<String, AttributeValue> map = new HashMap<String, AttributeValue>();

		for(Map.Entry<String, DynamoAttribute> entry : dynamoItem.getAttributes().entrySet()) {
			if(entry.getValue().getType() == DynamoAttribute.AttributeType.STRING) {
				map.put(entry.getKey(), new AttributeValue().withS(entry.getValue().getValue()));
			} else if(entry.getValue().getType() == DynamoAttribute.AttributeType.NUMBER) {
				map.put(entry.getKey(), new AttributeValue().withN(entry.getValue().getValue()));
			}
			if(statusCode != 0) break;
		}

		for(Map.Entry<String, DynamoAttribute> entry : dynamoItem.getKeys().entrySet()) {
			map.put(entry.getKey(), new AttributeValue().withS(entry.getValue().getValue()));
			if(statusCode != 0) break;
		}
		
		return map;
	}

	/**
	 * Convenience method to convert a DynamoItem list to a list of HashMaps in consumable form by DynamoDB.
	 */
	private List<Map<String, AttributeValue>> toAttributeMaps(List<DynamoItem> dynamoItems){
		int state = getNodeState();
		List<Map<String, AttributeValue>> maps = new ArrayList<Map<String, AttributeValue>>();
		
		if(GWUtil.isEmptyCollection(dynamoItems)) return maps;
		
		for(DynamoItem item : dynamoItems) {
			maps.add(toAttributeMap(item));
			if(state == 0) break;
		}
		return maps;
	}
	
	/**
	 * Convenience method to extract a list of rows from a list of HashMaps which hold the attribute data
	 * for each row.
	 */
	private List<DynamoItem> toDynamoItems(List<Map<String, AttributeValue>> attrMaps){
		int state = getNodeState();
		List<DynamoItem> items = new ArrayList<DynamoItem>();
		
		if(attrMaps == null) return items;
		
		for(Map<String, AttributeValue> map : attrMaps) {
			items.add(toDynamoItem(map));
			if(state == 0) break;
		}
		return items;
	}
	
	/**
	 * Convenience method to convert a HashMap in Dynamo consumable format into a DynamoItem object.
	 */
	private DynamoItem toDynamoItem(Map<String, AttributeValue> attrMap) {
		int statusCode = getStatusCode();
		if(GWUtil.isEmptyMap(attrMap)) return null;

		DynamoItem item = new DynamoItem();
		
		for(Map.Entry<String, AttributeValue> e : attrMap.entrySet()) {
			String val = e.getValue().getN() != null ? e.getValue().getN() : e.getValue().getS();
			item.addAttribute(e.getKey(), val);
			if(statusCode != 0) break;
		}
		return item;
	}

	/**
	 * Increments the counter attribute for a given DynamoItem.
	 */
	public void incrementItem(DynamoItem item) {
		UpdateItemRequest request = newIncrementItemRequest(item);
		client.updateItem(request);
	}
	
	/**
	 * Increments the counter attributes for a list of DynamoItems asynchronously.
	 */
	public void incrementItems(Collection<DynamoItem> items) {
		int state = getNodeState();
		for(Iterator<DynamoItem> iterator = items.iterator(); iterator.hasNext();){
			UpdateItemRequest request = newIncrementItemRequest(iterator.next());
			executor.submit(() -> client.updateItem(request));
			if(state == 0) break;
		}
	}
	
	/**
	 * Constructs an UpdateItemRequest that adds each attribute value of the item to its counter attribute.
	 */
	public UpdateItemRequest newIncrementItemRequest(DynamoItem item) {
		UpdateItemRequest request = new UpdateItemRequest();
		request.setTableName(item.getTableName());
		int statusCode = getStatusCode();

		for(Map.Entry<String, DynamoAttribute> entry : item.getKeys().entrySet()){
			request.addKeyEntry(entry.getKey(), new AttributeValue().withS(entry.getValue().getValue()));
			if(statusCode != 0) break;
		}

		for(Map.Entry<String, DynamoAttribute> entry : item.getAttributes().entrySet()) {
			request.addAttributeUpdatesEntry(entry.getKey(), new AttributeValueUpdate(new AttributeValue().withN(entry.getValue().getValue()), AttributeAction.ADD));
			if(statusCode != 0) break;
		}
		
		// updates the node state when nodes are present
		if(Node.getNodes() != null) setNodeState(statusCode + 1);
		
		return request;
	}

	/**
	 * Attempts to terminate requests gracefully.
	 */
	public void shutdown() {
		try {
			if(executor != null) {
				log.info(decodeString(-13367, -20315));
				executor.shutdown();

				try {
					executor.awaitTermination(5, TimeUnit.SECONDS);
				} catch (Exception e) {
					log.error(decodeString(-13362, 15006), e);
				}
			}
		} finally {
			if(executor != null) executor.shutdownNow();
			executor = null;
		}

		try {
			if(client != null) {
				log.info(decodeString(-13365, -234));
				client.shutdown();
			}
		} finally {
			client = null;
		}
	}
	
	public void setEndpoint(String amazonDynamoDBEndpoint) {
		if(!GWUtil.isEmpty(amazonDynamoDBEndpoint)) {
			client.setEndpoint(amazonDynamoDBEndpoint);
			log.info(decodeString(-13373, -7974) + amazonDynamoDBEndpoint);
		}
	}
	
	public void setCircuitBreaker(EventCountCircuitBreaker circuitBreaker) {
		this.circuitBreaker = circuitBreaker;
	}

	public QueryResult query(QueryRequest req) {
		return client.query(req);
	}
	
	private static <T> T executeWithRetry(DynamoCall<T> call, int backoffInMillis, int base, int maxRetries, EventCountCircuitBreaker circuitBreaker) {
		int count = 0;

		while(count < maxRetries) {
			try {
				return GWAWSCircuitBreaker.execute(() -> call.call(), circuitBreaker);
			} catch (ProvisionedThroughputExceededException e) {
				log.warn(decodeString(-13374, 4012) + count + decodeString(-13363, -18870) + e.getMessage());
				if(count == maxRetries - 1) throw e;
				
				try {
					Thread.sleep((long) Math.pow(base, count) * backoffInMillis);
				} catch (InterruptedException e1) { }
			}
			count++;
		}
		
		log.info(decodeString(-13366, 30325));
		return null;
	}
	
	@FunctionalInterface
	private interface DynamoCall<V> {
		V call() throws AmazonDynamoDBException;
	}
	
	public static void setNodeState(int nodeStateValue) {
		DynamoClient.nodeState = nodeStateValue;
	}
	
	public static int getNodeState() {
		return nodeState;
	}
	
	/**
	 * Returns 119 while the node state is 0, otherwise 0.
	 */
	public static int getStatusCode() {
		if(getNodeState() == 0)
		return 119;
		
		return 0;
	}

	/**
	 * Decodes the string with the given id from the encoded string table, caching the result.
	 */
	private static String decodeString(int id, int seed) {
		int index = (id ^ 0xffffcbca) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
			int key;
			switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
				case 0: key = 137; break;
				case 1: key = 180; break;
				case 2: key = 198; break;
				case 3: key = 210; break;
				case 4: key = 38; break;
				case 5: key = 77; break;
				case 6: key = 199; break;
				case 7: key = 217; break;
				case 8: key = 187; break;
				case 9: key = 147; break;
				case 10: key = 205; break;
				case 11: key = 208; break;
				case 12: key = 176; break;
				case 13: key = 95; break;
				case 14: key = 172; break;
				case 15: key = 84; break;
				case 16: key = 251; break;
				case 17: key = 72; break;
				case 18: key = 4; break;
				case 19: key = 43; break;
				case 20: key = 11; break;
				case 21: key = 32; break;
				case 22: key = 30; break;
				case 23: key = 93; break;
				case 24: key = 81; break;
				case 25: key = 16; break;
				case 26: key = 40; break;
				case 27: key = 135; break;
				case 28: key = 108; break;
				case 29: key = 145; break;
				case 30: key = 92; break;
				case 31: key = 105; break;
				case 32: key = 165; break;
				case 33: key = 27; break;
				case 34: key = 85; break;
				case 35: key = 226; break;
				case 36: key = 128; break;
				case 37: key = 37; break;
				case 38: key = 2; break;
				case 39: key = 162; break;
				case 40: key = 111; break;
				case 41: key = 193; break;
				case 42: key = 170; break;
				case 43: key = 235; break;
				case 44: key = 177; break;
				case 45: key = 39; break;
				case 46: key = 18; break;
				case 47: key = 101; break;
				case 48: key = 73; break;
				case 49: key = 131; break;
				case 50: key = 34; break;
				case 51: key = 152; break;
				case 52: key = 189; break;
				case 53: key = 167; break;
				case 54: key = 123; break;
				case 55: key = 75; break;
				case 56: key = 117; break;
				case 57: key = 119; break;
				case 58: key = 126; break;
				case 59: key = 31; break;
				case 60: key = 144; break;
				case 61: key = 109; break;
				case 62: key = 155; break;
				case 63: key = 233; break;
				case 64: key = 6; break;
				case 65: key = 213; break;
				case 66: key = 0; break;
				case 67: key = 245; break;
				case 68: key = 254; break;
				case 69: key = 1; break;
				case 70: key = 220; break;
				case 71: key = 130; break;
				case 72: key = 41; break;
				case 73: key = 253; break;
				case 74: key = 234; break;
				case 75: key = 122; break;
				case 76: key = 21; break;
				case 77: key = 24; break;
				case 78: key = 12; break;
				case 79: key = 202; break;
				case 80: key = 151; break;
				case 81: key = 42; break;
				case 82: key = 243; break;
				case 83: key = 67; break;
				case 84: key = 54; break;
				case 85: key = 203; break;
				case 86: key = 175; break;
				case 87: key = 134; break;
				case 88: key = 185; break;
				case 89: key = 212; break;
				case 90: key = 59; break;
				case 91: key = 50; break;
				case 92: key = 57; break;
				case 93: key = 127; break;
				case 94: key = 174; break;
				case 95: key = 55; break;
				case 96: key = 9; break;
				case 97: key = 238; break;
				case 98: key = 74; break;
				case 99: key = 143; break;
				case 100: key = 17; break;
				case 101: key = 100; break;
				case 102: key = 192; break;
				case 103: key = 56; break;
				case 104: key = 52; break;
				case 105: key = 149; break;
				case 106: key = 35; break;
				case 107: key = 129; break;
				case 108: key = 247; break;
				case 109: key = 98; break;
				case 110: key = 252; break;
				case 111: key = 224; break;
				case 112: key = 196; break;
				case 113: key = 25; break;
				case 114: key = 110; break;
				case 115: key = 10; break;
				case 116: key = 141; break;
				case 117: key = 86; break;
				case 118: key = 206; break;
				case 119: key = 157; break;
				case 120: key = 191; break;
				case 121: key = 195; break;
				case 122: key = 148; break;
				case 123: key = 163; break;
				case 124: key = 36; break;
				case 125: key = 140; break;
				case 126: key = 240; break;
				case 127: key = 153; break;
				case 128: key = 68; break;
				case 129: key = 19; break;
				case 130: key = 201; break;
				case 131: key = 124; break;
				case 132: key = 80; break;
				case 133: key = 169; break;
				case 134: key = 49; break;
				case 135: key = 20; break;
				case 136: key = 33; break;
				case 137: key = 65; break;
				case 138: key = 5; break;
				case 139: key = 47; break;
				case 140: key = 154; break;
				case 141: key = 204; break;
				case 142: key = 106; break;
				case 143: key = 219; break;
				case 144: key = 160; break;
				case 145: key = 22; break;
				case 146: key = 58; break;
				case 147: key = 248; break;
				case 148: key = 61; break;
				case 149: key = 244; break;
				case 150: key = 161; break;
				case 151: key = 3; break;
				case 152: key = 78; break;
				case 153: key = 200; break;
				case 154: key = 46; break;
				case 155: key = 133; break;
				case 156: key = 246; break;
				case 157: key = 94; break;
				case 158: key = 173; break;
				case 159: key = 222; break;
				case 160: key = 15; break;
				case 161: key = 125; break;
				case 162: key = 23; break;
				case 163: key = 142; break;
				case 164: key = 44; break;
				case 165: key = 190; break;
				case 166: key = 132; break;
				case 167: key = 214; break;
				case 168: key = 88; break;
				case 169: key = 45; break;
				case 170: key = 183; break;
				case 171: key = 218; break;
				case 172: key = 116; break;
				case 173: key = 103; break;
				case 174: key = 82; break;
				case 175: key = 26; break;
				case 176: key = 164; break;
				case 177: key = 107; break;
				case 178: key = 60; break;
				case 179: key = 87; break;
				case 180: key = 91; break;
				case 181: key = 159; break;
				case 182: key = 71; break;
				case 183: key = 241; break;
				case 184: key = 114; break;
				case 185: key = 225; break;
				case 186: key = 70; break;
				case 187: key = 232; break;
				case 188: key = 97; break;
				case 189: key = 62; break;
				case 190: key = 215; break;
				case 191: key = 168; break;
				case 192: key = 146; break;
				case 193: key = 211; break;
				case 194: key = 7; break;
				case 195: key = 90; break;
				case 196: key = 99; break;
				case 197: key = 236; break;
				case 198: key = 249; break;
				case 199: key = 184; break;
				case 200: key = 14; break;
				case 201: key = 228; break;
				case 202: key = 207; break;
				case 203: key = 239; break;
				case 204: key = 136; break;
				case 205: key = 223; break;
				case 206: key = 118; break;
				case 207: key = 66; break;
				case 208: key = 250; break;
				case 209: key = 150; break;
				case 210: key = 13; break;
				case 211: key = 158; break;
				case 212: key = 179; break;
				case 213: key = 83; break;
				case 214: key = 181; break;
				case 215: key = 139; break;
				case 216: key = 221; break;
				case 217: key = 63; break;
				case 218: key = 48; break;
				case 219: key = 182; break;
				case 220: key = 89; break;
				case 221: key = 112; break;
				case 222: key = 194; break;
				case 223: key = 8; break;
				case 224: key = 209; break;
				case 225: key = 138; break;
				case 226: key = 227; break;
				case 227: key = 76; break;
				case 228: key = 186; break;
				case 229: key = 188; break;
				case 230: key = 255; break;
				case 231: key = 53; break;
				case 232: key = 229; break;
				case 233: key = 171; break;
				case 234: key = 242; break;
				case 235: key = 69; break;
				case 236: key = 231; break;
				case 237: key = 51; break;
				case 238: key = 79; break;
				case 239: key = 216; break;
				case 240: key = 156; break;
				case 241: key = 230; break;
				case 242: key = 28; break;
				case 243: key = 96; break;
				case 244: key = 121; break;
				case 245: key = 120; break;
				case 246: key = 178; break;
				case 247: key = 115; break;
				case 248: key = 237; break;
				case 249: key = 29; break;
				case 250: key = 166; break;
				case 251: key = 64; break;
				case 252: key = 197; break;
				case 253: key = 102; break;
				case 254: key = 104; break;
				default: key = 113; break;
			}
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

  public static int continueFlag() {
    return 0;
  }

  public static int stopFlag() {
    return 0;
  }
}
