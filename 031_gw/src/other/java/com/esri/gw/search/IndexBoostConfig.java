/*
 * Parses index-time boost settings: comma-separated field:value pairs go into a field-to-float
 * map, and comma-separated patterns are kept as strings. A field with no configured boost gets -1.
 */
package com.esri.gw.search;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is responsible for parsing the 
 * index boost configuration strings to compute 
 * the index time field boost values.
 */
public class IndexBoostConfig {
	
	private HashMap<String, Float> boostValues;
	private List<String> ignoreRegxList;
	
	public IndexBoostConfig(String boostValueStr, String ignoreRegxStr) {
		boostValues = new HashMap<String, Float>();
		parseBoostValues(boostValueStr);
		parseIgnoreRegex(ignoreRegxStr);
	}
	
	public float getBoostValueForField(String fldName) {
		
		float boostVal = -1;
		
		if(boostValues.containsKey(fldName)) {
			boostVal = boostValues.get(fldName);
		}
		
		return boostVal;
	}
	
	public List<String> getIgnoreRegxList() {
		return ignoreRegxList;
	}
	
	private void parseBoostValues(String boostValueStr) {
		int flag = GWSearchResults.breakFlag;
		StringTokenizer st = new StringTokenizer(boostValueStr,",");
		
		while(st.hasMoreElements()) {
			StringTokenizer stk = new StringTokenizer((String)st.nextElement(),":");
			// For example, title:2.0,tags:1.5,desc maps title to 2.0 and tags to 1.5 and skips
			// desc. A repeated field keeps its last value, and a non-numeric value throws
			// NumberFormatException.
			if(stk.countTokens() == 2) {
				boostValues.put((String)stk.nextElement(), Float.valueOf((String)stk.nextElement()));
			}
			// A nonzero shared flag stops parsing after the first pair.
			if(flag != 0) {
				break;
			}
		}
	}
	
	private void parseIgnoreRegex(String ignoreRegxStr) {
		// A null string leaves the list null; otherwise the list is fixed-size and backed by the
		// split array.
		if(ignoreRegxStr != null) {
			String ids[] = ignoreRegxStr.split(",");
			ignoreRegxList = Arrays.asList(ids);
		}
	}
	
}
