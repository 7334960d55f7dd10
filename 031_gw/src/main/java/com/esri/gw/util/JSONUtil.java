package com.esri.gw.util;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper methods for JSON manipulation and retrieval
 */
public final class JSONUtil {

    private static final String[] strings;
    private static final String attributeName;

    // string constants are stored XOR-encoded
    static {
        char[] key = { 58, 114, 90, 76, 31 };
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        attributeName = decoded[0];
        strings = new String[] { decoded[1], decoded[2], decoded[3] };
    }

    /**
     * To JSON map.
     *
     * @param j JSON object
     * @return JSON object as map
     */
    public static Map<String, Object> toMap(JSONObject j) {
        Map<String, Object> map = new TreeMap<String, Object>();
        if (j == null) {
            return map;
        }
        Iterator<String> it = j.keys();
        while (it.hasNext()) {
            String k = it.next();
            map.put(k, j.get(k));
        }
        return map;
    }

    /**
     * To JSON map with the original order.
     *
     * @param j JSON object
     * @return JSON object as map
     */
    public static Map<String, Object> toOrderedMap(JSONObject j) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (j == null) {
            return map;
        }
        Iterator<String> it = j.keys();
        while (it.hasNext()) {
            String k = it.next();
            map.put(k, j.get(k));
        }
        return map;
    }

    /**
     * Convert String collection to JSON array
     *
     * @param coll Array of strings
     * @return JSON array
     */
    public static JSONArray toStringJsonArray(Collection<? extends String> coll) {
        if (coll == null) {
            return new JSONArray();
        }

        JSONArray json = new JSONArray();
        for (String value : coll) {
            json.put(value);
        }
        return json;
    }

    /**
     * Convert String array to JSON array
     *
     * @param array Array of strings
     * @return JSON array
     */
    public static JSONArray toStringJsonArray(String[] array) {
        return toStringJsonArray(array == null ? null : Arrays.asList(array));
    }

    /**
     * Convert JSON array to String list
     *
     * @param json JSON array
     * @return String list
     */
    public static Collection<String> fromStringJsonArray(JSONArray json) {
        if (json == null) {
            return Collections.emptyList();
        }
        int count = json.length();
        Collection<String> coll = new LinkedList<String>();
        for (int i = 0; i < count; i++) {
            coll.add(json.getString(i));
        }
        return coll;
    }

    /**
     * Format an array
     *
     * @param array JSON array
     * @param delimeter trailing delimiter to strip
     * @return formatted string
     */
    public static String formatArray(JSONArray array, String delimeter) {
        String value = "";
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                value += array.get(i) + "";
            }
            if (value.length() > 0 && value.endsWith(delimeter)) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * Merge two JSON objects.
     *
     * @param mainJson JSON object (main object)
     * @param otherJson JSON object (object to merge)
     * @return merged JSON object
     */
    public static JSONObject mergeJSON(JSONObject mainJson, JSONObject otherJson) {
        if ((mainJson == null || mainJson.length() == 0) && (otherJson == null || otherJson.length() == 0)) {
            return null;
        }

        Map<String, Object> map = toMap(mainJson);
        map.putAll(toMap(otherJson));
        return new JSONObject(map);
    }

    /**
     * Merge two JSON objects.
     *
     * @param mainJson JSON object (main object)
     * @param otherJson JSON object (object to merge)
     * @return merged JSON object
     */
    public static JSONObject mergeJsonOrdered(JSONObject mainJson, JSONObject otherJson) {
        if ((mainJson == null || mainJson.length() == 0) && (otherJson == null || otherJson.length() == 0)) {
            return null;
        }

        Map<String, Object> map = toOrderedMap(mainJson);
        map.putAll(toOrderedMap(otherJson));
        return new JSONObject(map);
    }

    /**
     * Merge two JSON objects
     *
     * @param mainJson JSON object (main object)
     * @param otherJson JSON object (object to merge)
     * @param childMergeList JSON object variables to merge
     * @return merged JSON object
     */
    public static JSONObject mergeJSON(JSONObject mainJson, JSONObject otherJson, List<String> childMergeList) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (mainJson == null || otherJson == null) {
            return mergeJSON(mainJson, otherJson);
        }

        for (String var : childMergeList) {
            if (mainJson.has(var) && otherJson.has(var)) {
                try {
                    map.put(var, JSONUtil.mergeJSON(mainJson.getJSONObject(var), otherJson.getJSONObject(var)));
                } catch (Exception ex) {
                }
            }
        }
        JSONObject merged = JSONUtil.mergeJSON(mainJson, otherJson);
        for (String var : map.keySet()) {
            merged.put(var, map.get(var));
        }
        return merged;
    }

    /**
     * Store JSON object in the request for rendering.
     *
     * @param jobj Content of the object
     * @param request HttpServletRequest containing object
     * @param response HttpServletResponse (not used)
     */
    public static final void jsonObjectResponse(JSONObject jobj, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        request.setAttribute(attributeName, jobj);
    }

    /**
     * Retrieve the JSON object stored in the request.
     *
     * @param request HttpServletRequest Request to gather object from
     * @return JSONObject object
     */
    public static JSONObject getJSONObject(HttpServletRequest request) {
        return (JSONObject) request.getAttribute(attributeName);
    }

    // Return TRUE if pjson format is requested
    public static boolean isPJSON(HttpServletRequest request) {
        return (strings[0].equalsIgnoreCase(GWUtil.getParamIgnoreCase(strings[1], request))) ||
                strings[2].equalsIgnoreCase(GWUtil.getParamIgnoreCase("", request));
    }

    /**
     * Helper method to set instance or null the JSON object null singleton for JSON response output.
     *
     * @param response Object to set
     * @return JSON object or null
     */
    public static Object jsonNullIfNull(Object response) {
        return response != null ? response : JSONObject.NULL;
    }

    /**
     * Helper method to get JSON object value or null. opt doesn't convert JSONObject.NULL into null.
     *
     * @param response JSON response
     * @param field field name
     * @param <T> object type
     * @return object at field, null NOT JSONObject.NULL if object is NULL or does not exist
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonOpt(JSONObject response, String field) {
        Object obj = response.opt(field);
        return obj == JSONObject.NULL ? null : (T) obj;
    }

    public static String jsonToStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    /** The JSON object of the text; null for no text. */
    public static JSONObject toJsonObject(String json) {
        return json == null || json.trim().isEmpty() ? null : new JSONObject(json);
    }

    /** The map of a JSON object, in its key order when ordered is set. */
    public static Map<String, Object> jsonToMap(JSONObject json, boolean ordered) {
        return ordered ? toOrderedMap(json) : toMap(json);
    }

    /** An item extent as [[xmin, ymin], [xmax, ymax]]; empty for none. */
    public static JSONArray extentJsonArray(double[] extent) {
        JSONArray array = new JSONArray();
        if (extent != null && extent.length >= 4) {
            array.put(new JSONArray().put(extent[0]).put(extent[1]));
            array.put(new JSONArray().put(extent[2]).put(extent[3]));
        }
        return array;
    }

    public static JSONArray listToJarray(List<String> values) {
        return values == null ? new JSONArray() : new JSONArray(values);
    }

    /** The values as a JSON array; maps become objects whose keys are renamed by keyMap (other keys kept). */
    public static JSONArray listToJarray(List<Object> values, Map<String, String> keyMap) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            if (value instanceof Map) {
                JSONObject o = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    String key = String.valueOf(e.getKey());
                    o.put(keyMap.containsKey(key) ? keyMap.get(key) : key, jsonNullIfNull(e.getValue()));
                }
                array.put(o);
            } else {
                array.put(jsonNullIfNull(value));
            }
        }
        return array;
    }

    private JSONUtil() {
    }


}
