/*
 * Parses a boost string and three comma-separated regex strings once, at construction, and then
 * serves the results read-only. The boost string becomes a field-to-boost map that
 * getBoostValueForField reads, and each regex string is split on commas and turned into a Pattern
 * list by GWUtil.toRegexPatterns.
 */
package com.esri.gw.search;

import com.esri.gw.util.GWUtil;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Holds boost factors for configured fields.
 * Also, it holds a regex list for ignore, a regex list for notIgnore and a regex list for Tag and Keywords
 *
 */
public class IndexBoostConfig {

    private HashMap<String, Float> boostValues = new HashMap<String, Float>();
    private List<Pattern> ignoreRegxList;
    private List<Pattern> notIgnoreRegxList;
    private List<Pattern> tagOrKeywordIgnoreRegxList;

    public IndexBoostConfig(String boostValueStr, String ignoreRegxStr, String tagOrKeywordIgnoreRegxStr, String notIgnoreRegxStr) {
        parseBoostValues(boostValueStr);
        setIgnoreRegxList(ignoreRegxStr);
        setTagOrKeywordIgnoreRegxList(tagOrKeywordIgnoreRegxStr);
        setNotIgnoreRegxList(notIgnoreRegxStr);
    }

    /**
     * Returns -1 for fields absent from the map; for example, with "title:2" configured, title
     * gives 2.0 and body gives -1.
     */
    public float getBoostValueForField(String fieldName) {
        float boostValue = -1;
        if (boostValues.containsKey(fieldName)) {
            boostValue = boostValues.get(fieldName);
        }
        return boostValue;
    }

    public List<Pattern> getIgnoreRegxList() {
        return this.ignoreRegxList;
    }

    public List<Pattern> getTagOrKeywordIgnoreRegxList() {
        return this.tagOrKeywordIgnoreRegxList;
    }

    public List<Pattern> getNotIgnoreRegxList() {
        return this.notIgnoreRegxList;
    }

    // Parses comma separated "field:boost" pairs
    private void parseBoostValues(String boostValueStr) {
        // The string must be non-null, because StringTokenizer reads its length, and empty tokens
        // such as those from ",," are skipped. Only pairs with exactly two parts are kept, so
        // "title:2,bad,a:b:c" stores only title with 2.0. Keys are not trimmed, a non-numeric
        // boost makes the constructor throw NumberFormatException, and a repeated field keeps its
        // last value.
        StringTokenizer pairs = new StringTokenizer(boostValueStr, ",");
        while (pairs.hasMoreElements()) {
            StringTokenizer pair = new StringTokenizer(pairs.nextToken(), ":");
            if (pair.countTokens() == 2) {
                boostValues.put(pair.nextToken(), Float.valueOf(pair.nextToken()));
            }
        }
    }

    private void setIgnoreRegxList(String ignoreRegxStr) {
        // A null string leaves this list null, so its getter then returns null; the other two
        // regex setters handle null the same way.
        if (ignoreRegxStr != null) {
            this.ignoreRegxList = GWUtil.toRegexPatterns(ignoreRegxStr.split(","));
        }
    }

    private void setTagOrKeywordIgnoreRegxList(String tagOrKeywordIgnoreRegxStr) {
        if (tagOrKeywordIgnoreRegxStr != null) {
            this.tagOrKeywordIgnoreRegxList = GWUtil.toRegexPatterns(tagOrKeywordIgnoreRegxStr.split(","));
        }
    }

    private void setNotIgnoreRegxList(String notIgnoreRegxStr) {
        if (notIgnoreRegxStr != null) {
            this.notIgnoreRegxList = GWUtil.toRegexPatterns(notIgnoreRegxStr.split(","));
        }
    }
}
