/*
 * Holds a maximum user count for each user level, keyed by level strings, and converts it to and
 * from JSON. fromJsonString parses text and passes the result to fromJson, which keeps only keys
 * that GWUserLevel.fromString accepts. The per-level lookup, the summed total and the JSON output
 * all read the same map. That map is replaced whole by fromJson or the setter and is never edited
 * in place here.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWMaxUsersPerLevel implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(GWMaxUsersPerLevel.class);

    /**
     * Starts as an immutable empty map, so lookups and totals return 0 before any data is set.
     */
    private Map<String, Integer> maxUsersPerLevelMap = Collections.emptyMap();

    /**
     * Looks up by level.getValue(), so the stored keys must match that string form; a null level
     * or an absent key both give 0, e.g. map {"A":5} with a level whose value is "B" returns 0.
     */
    public int getMaxNumberOfUsersPerLevel(GWUserLevel level) {
        Integer levelNum = null;
        if (level != null) {
            levelNum = maxUsersPerLevelMap.get(level.getValue());
        }
        if (levelNum != null) {
            return levelNum;
        } else {
            return 0;
        }
    }

    /**
     * Unparsable text is logged at info level together with the raw input, and null is returned.
     */
    public static GWMaxUsersPerLevel fromJsonString(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            log.info(jsonErrorPrefix + jsonStr, e);
            return null;
        }

        return fromJson(json);
    }

    /**
     * A null json still gives an instance, holding an empty mutable map rather than null; each
     * kept key stays the original JSON string.
     */
    public static GWMaxUsersPerLevel fromJson(JSONObject json) {
        GWMaxUsersPerLevel maxUsersPerLevel = new GWMaxUsersPerLevel();
        Map<String, Integer> maxUsersPerLevelMap = new HashMap<String, Integer>();
        if (json == null) {
            maxUsersPerLevel.maxUsersPerLevelMap = maxUsersPerLevelMap;
        } else {
            Iterator<?> levelIt = json.keys();
            while (levelIt.hasNext()) {
                String levelStr = levelIt.next().toString();
                Integer maxUsers = json.optInt(levelStr);
                GWUserLevel level = GWUserLevel.fromString(levelStr);
                if (level != null && maxUsers != null) {
                    // only add valid levels to the map
                    maxUsersPerLevelMap.put(levelStr, maxUsers);
                }
            }
            maxUsersPerLevel.maxUsersPerLevelMap = maxUsersPerLevelMap;
        }
        return maxUsersPerLevel;
    }

    public String toJsonString() {
        JSONObject json = toJson();
        return json.toString();
    }

    /**
     * Null values are skipped, and HashMap iteration gives no fixed key order in the output.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        for (String level : maxUsersPerLevelMap.keySet()) {
            Object num = maxUsersPerLevelMap.get(level);
            if (num != null) {
                json.put(level, num);
            }
        }
        return json;
    }

    /**
     * Adds every non-null entry in plain int arithmetic, e.g. {"a":3,"b":4} gives 7; an empty map
     * gives 0.
     */
    public int getMaxUsers() {
        int totalUsers = 0;

        for (String level : maxUsersPerLevelMap.keySet()) {
            Integer num = maxUsersPerLevelMap.get(level);
            if (num != null) {
                totalUsers += num;
            }
        }
        return totalUsers;
    }

    /**
     * Stores the caller's reference, so later changes to that map show here; it must be non-null,
     * since every reader dereferences it.
     */
    public void setMaxUsersPerLevelMap(Map<String, Integer> maxUsersPerLevelMap) {
        this.maxUsersPerLevelMap = maxUsersPerLevelMap;
    }

    // XORs each character with a position-dependent key to recover the stored text
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every seven characters, so position 7 reuses the key of position 0.
            switch (i % 7) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 24;
                    break;
                case 4:
                    key = 45;
                    break;
                case 5:
                    key = 121;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (42 ^ key));
        }
        // intern returns the JVM's canonical instance of the resulting string.
        return new String(chars).intern();
    }

    /**
     * Computed once when the class loads and used as the start of the parse-failure log message.
     */
    private static final String jsonErrorPrefix = decode("");
}
