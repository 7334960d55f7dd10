/*
 * Maps user level names to the maximum number of users allowed at each level, and converts that
 * mapping to and from JSON. fromJsonString parses the text and hands the object to fromJson, which
 * keeps only keys that GWUserLevel.fromString recognises. toJson writes the entries back under the
 * same keys. getMaxNumberOfUsersPerLevel looks up a level by its value and falls back to 0. The
 * static block sets the two log and exception messages and then the logger, both once at class
 * load.
 */
package com.esri.gw.data;

import com.esri.gw.GWException;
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
  /**
   * Keyed by the level's string value, as GWUserLevel.getValue returns it. A default-constructed
   * instance holds an immutable empty map, and fromJson always installs a new HashMap.
   */
  private Map<String,Integer> maxUsersByLevel;
  private static final Log log;
  private static final String[] keys;
  static {
    // Decodes the masked message strings once at class load, then sets up the logger.
    String[] decoded = new String[2];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = -1;
    outer:
    while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int offset = position;
          while (true) {
            char ch = work[offset];
            int mask;
            switch (position % 5) {
              case 0:
                mask = 125;
                break;
              case 1:
                mask = 73;
                break;
              case 2:
                mask = 1;
                break;
              case 3:
                mask = 119;
                break;
              default:
                mask = 87;
                break;
            }
            work[offset] = (char) (ch ^ mask);
            position++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            offset = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= position) {
          String value = new String(buffer).intern();
          switch (current) {
            case 0:
              target[index] = value;
              keys = decoded;
              // The logger is assigned inside the final pass, so it is ready together with keys
              // before any static method can run.
              log = LogFactory.getLog(GWMaxUsersPerLevel.class);
              break outer;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        state = 0;
      }
    }
  }

  /**
   * Returns the stored count for the level. A null level, or a level with no entry, gives 0, so
   * callers cannot tell "limit zero" apart from "not configured".
   */
  public int getMaxNumberOfUsersPerLevel(GWUserLevel level) {
    Integer maxUsers = null;
    if (level != null) {
      maxUsers = this.maxUsersByLevel.get(level.getValue());
    }

    int result;
    try {
      if (maxUsers != null) {
        result = maxUsers;
        return result;
      }
    } catch (GWException e) {
      throw e;
    }

    result = 0;
    return result;
  }

  /**
   * A parse failure is logged at info level with message 1 and then thrown as a GWException with
   * message 0 that wraps the cause; fromJson is never reached in that case.
   */
  public static GWMaxUsersPerLevel fromJsonString(String json) {
    JSONObject object;

    try {
      object = new JSONObject(json);
    } catch (Exception e) {
      log.info(keys[1], e);
      throw new GWException(keys[0], e);
    }

    return fromJson(object);
  }

  public static GWMaxUsersPerLevel fromJson(JSONObject json) {
    boolean flag = GWUser.alternateFlow;
    GWMaxUsersPerLevel result = new GWMaxUsersPerLevel();
    Map<String,Integer> map = new HashMap();
    // Null input gives an instance with an empty but writable map, not the immutable default.
    if (json == null) {
      result.maxUsersByLevel = map;
      return result;
    }

    Iterator iterator = json.keys();
    while(iterator.hasNext()) {
      String key = iterator.next().toString();
      Integer value = json.optInt(key);
      // A key is kept only when GWUserLevel.fromString recognises it, so unknown level names in
      // the JSON are dropped without any error.
      if (GWUserLevel.fromString(key) != null && value != null) {
        map.put(key, value);
      }

      // Under GWUser.alternateFlow only the first key the iterator returns is examined.
      if (flag) {
        break;
      }
    }

    result.maxUsersByLevel = map;
    return result;
  }

  public String toJsonString() {
    return this.toJson().toString();
  }

  /**
   * Copies each non-null count under its level key; a default instance yields an empty object.
   * Under GWUser.alternateFlow only the first entry is copied.
   */
  public JSONObject toJson() {
    boolean flag = GWUser.alternateFlow;
    JSONObject object = new JSONObject();

    for (String key : this.maxUsersByLevel.keySet()) {
      Object value = this.maxUsersByLevel.get(key);
      if (value != null) {
        object.put(key, value);
      }

      if (flag) {
        break;
      }
    }

    return object;
  }

  /**
   * Starts empty, so lookups return 0 until fromJson replaces the map.
   */
  public GWMaxUsersPerLevel() {
    this.maxUsersByLevel = Collections.emptyMap();
  }
}
