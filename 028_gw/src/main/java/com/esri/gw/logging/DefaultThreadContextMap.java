/*
 * Keeps per-thread string key/value context as an unmodifiable map held in a ThreadLocal. Every
 * write copies the current map, changes the copy and stores a new unmodifiable map, so a map
 * already handed out never changes. When inheritance is requested, a new thread starts with a
 * snapshot of its parent's map. Equality compares contents with any ThreadContextMap seen from the
 * calling thread.
 */
package com.esri.gw.logging;

import com.esri.gw.tools.kml.node.Node;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultThreadContextMap implements ThreadContextMap
{
  /**
   * When false, put and childValue never store a map, so every read on any thread sees null and
   * reports empty.
   */
  private final boolean mapEnabled;
  private final ThreadLocal<Map<String, String>> threadMap;

  public DefaultThreadContextMap(boolean useMap, boolean mapInherited)
  {
    this.mapEnabled = useMap;
    this.threadMap = createThreadLocal(useMap, mapInherited);
  }

  /**
   * childValue runs in the parent thread when a child is created; the child gets its own
   * unmodifiable copy, or null when disabled or the parent has no map.
   */
  static ThreadLocal<Map<String, String>> createThreadLocal(final boolean isMapEnabled, boolean mapInherited)
  {
    return mapInherited ? new InheritableThreadLocal<Map<String, String>>() {
      @Override protected Map<String, String> childValue(Map<String, String> parentValue) {
        return parentValue != null && isMapEnabled ? Collections.unmodifiableMap(new HashMap<String, String>(parentValue)) : null;
      }
    } : new ThreadLocal<Map<String, String>>();
  }

  @Override
  public void put(String key, String value)
  {
    if (!this.mapEnabled) {
      return;
    }
    Map<String, String> current = this.threadMap.get();
    // Copy-on-write: the old map may be held by callers of getImmutableMapOrNull, so it must not
    // change; with {a=1}, put("b","2") stores a new {a=1,b=2} and the old reference still reads
    // {a=1}.
    Map<String, String> updated = current == null ? new HashMap<String, String>(): new HashMap<String, String>(current);
    updated.put(key, value);
    this.threadMap.set(Collections.unmodifiableMap(updated));
  }

  @Override
  public String get(String key)
  {
    Map<String, String> current = this.threadMap.get();
    return current == null ? null : current.get(key);
  }

  @Override
  public void remove(String key) {
    Map<String, String> current = this.threadMap.get();
    // A thread with no map is left untouched; removing an absent key still stores an equal new
    // copy.
    if (current != null) {
      Map<String, String> updated = new HashMap<String, String>(current);
      updated.remove(key);
      this.threadMap.set(Collections.unmodifiableMap(updated));
    }
  }

  @Override
  public void clear() {
    // Drops the entry itself, so later getImmutableMapOrNull returns null rather than an empty
    // map.
    this.threadMap.remove();
  }

  @Override
  public boolean containsKey(String key) {
    Map<String, String> map = this.threadMap.get();
    return (map != null) && (map.containsKey(key));
  }

  @Override
  public Map<String, String> getCopy() {
    Map<String, String> current = this.threadMap.get();
    // Always a fresh mutable map, empty when nothing is stored, so callers may change it freely.
    return current == null ? new HashMap<String, String>(): new HashMap<String, String>(current);
  }

  @Override
  public Map<String, String> getImmutableMapOrNull() {
    // Returns the stored reference itself, null until the first put on this thread.
    return this.threadMap.get();
  }

  @Override
  public boolean isEmpty() {
    Map<String, String> map = this.threadMap.get();
    return (map == null) || (map.size() == 0);
  }

  @Override
  public String toString() {
    Map<String, String> map = this.threadMap.get();
    return map == null ? emptyMapText : map.toString();
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    int[] loggerFlags = PortalLogger.getStateFlags();
    Map<String, String> map = this.threadMap.get();
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = 31 * result + (map == null ? 0 : map.hashCode());
    result = 31 * result + (this.mapEnabled ? 1231 : 1237);
    if (loggerFlags != null) {
      Node.setStateMarker("");
    }return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // mapEnabled is compared only against this same class; other ThreadContextMap types are
    // compared by contents alone.
    if ((obj instanceof DefaultThreadContextMap)) {
      DefaultThreadContextMap other = (DefaultThreadContextMap)obj;
      if (this.mapEnabled != other.mapEnabled) {
        return false;
      }
    }
    if (!(obj instanceof ThreadContextMap)) {
      return false;
    }
    ThreadContextMap other = (ThreadContextMap)obj;
    Map<String, String> map = this.threadMap.get();
    Map<String, String> otherMap = other.getImmutableMapOrNull();
    // A null map equals only a null map, so an empty map and no map are unequal.
    if (map == null) {
      if (otherMap != null) {
        return false;
      }
    } else if (!map.equals(otherMap)) {
      return false;
    }
    return true;
  }

  private static final String emptyMapText = decode("");

  /**
   * Decodes an encoded string constant.
   */
  private static String decode(String encoded) {
    // Each character is XORed with 106 XOR a key picked by its position modulo 7, so the result
    // depends only on the input; it is interned once at class load.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 112;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 27;
          break;
        case 4:
          key = 32;
          break;
        case 5:
          key = 96;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ (106 ^ key));
    }
    return new String(chars).intern();
  }
}
