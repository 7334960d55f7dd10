/*
 * Carries one DynamoDB item between callers and DynamoClient: a table name, a map of string key
 * values and a map of typed attributes. DynamoClient writes keys as string attributes that
 * override same-named attributes. It reads results back as STRING attributes only, with no keys or
 * table name. toJson and fromJson move attribute values to and from a JSON object and ignore keys
 * and table.
 */
package com.esri.gw.db.dynamo;

import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DynamoItem {
		
	private String tableName;
	/**
	 * Both maps are returned live by their getters, so changes made through them change the item.
	 */
	private final Map<String,DynamoAttribute> attributes = new HashMap<String,DynamoAttribute>(); 
	private final Map<String,String> keys = new HashMap<String,String>(); 
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public Map<String,DynamoAttribute> getAttributes() {
		return attributes;
	}
	public void addAttributes(Map<String,DynamoAttribute> attributes) 
    {
        this.attributes.putAll(attributes);
    }
	public String getAttribute(String key) {
		// Throws NullPointerException when the attribute is absent, unlike getKey, which returns
		// null.
		return attributes.get(key).getValue();
	}
	public void addAttribute(String name, String value) 
	{
	    // A later add with the same name replaces the earlier value and type.
	    this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.STRING));
	}
    public void addAttributeN(String name, String value)
    {
        this.attributes.put(name, new DynamoAttribute(value, DynamoAttribute.AttributeType.NUMBER));
    }
	public Map<String,String> getKeys() {
		return keys;
	}
	public void addKeys(Map<String,String> keys) {
		this.keys.putAll(keys);
	}
	public String getKey(String key) {
		return keys.get(key);
	}
	public void addKey(String property, String value) 
	{		
		this.keys.put(property, value);
	}
	/**
	 * Converts DynamoItem to JSON
	 * @return
	 */
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, DynamoAttribute> attribute : attributes.entrySet())
        {
            // Only attribute values are written; keys and table name are left out.
            obj.put(attribute.getKey(), attribute.getValue().getValue());
        }
        return obj;
    }
	
	/**
	 * Converts JSONObject to DynamoItem
     * @param assets
     * @return
     */
    public static DynamoItem fromJson(JSONObject assets)
    {
        if (assets == null)
        {
            return null;
        }
        DynamoItem item = new DynamoItem();
        @SuppressWarnings("unchecked")
        Iterator<String> iter = assets.keys();
        while (iter.hasNext())
        {
            String key = iter.next();
            // Every value becomes a STRING attribute, so a numeric value reaches DynamoDB as S.
            item.addAttribute(key, assets.optString(key, null));
        }
        return item;
	}
	
	@Override
	public String toString() {
		// E.g. table T with key id=1 and no attributes prints "T {id=1} {}".
		return tableName + " " + keys.toString() + " " + attributes.toString();
	}

}
