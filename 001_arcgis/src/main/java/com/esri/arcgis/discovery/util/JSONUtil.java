/*
 * Static helpers that convert between the JSONObject/JSONArray types and Java collections, read
 * typed properties with fallback defaults, merge two objects in key order, and walk nested objects
 * along a separator-split path. Each method stands alone and shares no mutable state; the only
 * shared value is the path separator constant. Most methods answer a null input with an empty
 * result instead of throwing, but convertStringArrayToJsonArray returns null and the get*Property
 * readers need a non-null object.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class JSONUtil {
  private final static String jsonPathSeparator = "";
  
  /**
   * Reads every key's value through getString into an unordered HashMap, so key order is lost; a
   * null object gives an empty map.
   */
  public static Map<String, String> toMap(JSONObject json) {
    Map<String, String> map = new HashMap<String, String>();
    if (json == null) 
      return map;
    
    Iterator iter = json.keys();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      String value = json.getString(key);
      map.put(key, value);
    }
    return map;
  }
  
  /**
   * The array follows the collection's iteration order, and a null collection gives an empty
   * array.
   */
  public static JSONArray toStringJsonArray(Collection<? extends String> strings) {
    if (strings==null)
      return new JSONArray();
    
    JSONArray array = new JSONArray();
    for (String s : strings)
      array.put(s);
    return array;
  }
  
  /**
   * A null array gives the immutable Collections.emptyList(), while any other input gives a
   * mutable LinkedList, so callers must not add to the result without checking.
   */
  public static Collection<String> fromStringJsonArray(JSONArray array) {
    if (array==null)
      return Collections.emptyList();
    
    int len = array.length();
    Collection<String> strings = new LinkedList<String>();
    for (int i=0 ; i<len ; i++)
      strings.add(array.getString(i));
    return strings;
  }
  
    /**
     * Same conversion as fromStringJsonArray but typed as List, with the same immutable empty
     * result for null.
     */
    public static List<String> getListFromJsonArray(JSONArray array) {
    if (array==null)
      return java.util.Collections.emptyList();

    int len = array.length();
    List<String> strings = new LinkedList<>();
    for (int i = 0; i < len; i++)
      strings.add(array.getString(i));
    return strings;
  }
    
  /**
   * Joins each element's string form followed by the delimiter, then strips the final delimiter;
   * for [1,2] and "," the loop builds "1,2," and the trim leaves "1,2". A null or empty array
   * yields "".
   */
  public static String formatArray(JSONArray array, String delimeter) {
    String result = "";

      if (array != null && array.length() > 0) {
        for (int j = 0; j < array.length(); j++) {
          result = result + array.get(j) + delimeter;
        }
        if (result.length() > 0 && result.endsWith(delimeter)) {
          result = result.substring(0, result.length() - delimeter.length());
        }
      }

      return result;
  }
  
  /**
   * Trims each string and drops null or blank ones, so {" a ", "", null, "b"} becomes ["a","b"];
   * unlike the other converters, a null array returns null.
   */
  public static JSONArray convertStringArrayToJsonArray(String[] arr) {
    
    if (arr == null) {
      return null;
    }
    
    JSONArray array = new JSONArray();
    for (String str : arr) {
      if (str != null && str.trim().length() > 0) {
        array.put(str.trim());
      }
    }
    return array;
    
  }

  public static JSONArray toJsonArray(Collection<?> values) {
    JSONArray array = new JSONArray();
    if (values == null) 
      return array;

    Iterator iter = values.iterator();
    while (iter.hasNext()) {
      array.put(iter.next());
    }
    return array;
  }
  
  /**
   * A missing key gives false, so a stored false and an absent key look the same; jsonObj must not
   * be null.
   */
  public static boolean getBooleanProperty(JSONObject jsonObj,String strProperty){
  	boolean bValue = false;

  	if(jsonObj.has(strProperty)){
  		bValue = jsonObj.getBoolean(strProperty);
  	}

  	return bValue;
  }

  /**
  * Get int value from json
  * **/
  public static int getIntProperty(JSONObject jsonObj,String strProperty){
  	// The -1 default for a missing key cannot be told apart from a stored -1.
  	int iValue = -1;

  	if(jsonObj.has(strProperty)){
  		iValue = jsonObj.getInt(strProperty);
  	}

  	return iValue;
  }

  /**
   * A missing key gives an empty string rather than null.
   */
  public static String getStringProperty(JSONObject jsonObj,String strProperty){
  	String strValue = "";

  	if(jsonObj.has(strProperty)){
  		strValue = jsonObj.getString(strProperty);
  	}

  	return strValue;
  }
  
    /*
  This method takes two json object as parameter and merges them keeping the order
  of their elements; entries of the second JSONObject override those of the first.
   */
  public static JSONObject mergeJsonOrdered(JSONObject jsonObj1, JSONObject jsonObj2){
    // Returns null, not an empty object, only when both inputs are null or empty; if just one is
    // empty, the other's entries are copied alone.
    if ((jsonObj1 == null || jsonObj1.length() == 0) && (jsonObj2 == null || jsonObj2.length() == 0)) {
      return null;
    }

    // The LinkedHashMap keeps the first object's key order, and putAll replaces values of shared
    // keys in place while appending new keys, so {a:1,b:2} merged with {b:3,c:4} gives a:1, b:3,
    // c:4.
    Map<String, Object> map = JSONUtil.toOrderedMap(jsonObj1);
    map.putAll(JSONUtil.toOrderedMap(jsonObj2));
    return new JSONObject(map);

  }

  /**
   * Values are kept as raw objects, so nested objects and arrays are not converted, and map order
   * follows json.keys() iteration.
   */
  public static Map<String, Object> toOrderedMap(JSONObject json) {
    Map<String, Object> map = new LinkedHashMap<>();
    if (json == null)
      return map;

    Iterator iter = json.keys();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      Object value = json.get(key);
      map.put(key, value);
    }
    return map;
  }

  /**
   * Descends one key per path segment; returns null for a null object or path, a missing key, or
   * an intermediate value that is not a JSONObject (arrays are not indexed). The last value may be
   * of any type.
   */
  public static Object getUsingJsonPath(JSONObject jsonObject, String jsonPath) {
    if (jsonObject == null || jsonPath == null) {
      return null;
    }

    Object result = jsonObject;

    for(String key : jsonPath.split(jsonPathSeparator)) {
      if (result instanceof JSONObject && ((JSONObject)result).has(key)) {
        result = ((JSONObject)result).get(key);
      } else {
        return null;
      }
    }
    return result;
  }
  
  /**
   * The private constructor keeps this helper class from being instantiated.
   */
  private JSONUtil() {}
}
