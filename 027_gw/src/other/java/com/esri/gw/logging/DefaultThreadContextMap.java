/*
 * Keeps a per-thread map of string context values in a ThreadLocal. put and remove never change a
 * stored map: they copy it, change the copy and store that as an unmodifiable map, so a map
 * returned by getImmutableMapOrNull stays as it was. When the instance is disabled, put ignores
 * writes. Equality and hashing read the calling thread's map, not a map fixed at construction.
 */
package com.esri.gw.logging;

import com.esri.gw.tools.kml.node.Node;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultThreadContextMap implements ThreadContextMap {
   private final boolean enabled;
   private final ThreadLocal<Map<String, String>> contextHolder;
   private static final String emptyMapText;

   public DefaultThreadContextMap(boolean useMap, boolean inheritable) {
      this.enabled = useMap;
      this.contextHolder = createThreadLocal(useMap, inheritable);
   }

   /**
    * With inheritable set, the holder is an InheritableMapThreadLocal given the enabled flag.
    * Otherwise it is a plain ThreadLocal whose initial value is null.
    */
   static ThreadLocal<Map<String, String>> createThreadLocal(boolean parentValue, boolean inheritable) {
      return (ThreadLocal<Map<String, String>>)(inheritable ? new InheritableMapThreadLocal(parentValue) : new ThreadLocal<Map<String, String>>());
   }

   public void put(String key, String value) {
      if (this.enabled) {
         Map<String, String> map = (Map)this.contextHolder.get();
         // Each put costs one full map copy, and a thread with no map starts from an empty
         // HashMap.
         Map<String, String> copy = map == null ? new HashMap<String, String>() : new HashMap(map);
         ((Map)copy).put(key, value);
         this.contextHolder.set(Collections.unmodifiableMap((Map<? extends String, ? extends String>)copy));
      }
   }

   public String get(String key) {
      Map<String, String> map = (Map)this.contextHolder.get();
      return map == null ? null : (String)map.get(key);
   }

   public void remove(String key) {
      Map<String, String> map = (Map)this.contextHolder.get();
      if (map != null) {
         // Removing the last key leaves an empty map installed rather than none. isEmpty is then
         // true, but equals treats this map as different from a thread with no map.
         Map<String, String> copy = new HashMap(map);
         ((Map)copy).remove(key);
         this.contextHolder.set(Collections.unmodifiableMap((Map<? extends String, ? extends String>)copy));
      }

   }

   public void clear() {
      // Unlike remove, this drops the thread's entry entirely, so later reads see a null map.
      this.contextHolder.remove();
   }

   public boolean containsKey(String key) {
      Map<String, String> map = (Map)this.contextHolder.get();
      return map != null && map.containsKey(key);
   }

   public Map<String, String> getCopy() {
      Map<String, String> map = (Map)this.contextHolder.get();
      // The caller gets a mutable HashMap, empty when the thread has no map, and changing it does
      // not touch the stored context.
      return map == null ? new HashMap() : new HashMap(map);
   }

   public Map<String, String> getImmutableMapOrNull() {
      return (Map)this.contextHolder.get();
   }

   public boolean isEmpty() {
      Map<String, String> map = (Map)this.contextHolder.get();
      return map == null || map.size() == 0;
   }

   public String toString() {
      Map<String, String> map = (Map)this.contextHolder.get();
      return map == null ? emptyMapText : map.toString();
   }

   public int hashCode() {
      int flowCounter = PortalLogger.flowCounter;
      int prime = 31;
      int result = 1;
      Map<String, String> map = (Map)this.contextHolder.get();
      // Uses 1231 and 1237 as Boolean.hashCode does. With no map and enabled, 31 * 1 + 0 = 31,
      // then 31 * 31 + 1231 = 2192.
      result = 31 * result + (map == null ? 0 : map.hashCode());
      result = 31 * result + (this.enabled ? 1231 : 1237);
      if (flowCounter != 0) {
         Node.flowFlag = !Node.flowFlag;
      }
      return result;
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else {
         // The enabled flag is compared only against another DefaultThreadContextMap; any other
         // ThreadContextMap is judged on map contents alone.
         if (obj instanceof DefaultThreadContextMap) {
            DefaultThreadContextMap other = (DefaultThreadContextMap)obj;
            if (this.enabled != other.enabled) {
               return false;
            }
         }

         if (!(obj instanceof ThreadContextMap)) {
            return false;
         } else {
            ThreadContextMap other = (ThreadContextMap)obj;
            Map<String, String> map = (Map)this.contextHolder.get();
            Map<String, String> otherMap = other.getImmutableMapOrNull();
            // A null map matches only a null map. An empty map does not match null, even though
            // both add 0 in hashCode.
            if (map == null) {
               if (otherMap != null) {
                  return false;
               }
            } else if (!map.equals(otherMap)) {
               return false;
            }

            return true;
         }
      }
   }

   // Decodes the string constant: each character is XORed with a five-value key.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      do {
         int key;
         switch (index % 5) {
            case 0:
               key = 38;
               break;
            case 1:
               key = 56;
               break;
            case 2:
               key = 115;
               break;
            case 3:
               key = 15;
               break;
            default:
               key = 43;
               break;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      } while (index < length);

      emptyMapText = (new String(chars)).intern();
   }
}
