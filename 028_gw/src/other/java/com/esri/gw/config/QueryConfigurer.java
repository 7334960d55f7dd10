/*
 * Turns a comma-separated list of field:boost pairs into a map of boost factors and answers
 * lookups from it. Fields that were never listed get a boost of 1.
 */
package com.esri.gw.config;

import java.util.HashMap;
import java.util.StringTokenizer;

public class QueryConfigurer {
    
    private HashMap<String,Float> fieldBoosts = new HashMap<String,Float>();

    public QueryConfigurer(String fieldBoostList) {
                
        parseFieldBoosts(fieldBoostList);
    }

    public float getFieldBoost(String field) {
        
        // Neutral default, so an unlisted field such as "body" returns 1.0.
        float boost = 1f;
        if (fieldBoosts.containsKey(field)) {

            boost = fieldBoosts.get(field).floatValue();

        }

        return boost;
    }

    private void parseFieldBoosts(String fieldBoostList) {
        
        final int defaultLimit = IndexType.flowFlag();
        final int dftReplacement = defaultLimit;
        
        // A null list would make the tokenizer throw NullPointerException from the constructor.
        StringTokenizer st = new StringTokenizer(fieldBoostList, ",");
        
        while (st.hasMoreElements()) {
            
            StringTokenizer fb = new StringTokenizer(st.nextToken(), ":");

            // An entry must split into exactly two parts; "title:2.5" stores title as 2.5, while
            // "title" or "a:b:c" is skipped.
            if(fb.countTokens() == 2) {
                
                String field = fb.nextToken();
                
                // Text that is not a number throws NumberFormatException out of the constructor,
                // and a repeated field keeps its last value.
                float boost = Float.valueOf(fb.nextToken()).floatValue();

                fieldBoosts.put(field, boost);
            }
            
            // a non-zero flag stops parsing after the first entry
            if (dftReplacement != 0)
                break;
        }
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter later getFieldBoost
     * results.
     */
    public HashMap<String,Float> getFieldBoostMap() {
        
        return fieldBoosts;
    }
}
