/*
 * Stores audit events as DynamoDB items and reads them back as paged history. saveEvent turns an
 * event into an item with buildItem and writes it through the client. getHistory builds one
 * QueryRequest from a key condition (chosen by idType and the filter terms), an optional filter
 * expression, and either a paging start key or a time-range condition, then maps each returned row
 * with toAuditEvent. Paging state travels between calls as base64 JSON, written by keyToJson and
 * read back by jsonToKey. Every attribute, index and format name comes from the static strings
 * table, which is decoded once when the class loads.
 */
package com.esri.gw.db;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.esri.gw.data.GWAuditEvent;
import com.esri.gw.db.dynamo.DynamoClient;
import com.esri.gw.db.dynamo.DynamoItem;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBAuditDynamo implements DBAudit {
    private static final Log LOG = LogFactory.getLog(DBAuditDynamo.class);
    private final DynamoClient client;
    private final String tableName;
    /**
     * These values are read from the static table when an instance is built; the table is ready by
     * then because class initialization finishes before any constructor runs.
     */
    private final String ownerHashKey = strings[15], createdToKey = strings[19], createdFromKey = strings[16], createdRangeKey = strings[17], createdDefaultKey = strings[18], idHashKey = strings[14], ownerFilterName = strings[22], ownerFilterKey = strings[20],
        idIndexKey = strings[13], indexName = strings[12], idKey = strings[21];
    
    /**
     * Fails fast with NullPointerException on a null client or table name, so later calls can use
     * both without checks.
     */
    public DBAuditDynamo(DynamoClient client, String tableName) {
        this.client = Objects.requireNonNull(client);
        this.tableName = Objects.requireNonNull(tableName);
    }
    
    @Override
    public void saveEvent(GWAuditEvent e) {
        Objects.requireNonNull(e);
        DynamoItem item = buildItem(e);
        client.putItem(item);
    }
    
    /**
     * The id, id type, created time, ip, action, request and request id are always written; orgId,
     * owner, actor and data are written only when GWUtil.isEmpty says they have content.
     */
    private DynamoItem buildItem(GWAuditEvent e) {
        DynamoItem item = new DynamoItem();
        item.setTableName(tableName);
        item.addKey(strings[10], e.getId());
        item.addAttribute(strings[5], e.getIdType());
        // Created is stored as a number attribute holding epoch millis as text, e.g. a date at
        // 1500 ms becomes "1500".
        item.addAttributeN(strings[6], "" + GWUtil.datemillis(e.getCreated()));
        
        if (!GWUtil.isEmpty(e.getOrgId())) {
            item.addAttribute(strings[4], e.getOrgId());
        }
        if (!GWUtil.isEmpty(e.getOwner())) {
            item.addAttribute(strings[2], e.getOwner());
        }
        
        item.addAttribute(strings[11], e.getIp());
        
        if (!GWUtil.isEmpty(e.getActor())) {
            item.addAttribute(strings[7], e.getActor());
        }
        
        item.addAttribute(strings[9], e.getAction());
        item.addAttribute(strings[1], e.getRequest());
        item.addAttribute(strings[3], e.getReqId());
        if (!GWUtil.isEmpty(e.getData())) {
            item.addAttribute(strings[8], e.getData());
        }
        
        return item;
    }
    
    @Override
    public GWSearchResults<GWAuditEvent> getHistory(String idType, String id, Date startTime, Date endTime, String startKey, int pageSize, boolean reverseOrder, Map<String, List<String>> filterTerms) {
        // Any negative page size means no limit, e.g. -1 becomes Integer.MAX_VALUE; zero is passed
        // through unchanged.
        pageSize = pageSize < 0 ? Integer.MAX_VALUE : pageSize;
        GWSearchResults<GWAuditEvent> results = new GWSearchResults<GWAuditEvent>();
        List<GWAuditEvent> result_evts = new ArrayList<GWAuditEvent>();
        QueryRequest queryRequest = new QueryRequest();
        
        //Don't let users fetch more events than we want to return.
        queryRequest.setTableName(tableName);
        queryRequest.setLimit(pageSize);
        
        // A null idType also takes this branch, since "".equals(null) is false; only an exactly
        // empty idType falls to the else branch.
        if(!"".equals(idType)){
            queryRequest.addKeyConditionsEntry(strings[52], new Condition().withComparisonOperator(ComparisonOperator.EQ).withAttributeValueList(
                    new AttributeValue().withS(id)));
        }else{
            // With an empty idType, a matching filter term makes the query key on its first value;
            // otherwise a secondary index is queried by id.
            if(filterTerms != null && filterTerms.get(strings[45]) != null){
                queryRequest.addKeyConditionsEntry(strings[39], new Condition().withComparisonOperator(ComparisonOperator.EQ).withAttributeValueList(
                        new AttributeValue().withS(filterTerms.get(strings[47]).get(0))));
            }else{
                queryRequest.setIndexName(strings[38]);
                queryRequest.addKeyConditionsEntry(strings[40], new Condition().withComparisonOperator(ComparisonOperator.EQ).withAttributeValueList(
                        new AttributeValue().withS(id)));
            }
        }
        
        // These collect, per filter term, the expression text, the value placeholders and the
        // attribute names.
        List<String> filterExpArr =  new ArrayList<>(); 
        Map<String, AttributeValue> attrValues = new  HashMap<>();
        Map<String, String> attrNames = new  HashMap<>(); 
        
        if(filterTerms != null && filterTerms.size() > 0){
            List<String> ph;
            for (Map.Entry<String, List<String>> entry : filterTerms.entrySet()) {
                // Entries under this key are skipped and add nothing to the filter expression.
                if(strings[43].equals(entry.getKey())){
                    continue;
                }
                // A term with a null or empty value list is ignored, so it places no constraint on
                // the results.
                if(!GWUtil.isEmptyCollection(entry.getValue())){
                    // The key is written into the expression text itself, so anything but letters,
                    // digits and underscores is rejected with IllegalArgumentException before it
                    // gets there.
                    if(!isPlaceholderName(entry.getKey())){
                        throw new IllegalArgumentException("Invalid filter name: " + entry.getKey());
                    }
                    // One placeholder per value, formatted from the key and the indexes 0 to n-1;
                    // a term with three values gets three.
                    ph = buildPlaceholders(entry.getKey(), entry.getValue().size());
                    filterExpArr.add( String.format(strings[48], entry.getKey(), GWUtil.join(ph, "")) );
                    // Values are bound to placeholders in list order, so the i-th value lands on
                    // the i-th placeholder.
                    for(int i=0; i < entry.getValue().size(); i++){
                        AttributeValue val = new AttributeValue().withS(entry.getValue().get(i)); 
                        attrValues.put(ph.get(i), val);
                    }
                    // The name map sends the key to itself.
                    attrNames.put(entry.getKey()+"", entry.getKey());
                }
            }
            // Each setter below runs only when its part is non-empty, so a query whose terms were
            // all skipped carries no filter expression or expression maps.
            String filterExpression = GWUtil.join(filterExpArr, strings[50]);
            if(!GWUtil.isEmpty(filterExpression)){
                queryRequest.setFilterExpression(filterExpression);
            }
            if(attrValues.size() >0){
                queryRequest.setExpressionAttributeValues(attrValues);
            }
            if(attrNames.size() >0){
                queryRequest.setExpressionAttributeNames(attrNames);
            }
        }
        
        // A start key takes precedence over the time bounds: when one is given, no time condition
        // is added.
        if (startKey != null) {
            //Set the paging state
            String lastKeyStr = GWUtil.decodeBase64(startKey);
            try{
                Map<String, AttributeValue> exclusiveStartKey = jsonToKey(lastKeyStr);
                queryRequest.setExclusiveStartKey(exclusiveStartKey);
            }catch(Exception ex){
                //Exception occurs when start key is not in proper format.
                LOG.info(strings[46] + startKey + strings[41]+ex.getMessage());
            }
            
        } else if (startTime != null && endTime != null) {
            //Both bounds of the time range are given.
            queryRequest.addKeyConditionsEntry(strings[44], new Condition()
                    .withComparisonOperator(ComparisonOperator.BETWEEN)
                    .withAttributeValueList(new AttributeValue().withN("" + startTime.getTime()), new AttributeValue().withN("" + endTime.getTime())));
        }else if (startTime != null) {
            //Lower-limit time range.
            queryRequest.addKeyConditionsEntry(strings[49], new Condition()
                    .withComparisonOperator(ComparisonOperator.GE)
                    .withAttributeValueList(new AttributeValue().withN("" + startTime.getTime())));
        }else if (endTime != null) {
            //Upper-limit time range.
            queryRequest.addKeyConditionsEntry(strings[42], new Condition()
                .withComparisonOperator(ComparisonOperator.LE)
                .withAttributeValueList(new AttributeValue().withN("" + endTime.getTime()))); 
        }else {
            queryRequest.addKeyConditionsEntry(strings[51], new Condition().withComparisonOperator(ComparisonOperator.GE).withAttributeValueList(
                new AttributeValue().withN("") ));
        }

        //Ascending order unless reverse order is requested
        queryRequest.setScanIndexForward(!reverseOrder);
        // Only one query call is made, so each getHistory call returns at most one page.
        QueryResult queryResult = client.query(queryRequest);
        for (Map<String, AttributeValue> item : queryResult.getItems()) {
            GWAuditEvent evt = toAuditEvent(item);
            result_evts.add(evt);
        }

        //Set the paging.
        String nextKey = null;
        // A null LastEvaluatedKey means the last page was reached, so nextKey stays null.
        Map<String, AttributeValue> last = queryResult.getLastEvaluatedKey();
        if (last != null) {
            nextKey = GWUtil.encodeBase64URLSafe(keyToJson(last));
        }
        results.setResults(result_evts);
        // Num is the count of items in this page only; the total is not computed and is stored as
        // -1.
        results.setNum(queryResult.getCount());
        results.setNextKey(nextKey);
        results.setTotal(-1);
        return results;
    }
    
    /**
     * Serialize an AttributeValue map which is the LastEvaluatedKey from a
     * Dynamo query. This allows paging to continue across multiple queries.
     * @param lastEvaluatedKey
     * @return
     */
    private static String keyToJson(Map<String, AttributeValue> lastEvaluatedKey){
        // Each key attribute becomes a nested object holding its string value or, failing that,
        // its number value; an attribute with neither becomes an empty object.
        JSONObject last = new JSONObject();
        for (Map.Entry<String, AttributeValue> entry : lastEvaluatedKey.entrySet()) {
            JSONObject vals = new JSONObject();
            if(entry.getValue().getS() != null){
                vals.put("", entry.getValue().getS());
            }else if(entry.getValue().getN() != null){
                vals.put("", entry.getValue().getN());
            }
            last.put(entry.getKey(), vals);
        }
        return last.toString();
    }
    
    /**
     * Deserialize json from client into an AttributeValue map 
     * that can be used to start fetching events.
     * @param jsonObjectStr
     * @return
     */
    private static Map<String, AttributeValue> jsonToKey(String jsonObjectStr){
        // Reverses keyToJson: each top-level key must hold an object, since getJSONObject throws
        // otherwise and the caller logs that and drops the start key. A nested object without the
        // entry adds nothing to the map.
        Map<String, AttributeValue> last = new HashMap<>(); 
        JSONObject obj = new JSONObject(jsonObjectStr);
        Iterator<String> keys = obj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            JSONObject vals = obj.getJSONObject(key);
            if(vals.opt("") != null){
                last.put(key, new AttributeValue().withS(vals.getString("")));
            }else if(vals.opt("") != null){
                last.put(key, new AttributeValue().withN(vals.getString("")));
            }
        }
        return last;
    }
    
    /**
     * Attributes read without a null check must be present, or this throws NullPointerException.
     * The optional ones are guarded, and created is parsed with Long.valueOf, e.g. "1500" becomes
     * a Date at 1500 ms.
     */
    private GWAuditEvent toAuditEvent(Map<String, AttributeValue> item) {
        GWAuditEvent evt = new GWAuditEvent();
        evt.setId(item.get(strings[32]).getS());
        evt.setIdType(item.get(strings[31]).getS());
        
        if (item.get(strings[34]) != null) {
            evt.setOrgId(item.get(strings[26]).getS());
        }
        if (item.get(strings[29]) != null) {
            evt.setOwner(item.get(strings[35]).getS());
        }
        
        if (item.get(strings[33]) != null) {
            evt.setActor(item.get(strings[36]).getS());
        }
        
        evt.setIp(item.get(strings[25]).getS());
        evt.setAction(item.get(strings[28]).getS());
        evt.setCreated(GWUtil.millisToDate(Long.valueOf(item.get(strings[23]).getN())));
        evt.setRequest(item.get(strings[24]).getS());
        evt.setReqId(item.get(strings[30]).getS());
        if (item.get(strings[37]) != null) {
            evt.setData(item.get(strings[27]).getS());
        }
        return evt;
    }
    
    /**
     * Expression attribute name and value placeholders may only contain
     * alphanumeric characters and underscores.
     */
    private static boolean isPlaceholderName(String key){
        if(key == null || key.isEmpty()){
            return false;
        }
        for(int i=0; i < key.length(); i++){
            char c = key.charAt(i);
            if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The returned list is unmodifiable; a length of zero gives an empty list.
     */
    private List<String> buildPlaceholders(String key, int length){
        List<String> ph = new ArrayList<>();
        for(int i=0; i < length; i++){
            ph.add(String.format(strings[0], key, i));
        }
        return Collections.unmodifiableList(ph);
    }

    // XOR-decodes each entry with a repeating five-value key.
    private static String[] decodeAll(String... encoded) {
        // A null entry is treated as empty. The key is chosen by position modulo five, so
        // characters 0, 5 and 10 share a value; since XOR undoes itself, the same routine maps
        // decoded text back. Results are interned.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = (encoded[i] == null ? "" : encoded[i]).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 17;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 19;
                        break;
                    default:
                        key = 107;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Decoded once at class initialization into 53 entries, which the rest of the class addresses
     * only by index.
     */
    private static final String[] strings = decodeAll(
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", ""
    );
}
