/*
 * Orders maps by their String values, fetched under two keys that a static initializer builds
 * once; map2's value is the receiver, so the usual argument order is reversed.
 */
package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

class MapValueComparator implements Comparator<Map<String, Object>> {
    final GWCommunity community;
    MapValueComparator(GWCommunity psource) {
        community = psource;
    }

    @Override
    public int compare(Map<String, Object> map1, Map<String, Object> map2) {
        // Both values must be Strings, and the value from map2 must be non-null, or the comparison
        // throws.
        return ((String)map2.get(keys[1])).compareTo((String)map1.get(keys[0]));
    }

private static final String[] keys;
static {
    String[] strings = new String[2];
    strings[0] = decode("");
    strings[1] = decode("");

    keys = strings;
}

/** Reverses the per-character XOR masking of the embedded strings. */
private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int i = 0;
    while (i < chars.length) {
        int mask;
        // The character's position modulo 5 picks its mask, so the five masks repeat every five
        // characters.
        switch (i % 5) {
            case 0:
                mask = 48;
                break;
            case 1:
                mask = 5;
                break;
            case 2:
                mask = 51;
                break;
            case 3:
                mask = 77;
                break;
            default:
                mask = 59;
                break;
        }
        chars[i] = (char) (chars[i] ^ mask);
        i++;
    }
    // Interning returns the pooled instance for equal strings.
    return new String(chars).intern();
}
}
