/*
 * Parses a string of comma-separated name:boost pairs into a map and answers boost lookups,
 * returning 1.0 for fields that were not configured.
 */
package com.esri.gw.config;

import java.util.HashMap;
import java.util.StringTokenizer;

/*
 * Holds per-field boost values used by queries.
 */
public class QueryConfigurer {
  
  // field name -> boost
  private HashMap<String, Float> fieldBoosts = new HashMap();
  
  public QueryConfigurer(String fieldBoost)
  {
    parseFieldBoosts(fieldBoost);
  }
  
  public float getFieldBoost(String fieldName)
  {
    float value = 1.0F;
    if (this.fieldBoosts.containsKey(fieldName))
    {
      Float config = this.fieldBoosts.get(fieldName);
      value = config.floatValue();
    }
    
    return value;
  }
  
  // parses a comma separated list of name:boost pairs
  private void parseFieldBoosts(String fieldBoostStr)
  {
    boolean enabled = RelationshipConfig.RelationshipType.enabled;
    StringTokenizer fieldBooster = new StringTokenizer(fieldBoostStr, ",");
    while (fieldBooster.hasMoreElements())
    {
      String fieldBoostToken = fieldBooster.nextToken();
      StringTokenizer fieldvalues = new StringTokenizer(fieldBoostToken, ":");
      
      // A token that does not split into exactly two parts on the colon, such as title or a:b:c,
      // is skipped. For title:2,tags:0.5 the map gets title 2.0 and tags 0.5, and a later pair for
      // the same name replaces an earlier one. A non-numeric boost makes Float.valueOf throw
      // NumberFormatException out of the constructor.
      if (fieldvalues.countTokens() == 2) {
        this.fieldBoosts.put(fieldvalues.nextToken(), Float.valueOf(fieldvalues.nextToken()));
      }
      // When RelationshipType.enabled is set, only the first token is parsed.
      if (enabled) {
        break;
      }
    }
  }
  
  public HashMap<String, Float> getFieldBoostMap()
  {
    // Returns the live map, so changes made by callers affect later getFieldBoost results.
    return this.fieldBoosts;
  }
}
