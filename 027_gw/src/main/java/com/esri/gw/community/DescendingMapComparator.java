/*
 * Orders string-keyed maps by comparing a String value from the second map against one from the
 * first, using two lookup keys restored when the class loads.
 */
package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

class DescendingMapComparator implements Comparator<Map<String, Object>> {
   final GWCommunity community;
   private static final String[] KEYS = { decode(""), decode("") };

   // Restores a string that is stored in encoded form.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The XOR key cycles through five values by position, so index 7 gives 7 % 5 = 2 and uses
         // 64.
         switch (i % 5) {
            case 0:
               key = 107;
               break;
            case 1:
               key = 118;
               break;
            case 2:
               key = 64;
               break;
            case 3:
               key = 5;
               break;
            default:
               key = 91;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      // Interning returns the pooled instance of the restored text.
      return new String(chars).intern();
   }

   DescendingMapComparator(GWCommunity community) {
      this.community = community;
   }

   @Override
   public int compare(Map<String, Object> node1, Map<String, Object> node2) {
      // The arguments are swapped, so larger values sort first when both keys match; a missing or
      // non-String value throws NullPointerException or ClassCastException.
      return ((String)node2.get(KEYS[0])).compareTo((String)node1.get(KEYS[1]));
   }
}
