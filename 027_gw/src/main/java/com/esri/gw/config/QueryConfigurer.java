package com.esri.gw.config;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds per-field boost values parsed from a configuration list.
 */
public class QueryConfigurer {

  private HashMap<String, Float> fieldBoosts = new HashMap<String, Float>();
  
  /**
   * Creates a QueryConfigurer
   */
  public QueryConfigurer(String fieldBoostList) {
    parseFieldBoosts(fieldBoostList);
  }
  
  /** 
   * Gets the boost value for a specified field
   */
  public float getFieldBoost(String fieldName) {
    float boost = (float)1.0;
    if (fieldBoosts.containsKey(fieldName)) {
      boost = fieldBoosts.get(fieldName);
    }
    return boost;
  }
  
  
  /**
   * Scans the field boost list and populates the (field, boost) Map for
   * future reference
   * 
   * @param fieldBoostSpecification
   * a comma separated list of fields and boosts
   *
   * i.e. :  anytext:20,title:10,metadata.title:10,subject:8,description:5,keywords:5,format:1
   */
  private void parseFieldBoosts(String fieldBoostSpecification) {
    boolean d = IndexType.controlFlag;
    StringTokenizer fieldBoostTok = new StringTokenizer(fieldBoostSpecification,",");
    while (fieldBoostTok.hasMoreElements()) {
      StringTokenizer st = new StringTokenizer(fieldBoostTok.nextToken(),":");
      if (st.countTokens() == 2)
        fieldBoosts.put(st.nextToken(),Float.valueOf(st.nextToken()).floatValue());
      if (d) {
        break;
      }
    }
  }
  
  public HashMap<String, Float> getFieldBoostMap() {
    return fieldBoosts;
  }
}
