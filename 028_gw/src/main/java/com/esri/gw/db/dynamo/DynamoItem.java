/*
 * Holds one table item: a table name plus two maps from name to DynamoAttribute, one for key
 * fields and one for other attributes, each value tagged STRING or NUMBER and optionally with an
 * update clause type. Callers fill it through the add methods; toJson flattens only the attributes
 * map into JSON, and fromJson rebuilds an item whose fields all become STRING attributes, so keys
 * and NUMBER tags are lost on a round trip.
 */
package com.esri.gw.db.dynamo;

import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DynamoItem {
    private String tableName;
    /**
     * HashMap order is unspecified, so toJson and toString field order is too; adding a name
     * already present replaces its entry.
     */
    private final Map<String, DynamoAttribute> attributes = new HashMap<>();
    private final Map<String, DynamoAttribute> keys = new HashMap<>();


    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the internal map itself, so changes made through it alter this item.
     */
    public Map<String, DynamoAttribute> getAttributes() {
        return attributes;
    }


    public void addAttributes(Map<String, DynamoAttribute> attributes){
        this.attributes.putAll(attributes);
    }
    /**
     * Unlike getKey, a name with no entry throws NullPointerException instead of returning null.
     */
    public String getAttribute(String name){
        return this.attributes.get(name).getValue();
    }

    public void addAttribute(String name, String value){
        this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.STRING));
    }

    public void addAttribute(String name, String value, DynamoAttribute.UpdateClauseType updateClauseType){
        this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.STRING).withUpdateClause(updateClauseType));
    }

    public void addAttributeN(String name, String value){
        this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.NUMBER));
    }

    public void addAttributeN(String name, String value, DynamoAttribute.UpdateClauseType updateClauseType){
        this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.NUMBER).withUpdateClause(updateClauseType));
    }


    public Map<String, DynamoAttribute> getKeys() {
        return keys;
    }

    public void addKeys(Map<String, DynamoAttribute> keys){
        this.keys.putAll(keys);
    }
    public DynamoAttribute getKey(String name){
        return this.keys.get(name);
    }

    public void addKey(String name, String value){
        this.keys.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.STRING));
    }

    public void addKeyN(String name, String value){
        this.keys.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.NUMBER));
    }

    public JSONObject toJson() {
        // When continueFlag() returns zero the loop copies only the first entry.
        int i = DynamoClient.continueFlag();
        JSONObject itemData = new JSONObject();
        for (Map.Entry<String, DynamoAttribute> attributeData : attributes.entrySet()) {
            itemData.put(attributeData.getKey(), attributeData.getValue().getValue());
            if (i == 0) break;
        }
        return itemData;

    }

    public static DynamoItem fromJson(JSONObject itemJson) {
        int i = DynamoClient.stopFlag();

        // stopFlag() has already been called by this point, even for a null input.
        if (itemJson == null) return null;

        DynamoItem item = new DynamoItem();

        Iterator<String> keys = itemJson.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            // Each field becomes a STRING attribute with no update clause; the loop ends after the
            // first key whenever stopFlag() returned non-zero.
            item.addAttribute(key, itemJson.optString(key, null));

            if (i != 0) break;
        }

        return item;
    }

    @Override
    public String toString(){
       return tableName + " "+ keys.toString()+ " "+ attributes.toString();

    }

}
