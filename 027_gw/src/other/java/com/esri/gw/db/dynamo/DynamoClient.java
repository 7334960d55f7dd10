/*
 * Wraps an AWS DynamoDB client so callers can read, write, query and increment items expressed as
 * DynamoItem objects rather than SDK attribute maps. Outgoing items pass through
 * toAttributeValueMap, which turns typed attributes and string keys into AttributeValue maps, and
 * results come back through toDynamoItem. Single gets and batch gets go through
 * GWAWSCircuitBreaker with the circuitBreaker field, which stays null until setCircuitBreaker is
 * called; puts, updates and queries call the SDK directly. Batch writes and multi-item increments
 * are handed to a fixed thread pool and return without waiting. shutdown stops the pool first,
 * then the SDK client, and nulls both.
 */
package com.esri.gw.db.dynamo;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemResult;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemResult;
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
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;
import com.esri.gw.GWException;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.EventCountCircuitBreaker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamoClient {

    private static final Log log = LogFactory.getLog(DynamoClient.class);
	/**
	 * Built once in the constructor and set to null by shutdown; every data method goes through
	 * it.
	 */
	private AmazonDynamoDBClient dynamoClient = null;

	/**
	 * Applied to the SDK ClientConfiguration in the constructor: up to 250 pooled connections, a 1
	 * s socket read timeout and a 5 s connect timeout.
	 */
	private static final int MAX_CONNECTIONS = 250;
	/**
	 * Used twice: as the SDK's own error retry count, and as the cap on throttled attempts in
	 * getItems.
	 */
	private static final int MAX_ERROR_RETRIES = 5;
	private static final int SOCKET_TIMEOUT_MS = 1000;
	private static final int CONNECTION_TIMEOUT_MS = 5000;
	/**
	 * Fixed pool that runs batch writes and multi-item increments in the background, sized by the
	 * constructor argument.
	 */
	private ExecutorService executor;
	/**
	 * Guard handed to GWAWSCircuitBreaker.execute by the get methods; it is null until
	 * setCircuitBreaker is called.
	 */
	protected EventCountCircuitBreaker circuitBreaker;
	
	/***********************************************************************
	 * Batch Get Backoff Logic
	 ***********************************************************************
	 * Interval between retry requests is determined by random number in a range.
	 */
	private static int minBackoffMs = 100;
	private static int maxBackoffMs = 400;    
	/**
	 * Gives 301 possible values, so rand.nextInt(backoffRange) + minBackoffMs yields 100 to 400 ms
	 * inclusive.
	 */
	private static int backoffRange = maxBackoffMs - minBackoffMs + 1;

	/**
	 * Log and exception messages, filled once by the static block and looked up by index.
	 */
	private static final String[] strings;

	static
	{
		String[] encoded = { "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			strings[index] = decode(encoded[index]);
		}
	}

	/**
	 * Reverses the XOR encoding applied to the string constants
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			// The key repeats every five characters: positions 0, 5, 10 use the first key,
			// positions 1, 6, 11 the second, and so on; XOR with the same key twice returns the
			// input.
			switch (index % 5)
			{
				case 0:
					key = 76;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 121;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructs an instance of DynamoClient
	 *
	 * @param awsCredentialsProvider
	 * @param numBatchRequestThreads
	 */
	public DynamoClient(AWSCredentialsProvider awsCredentialsProvider, int numBatchRequestThreads) {

		// The SDK retry policy and limits are set before the client is built; any failure while
		// building the client is wrapped in a GWException.
		ClientConfiguration clientConfig = new ClientConfiguration();
		clientConfig.setRetryPolicy(ClientConfiguration.DEFAULT_RETRY_POLICY);
		clientConfig.setMaxConnections(MAX_CONNECTIONS);
		clientConfig.setMaxErrorRetry(MAX_ERROR_RETRIES);
		clientConfig.setSocketTimeout(SOCKET_TIMEOUT_MS);
		clientConfig.setConnectionTimeout(CONNECTION_TIMEOUT_MS);
		
		try
        {
            dynamoClient = new AmazonDynamoDBClient(awsCredentialsProvider, clientConfig);
        }
        catch (Exception x)
        {
            throw new GWException(strings[6], x);
        }
        
        try
        {
            // Executors.newFixedThreadPool rejects a thread count of zero or less with
            // IllegalArgumentException, which reaches the caller.
            this.executor = Executors.newFixedThreadPool(numBatchRequestThreads);
        }
        catch (Exception x)
        {
            throw x;
        }
    }

    /**
     * Retrieves item attribute
     * @param tableName
     * @param keyName
     * @param keyValue
     * @param attributeToGet
     * @return
     */
    public String getItemField(String tableName, String keyName, String keyValue, String attributeToGet)
    {
        // The key is sent as a string (S) attribute.
        AttributeValue keyAttributeValue = new AttributeValue(keyValue);
        Map<String, AttributeValue> requestKey = new HashMap<>();
        requestKey.put(keyName, keyAttributeValue);

        // Routed through the circuit breaker; when no item matches, response.getItem() is null and
        // the method returns null.
        GetItemResult response = GWAWSCircuitBreaker.execute(() -> dynamoClient.getItem(tableName, requestKey), circuitBreaker);

        String attribute = null;
        if (response != null)
        {
            Map<String, AttributeValue> responseItem = response.getItem();
            if (responseItem != null)
            {
                AttributeValue attributeValue = responseItem.get(attributeToGet);
                if (attributeValue != null)
                {
                    // Only the S form is read, so a numeric attribute yields null here.
                    attribute = attributeValue.getS();
                }
            }
        }
        return attribute;
    }

	/**
	 * Retrieves a Single Item - GetItem
	 * @param keys
	 * @param attributesToGet
	 * @return
	 */
	public DynamoItem getItem(DynamoItem keys, List<String> attributesToGet) {
		
		// withKey uses toAttributeValueMap, which merges the item's attributes and keys, so any
		// attributes set on keys are sent as key parts too.
		GetItemRequest req  = new GetItemRequest()
				.withTableName(keys.getTableName())
				.withKey(toAttributeValueMap(keys))
				.withAttributesToGet(attributesToGet);
		GetItemResult res = GWAWSCircuitBreaker.execute(() -> dynamoClient.getItem(req), circuitBreaker);
				
		// toDynamoItem returns null for an absent or empty item, so callers must handle null.
		return toDynamoItem(res.getItem());
		
	}
	
	/**
	 * Retrieves Multiple Items per Batch - BatchGet
	 * @param keys
	 * @param attributesToGet
	 * @return
	 */
	public List<DynamoItem> getItems(List<DynamoItem> keys, List<String> attributesToGet) {
		
		// Null or empty input returns an immutable empty list without calling DynamoDB.
		if (GWUtil.isEmptyCollection(keys)) {
			return Collections.emptyList();
		}
	
		BatchGetItemRequest request = new BatchGetItemRequest();
		
		KeysAndAttributes kas = new KeysAndAttributes().withKeys(toKeyMapList(keys)).withAttributesToGet(attributesToGet);
		// All keys are sent under the first key's table name.
		String tablename = keys.get(0).getTableName(); 
		request.addRequestItemsEntry(tablename, kas);
		
		BatchGetItemResult result = null;
		int backoffAttempt = 0;
		
		Random rand = new Random();
	    boolean sinceErrorBackoff = false; //Whether the last attempt was throttled
		do
		{
			try
			{
				// Success clears the throttled flag, which ends the loop after that pass.
				result = GWAWSCircuitBreaker.execute(() -> dynamoClient.batchGetItem(request), circuitBreaker);
				sinceErrorBackoff = false;
			}
			catch(ProvisionedThroughputExceededException pteEx)
			{
				log.error(strings[0] + backoffAttempt + strings[1]);
				// Attempts are numbered 0 to 4; a throttle on attempt 4 rethrows, so there are at
				// most five calls and four sleeps.
				if (backoffAttempt == MAX_ERROR_RETRIES - 1 ) 
	            {
					throw pteEx;
	            }
				
				// Sleeps 100 to 400 ms, e.g. nextInt returning 150 gives 250 ms; an interrupt only
				// ends the sleep early and the loop carries on.
				try { Thread.sleep(rand.nextInt(backoffRange) + minBackoffMs); } catch(InterruptedException iEx) {}
				sinceErrorBackoff = true;
			}
			
		} while ( (sinceErrorBackoff) && (++backoffAttempt < MAX_ERROR_RETRIES) );   
	      
		// A null result or an empty responses map both give an empty list; otherwise only the
		// items under the request's table name are converted.
		if ( (result == null) || GWUtil.isEmptyMap(result.getResponses()) )
		{
			return Collections.emptyList();
		}
		
		return toDynamoItems(result.getResponses().get(tablename));
	}
	
	/**
	 * Splits the keys into batches and retrieves each batch with BatchGet
	 * @param keys
	 * @param attributesToGet
	 * @return
	 */
	public List<DynamoItem> getBatchedItems(List<DynamoItem> keys, List<String> attributesToGet) {
		
		final int MAX_GET_BATCH_SIZE = 100; 
		
		// Up to 100 keys, including an empty list, go straight to getItems in a single call.
		if (keys.size() <= MAX_GET_BATCH_SIZE) {
			return getItems( keys  ,attributesToGet);
		}
		
		List<DynamoItem> items = new ArrayList<DynamoItem>();  
		
		Iterator<DynamoItem> iter = keys.iterator();
		
		// E.g. 250 keys give batches of 100, 100 and 50, each fetched in turn on the calling
		// thread, with results appended in batch order.
		while (iter.hasNext()) {
			
			List<DynamoItem> batchKeys = new ArrayList<DynamoItem>();
			
			//Create and load batch
			for ( int index = 0;  (index < MAX_GET_BATCH_SIZE) && (iter.hasNext()); index++) 
			{
				batchKeys.add(iter.next()); 
		    }
			
			//Retrieve and add the batched items
			List<DynamoItem> batchItems = this.getItems( batchKeys, attributesToGet);
			items.addAll(batchItems);
		}
		
		return items;
	}
	
	
	/**
	 * Creates Item in Dynamo
	 * @param keyValues
	 */
	public void putItem(DynamoItem keyValues) {
		
		PutItemRequest putItemRequest =  this.toPutItemRequest(keyValues);
		// Written synchronously and not through the circuit breaker; ReturnValue.NONE asks for no
		// old item back.
		dynamoClient.putItem(putItemRequest);
	}
	
	/**
	 * Creates Items in Dynamo
	 * Note: Request size limits are not specifically observed
	 * @param itemsToWrite
	 */
	public void putItems(List<DynamoItem> itemsToWrite) {
		
		// Each batch holds at most 25 items, grouped by table name in a fresh map.
		final int MAX_POST_BATCH_SIZE = 25; 
		
		Map<String,List<WriteRequest>> batchedItems;
		Iterator<DynamoItem> iter = itemsToWrite.iterator();
		
		// E.g. 60 items give three submissions of 25, 25 and 10; the method returns once all are
		// queued, not when they are written.
		while (iter.hasNext()) {
			
			batchedItems = new HashMap<String,List<WriteRequest>>();
			
			//Create and load batch
			for ( int index = 0;  (index < MAX_POST_BATCH_SIZE) && (iter.hasNext()); index++) 
			{
			  addToBatch(batchedItems, iter.next());
		    }
			
			submitBatchWriteRequest(batchedItems);
		  }
	}
	
	public DynamoQueryResult query(DynamoQuery query)
	{
		// Converts the query, runs it directly on the SDK client without the circuit breaker, and
		// maps the page back.
		QueryRequest request = toQueryRequest(query);
		QueryResult response = dynamoClient.query(request);
		return toQueryResult(response);
	}
    
    private DynamoQueryResult toQueryResult(QueryResult response)
    {
        DynamoQueryResult result = new DynamoQueryResult();
        result.setItems(toDynamoItems(response.getItems()));
        // toDynamoItem turns an absent last key into null; a non-null value can be set as the
        // exclusive start key of the next DynamoQuery to fetch the following page.
        result.setLastEvaluatedKey(toDynamoItem(response.getLastEvaluatedKey()));
        return result;
    }
    
    private QueryRequest toQueryRequest(DynamoQuery query)
    {
        QueryRequest request = new QueryRequest()
            .withTableName(query.getTableName());
        // Key conditions and filters are both built by toConditionMap, which iterates its
        // argument, so neither list may be null.
        request.withKeyConditions(toConditionMap(query.getKeys()))
            .withQueryFilter(toConditionMap(query.getFilters()));
        request.withScanIndexForward(query.isSortAscending())
            .withAttributesToGet(query.getAttributesToGet());
        // A limit of zero or less means no limit is sent.
        if (query.getLimit() > 0)
        {
            request.withLimit(query.getLimit());
        }
        // Only set when continuing from a previous page.
        if (query.getExclusiveStartKey() != null)
        {
            request.withExclusiveStartKey(toAttributeValueMap(query.getExclusiveStartKey()));
        }
        return request;
    }
    
    private Map<String,Condition> toConditionMap(List<DynamoCondition> dynamoConditions)
    {
        // Keyed by attribute name, so two conditions on the same attribute keep only the last one.
        Map<String,Condition> returnVal = new HashMap<>();
        for (DynamoCondition dynamoCondition : dynamoConditions)
        {
            returnVal.put(dynamoCondition.getKey(), toCondition(dynamoCondition));
        }
        return returnVal;
    }
    
    private Condition toCondition(DynamoCondition dynamoCondition)
    {
        List<AttributeValue> values = new ArrayList<>();
        for (String value : dynamoCondition.getValues())
        {
            // Every condition value is sent as a string (S).
            values.add(new AttributeValue(value));
        }
        return new Condition()
            .withComparisonOperator(toComparisonOperator(dynamoCondition.getOperator()))
            .withAttributeValueList(values);
    }
    
    private ComparisonOperator toComparisonOperator(DynamoComparisonOperator dynamoComparisonOperator)
    {
        // Any operator not listed here falls back to EQ.
        switch (dynamoComparisonOperator)
        {
            case GT:
                return ComparisonOperator.GT;
            case GE:
                return ComparisonOperator.GE;
            case LT:
                return ComparisonOperator.LT;
            case LE:
                return ComparisonOperator.LE;
            case BETWEEN:
                return ComparisonOperator.BETWEEN;
            default:
                return ComparisonOperator.EQ;
        }
    }
    
	
	/**
	 * Appends a put to the list for the item's table, creating the list on that table's first
	 * item; e.g. items for tables A, B, A give {A: two puts, B: one put}.
	 */
	private void addToBatch(Map<String, List<WriteRequest>> batchedItems, DynamoItem toWrite) {
		
		String tableName = toWrite.getTableName();
		List<WriteRequest> requests = batchedItems.get(tableName);
		if (requests == null)
		{
		  requests = new ArrayList<WriteRequest>();
		  batchedItems.put(tableName, requests);
		}
		requests.add(toWriteRequest(toWrite));
	}
	
	
    /**
	 * Builds a PutItemRequest for the item's table and attributes
	 * @param keyValues
	 * @return
	 */
	private PutItemRequest toPutItemRequest(DynamoItem keyValues) {
		
		return new PutItemRequest()
                .withReturnValues(ReturnValue.NONE)
	            .withTableName(keyValues.getTableName())
	            .withItem(this.toAttributeValueMap(keyValues));
	}
	
    private WriteRequest toWriteRequest(DynamoItem toWrite)
    {
        // Only put requests are built; batches never carry deletes.
        return new WriteRequest(new PutRequest().withItem(toAttributeValueMap(toWrite)));
    }
	
	private Map<String, AttributeValue> toAttributeValueMap(DynamoItem keyValues) {
		
		// Null input gives null, which getItem passes on as the key and toKeyMapList adds as a
		// list entry.
		if (keyValues == null) {
			return null;
		}
		
		Map<String, AttributeValue> map = new HashMap<String, AttributeValue>();
		for (Map.Entry<String, DynamoAttribute> e : keyValues.getAttributes().entrySet()) 
		{
			// Attributes of any type other than STRING or NUMBER are skipped.
			if (e.getValue().getType() == DynamoAttribute.AttributeType.STRING)
			{
				map.put(e.getKey(), new AttributeValue().withS(e.getValue().getValue()));
			}
			else if (e.getValue().getType() == DynamoAttribute.AttributeType.NUMBER)
            {
				map.put(e.getKey(), new AttributeValue().withN(e.getValue().getValue()));
            }
		}
		// Keys are added after attributes and always as strings, so a key overwrites an attribute
		// of the same name.
		for (Map.Entry<String, String> e : keyValues.getKeys().entrySet()) 
        {
            map.put(e.getKey(), new AttributeValue().withS(e.getValue()));
        }
		return map;
	}
	
	private List<Map<String, AttributeValue>> toKeyMapList(List<DynamoItem> keyValues) {
		
		List<Map<String,AttributeValue>> keySetList = new ArrayList<Map<String,AttributeValue>>();
		
		// Null or empty input gives an empty list.
		if (!GWUtil.isEmptyCollection(keyValues)) 
			for (DynamoItem dynamoItem : keyValues)
			{
				keySetList.add(toAttributeValueMap(dynamoItem));
			}
		return keySetList;
	}
	
	private List<DynamoItem> toDynamoItems(List<Map<String, AttributeValue>> itemList) {
		
		List<DynamoItem> dynamoItems = new ArrayList<DynamoItem>();
		
		if (itemList != null) {
			for (Map<String,AttributeValue> item : itemList)
			{
				dynamoItems.add(toDynamoItem(item));
			}
		}
		return dynamoItems;
	}
	
	private DynamoItem toDynamoItem(Map<String, AttributeValue> item) {    
		
		// A null or empty map gives null, which getItem and toQueryResult pass on.
		if (GWUtil.isEmptyMap(item)) {
			return null;
		}
				
		DynamoItem dynamoItem = new DynamoItem();
		
		for (Map.Entry<String, AttributeValue> entry : item.entrySet()) 
		{
		    // The numeric form wins over the string form; either way the value is stored as a
		    // STRING attribute, so a number read and written back goes out as S. Keys and table
		    // name stay unset.
		    String val = entry.getValue().getN() != null ? entry.getValue().getN() : entry.getValue().getS();
			dynamoItem.addAttribute(entry.getKey(), val);
		}
		
		return dynamoItem; 
	}

    public void incrementItem(DynamoItem keys) {
        // Synchronous single update, not through the circuit breaker.
        UpdateItemRequest req = this.newIncrementItemRequest(keys);
        dynamoClient.updateItem(req);
    }

    public void incrementItems(Collection<DynamoItem> itemsToIncrement) {
        for (DynamoItem itemToIncrement : itemsToIncrement)
        {
            final UpdateItemRequest req = this.newIncrementItemRequest(itemToIncrement);
            // Each item becomes its own UpdateItem call on the pool; the method returns once all
            // are queued, and completion order is not fixed.
            executor.submit(new Callable<UpdateItemResult>()
            {
                @Override
                public UpdateItemResult call() throws Exception
                {
                    return dynamoClient.updateItem(req);
                }
            });
        }
    }

    public UpdateItemRequest newIncrementItemRequest(DynamoItem keys) {
        UpdateItemRequest req = new UpdateItemRequest();
        req.setTableName(keys.getTableName());

        // Keys are sent as strings.
        for (Map.Entry<String, String> entry : keys.getKeys().entrySet() ) {
            req.addKeyEntry(entry.getKey(), new AttributeValue().withS(entry.getValue()));
        }

        // Every attribute, whatever its type, is sent as a number with ADD, so DynamoDB adds it to
        // the stored value, creating it if absent; e.g. count=3 raises count by 3, and a negative
        // value lowers it.
        for (Map.Entry<String, DynamoAttribute> entry : keys.getAttributes().entrySet() ) {
            req.addAttributeUpdatesEntry(entry.getKey(),
                    new AttributeValueUpdate(new AttributeValue().withN(entry.getValue().getValue()), AttributeAction.ADD));
        }
        return req;
    }

	/**
	 * Shuts down connection
	 */
	public void shutdown() {
	    // Stops new tasks and waits up to 5 s for queued writes and increments; the finally then
	    // calls shutdownNow to interrupt anything still running, even if the wait threw.
	    try
	    {
	        if (this.executor != null)
	        {
	            log.info(strings[2]);
	            this.executor.shutdown();
	            try {
					this.executor.awaitTermination(5, TimeUnit.SECONDS);
				} catch (Exception iEx) {
					log.error(strings[4], iEx);
				}
	        }
	    } 
	    finally
		{
	    	if (this.executor != null)
	    	{
	    		this.executor.shutdownNow();
	    	}
	    	// Cleared so a second shutdown skips the pool.
	    	this.executor = null;
		}
	    try
		{
		    // The SDK client is shut down only after the pool, so queued tasks can still use it
		    // during the wait; the field is nulled even if shutdown throws.
		    if (this.dynamoClient != null)
		    {
		        log.info(strings[3]);
		        dynamoClient.shutdown();
		    }
	    } 
	    finally
		{
	    	this.dynamoClient = null;
		}		
	}

    public void setEndpoint(String endpoint)
    {
        // Endpoints that GWUtil.isEmpty treats as empty are ignored and the current endpoint
        // stays.
        if (!GWUtil.isEmpty(endpoint))
        {
            dynamoClient.setEndpoint(endpoint);
            log.info(strings[5] + endpoint);
        }
    }

    /**
     * Must be set before the get methods run for the guard to apply; until then they pass null to
     * GWAWSCircuitBreaker.execute.
     */
    public void setCircuitBreaker(EventCountCircuitBreaker circuitBreaker)
    {
        this.circuitBreaker = circuitBreaker;
    }
    
    public QueryResult query(QueryRequest req)
    {
        // Passes a raw SDK request straight through, with no conversion and no circuit breaker.
        return this.dynamoClient.query(req);
    }
    
    private void submitBatchWriteRequest(final Map<String, List<WriteRequest>> itemsToWrite)
    {
        // Runs on the pool and reads the map from the worker thread, so the caller must not reuse
        // it; putItems builds a fresh map for each batch.
        executor.submit(new Callable<BatchWriteItemResult>()
        {
            @Override
            public BatchWriteItemResult call()
            {
                return dynamoClient.batchWriteItem(itemsToWrite);
            }
        });
    }
}
