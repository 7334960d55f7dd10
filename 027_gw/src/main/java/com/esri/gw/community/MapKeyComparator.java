package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders maps by string entries, comparing the second map's entry with the first's.
 */
class MapKeyComparator implements Comparator<Map<String, Object>> {

  final GWCommunity community;
  MapKeyComparator(GWCommunity community) {
    this.community = community;
  }

  @Override
  public int compare(Map<String, Object> m1, Map<String, Object> m2) {
    return ((String)m2.get(keys[1])).compareTo((String)m1.get(keys[0]));
  }
  private static final String[] keys = { decode(""), decode("") };

  // Strings are masked by XOR with a repeating five-value key
  private static String decode(String masked){
    char[] toChar=masked.toCharArray();
    int i=0;
    while (i < toChar.length) {
      int mask;
      switch(i%5){
        case 0: mask=71; break;
        case 1: mask=71; break;
        case 2: mask=20; break;
        case 3: mask=99; break;
        default: mask=61; break;
      }
      toChar[i]=(char)(toChar[i]^mask);
      i++;
    }
    return new String(toChar).intern();
  }
}
