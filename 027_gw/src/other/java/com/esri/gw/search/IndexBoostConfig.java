package com.esri.gw.search;

import com.esri.gw.util.GWUtil;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class IndexBoostConfig {

    private HashMap<String, Float> boostValues = new HashMap<String, Float>();
    private List<Pattern> ignoreRegxList;
    private List<Pattern> tagOrKeywordIgnoreRegxList;

    public IndexBoostConfig(String boostValueStr, String ignoreRegxStr, 
            String tagOrKeywordIgnoreRegxStr) {
        parseBoostValues(boostValueStr);     
        parseIgnoreRegx(ignoreRegxStr);
        parseTagOrKeywordIgnoreRegx(tagOrKeywordIgnoreRegxStr);
    }
    
    /**
     * Get boost value for field name, or -1 if none is configured.
     */
    public float getBoostValueForField(String fieldName) {
        float boosVal = -1f;
        if (boostValues.containsKey(fieldName)) {
            boosVal = boostValues.get(fieldName);
        }
        return boosVal;
    }
    
    /**
     * List of regex to be ignored when indexing.
     * If indexed field value matches any of patterns then it's ignored.
     * @return List<Pattern>
     */
    public List<Pattern> getIgnoreRegxList() {
        return ignoreRegxList;
    }

    /**
     * List of tag or keywords regex to be ignored when indexing.
     * If indexed field value matches any of patterns then it's ignored.
     * @return List<Pattern>
     */
    public List<Pattern> getTagOrKeywordIgnoreRegxList() {
        return tagOrKeywordIgnoreRegxList;
    }
    
    private void parseBoostValues(String boostConfig) {
        // value looks like: title:3.0,snippet:2.0,tags:2.0
        StringTokenizer stkn = new StringTokenizer(boostConfig, ",");
        while (stkn.hasMoreElements()) {
            StringTokenizer fieldBoostStkn = new StringTokenizer(stkn.nextToken(), ":");
            if(fieldBoostStkn.countTokens() == 2){
                this.boostValues.put(fieldBoostStkn.nextToken(), 
                        Float.valueOf(fieldBoostStkn.nextToken()));
            }
            if (GWSearchResults.singlePass) {
                break;
            }
        }
    }
    
    private void parseIgnoreRegx(String regx){
        if (regx != null) {
            // convert to multiple regx
            this.ignoreRegxList = GWUtil.toRegexPatterns(regx.split(","));
        }
    }
    
    private void parseTagOrKeywordIgnoreRegx(String regx){
        if (regx != null) {
            // convert to multiple regx
            this.tagOrKeywordIgnoreRegxList = GWUtil.toRegexPatterns(regx.split(","));
        }
    }
    
}
