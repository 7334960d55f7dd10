/*
 * Sorts community entries, each a map from field names to values, by a string field in descending
 * order. The field names are decoded once in the static initializer, and compare reads them on
 * every comparison.
 */
package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

class ReverseStringComparator implements Comparator<Map<String, Object>>  {
    
        final GWCommunity community;
        private static final String[] sortKeys;
        
        static {
            String[] keys = new String[2];
            keys[0] = decode("");
            keys[1] = decode("");
            // The array is assigned only after both names are decoded, so compare always sees
            // finished keys.
            sortKeys = keys;
        }
        
        // XOR each character with a rolling five-value key
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key = index % 5;
                key = key == 0 ? 69 : key == 1 ? 52 : key == 2 ? 126 : key == 3 ? 62 : 50;
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            // Interning returns the shared canonical instance of the decoded text.
            return new String(chars).intern();
        }
        
        ReverseStringComparator(GWCommunity _this) {
            super();
            this.community = _this;
        }
        
	    @Override
        public int compare(Map<String, Object> map1, Map<String, Object> map2) {
            String values1 = (String) map1.get(sortKeys[0]);
            String values2 = (String) map2.get(sortKeys[1]);
            // The arguments are swapped so that larger strings sort first. Both looked-up values
            // must be non-null Strings, or the cast or compareTo throws.
            int rslt = values2.compareTo(values1);
	    	return rslt;
	    }
}
