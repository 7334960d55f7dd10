/*
 * Holds one page of search hits along with its paging numbers and aggregations, and renders them
 * as JSON or as text. Callers fill an instance through the chained setters and addResult, then
 * read it back through toJsonObject or toString. The next start, the current page and the page
 * count are derived on demand from start, num and total, unless nextStart was set explicitly. The
 * static flag singlePass is shared by every instance and by IndexBoostConfig, and when true it
 * cuts each loop here after its first element.
 */
package com.esri.gw.search;

import com.esri.gw.GWApiVersion;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupResponse;
import com.esri.gw.index.common.GwAggregation;
import com.esri.gw.index.common.GwAggregations;
import com.esri.gw.index.common.GwTermsAggregation;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic in the result type R, but resultsToJson renders only GWGroup results; for any other R it
 * yields an empty JSON array.
 */
public class GWSearchResults<R> implements Serializable {

    private static final long serialVersionUID = 1L;
    String query;
    /**
     * Total number of matches across all pages, while start is the offset of this page and num the
     * page size; all three feed getNextStart, getCurrPage and getTotalPages.
     */
    int total;
    int start;
    int num;
    // nextStart:-1, final page -> nextStart = -1  
    int nextStart = -1; // for paging
    /**
     * Neither nextKey nor lastKeyset is read by any other method here: toJsonObject and toString
     * leave both out, so they travel only through their own accessors.
     */
    String nextKey;
    Object[] lastKeyset;
    
    /**
     * Starts as an empty ArrayList, so addResult works on a fresh instance; setResults replaces
     * this list by reference, and passing null there makes a later addResult throw
     * NullPointerException.
     */
    List<R> results = new ArrayList<R>();
    
    /**
     * Only stored and returned; the JSON output reads aggregationList, never this field.
     */
    private GwAggregations aggregations;
    private List<GwAggregation> aggregationList;
    
    /**
     * Static and mutable, so setting it affects every instance and also IndexBoostConfig's boost
     * parsing: when true, aggregationsToJsonObject, resultsToJson and that parser each stop after
     * their first loop pass.
     */
    public static boolean singlePass = false;
    public static int breakFlag = 0;

    /**
     * Seventeen labels and JSON keys built once in the static initializer below; toString,
     * aggregationsToJsonObject and toJsonObject index into it by fixed position, so the slot
     * numbers must stay aligned with those uses.
     */
    private static final String[] STRINGS;

    // decodes the XOR-masked string table
    static {
        String[] table = new String[17];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextState = -1;
        // Each pass of this loop produces one entry, and the state switch chooses the next slot:
        // the default branch fills slot 0 first, each numbered case fills the next slot up, and
        // state 15 fills slot 16 and publishes the table.
        outer: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 5;
                                break;
                            case 2:
                                key = 91;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 52;
                                break;
                        }
                        work[index] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    int end = limit;
                    switch (state) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextState = 1;
                            continue outer;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextState = 2;
                            continue outer;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextState = 3;
                            continue outer;
                        case 3:
                            target[slot] = decoded;
                            target = table;
                            slot = 5;
                            encoded = "";
                            nextState = 4;
                            continue outer;
                        case 4:
                            target[slot] = decoded;
                            target = table;
                            slot = 6;
                            encoded = "";
                            nextState = 5;
                            continue outer;
                        case 5:
                            target[slot] = decoded;
                            target = table;
                            slot = 7;
                            encoded = "";
                            nextState = 6;
                            continue outer;
                        case 6:
                            target[slot] = decoded;
                            target = table;
                            slot = 8;
                            encoded = "";
                            nextState = 7;
                            continue outer;
                        case 7:
                            target[slot] = decoded;
                            target = table;
                            slot = 9;
                            encoded = "";
                            nextState = 8;
                            continue outer;
                        case 8:
                            target[slot] = decoded;
                            target = table;
                            slot = 10;
                            encoded = "";
                            nextState = 9;
                            continue outer;
                        case 9:
                            target[slot] = decoded;
                            target = table;
                            slot = 11;
                            encoded = "";
                            nextState = 10;
                            continue outer;
                        case 10:
                            target[slot] = decoded;
                            target = table;
                            slot = 12;
                            encoded = "";
                            nextState = 11;
                            continue outer;
                        case 11:
                            target[slot] = decoded;
                            target = table;
                            slot = 13;
                            encoded = "";
                            nextState = 12;
                            continue outer;
                        case 12:
                            target[slot] = decoded;
                            target = table;
                            slot = 14;
                            encoded = "";
                            nextState = 13;
                            continue outer;
                        case 13:
                            target[slot] = decoded;
                            target = table;
                            slot = 15;
                            encoded = "";
                            nextState = 14;
                            continue outer;
                        case 14:
                            target[slot] = decoded;
                            target = table;
                            slot = 16;
                            encoded = "";
                            nextState = 15;
                            continue outer;
                        case 15:
                            target[slot] = decoded;
                            STRINGS = table;
                            break outer;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextState = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }
    
    public GWSearchResults() {
    }

    public String getQuery() {
        return query;
    }

    /**
     * The setters for query, total, start, num and results return this so calls can be chained,
     * while setNextStart, setNextKey, setLastKeyset and the aggregation setters return void.
     */
    public GWSearchResults<R> setQuery(String query) {
        this.query = query;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public GWSearchResults<R> setTotal(int total) {
        this.total = total;
        return this;
    }

    public int getStart() {
        return start;
    }

    public GWSearchResults<R> setStart(int start) {
        this.start = start;
        return this;
    }

    public int getNum() {
        return num;
    }

    public GWSearchResults<R> setNum(int num) {
        this.num = num;
        return this;
    }

    public List<R> getResults() {
        return results;
    }

    public GWSearchResults<R> setResults(List<R> results) {
        this.results = results;
        return this;
    }

    /**
     * Appends to whichever list is current, which is the list setResults last installed if it was
     * called.
     */
    public GWSearchResults<R> addResult(R result) {
        this.results.add(result);
        return this;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }

    /**
     * An explicit nextStart other than -1 wins. Otherwise the next offset is start + num, or -1
     * once that sum passes total: with total 25 and num 10, start 10 gives 20, while start 20
     * gives 30, which exceeds 25, so -1.
     */
    public int getNextStart() {
        if (nextStart != -1) {
            return nextStart;
        }

        int nextStr = start + num;
        if (nextStr > total) {
            nextStr = -1;
        }
        return nextStr;
    }

    public void setNextKey(String nextKey) {
        this.nextKey = nextKey;
    }

    public String getNextKey() {
        return nextKey;
    }

    public Object[] getLastKeyset() {
        return lastKeyset;
    }

    public void setLastKeyset(Object[] lastKeyset) {
        this.lastKeyset = lastKeyset;
    }

    /**
     * Returns -1 when num is zero or negative, guarding the division. Otherwise the page is start
     * / num rounded up: start 0 gives 0, start 20 with num 10 gives 2, and start 25 gives 3.
     */
    public int getCurrPage() {
        if (num <= 0) {
            return -1;
        }
        double pages = start / (double)num;
        return (int) Math.ceil(pages);
    }
    
    /**
     * Uses the same guard on num; otherwise the result is total / num rounded up, so 25 matches at
     * 10 per page give 3 pages and 0 matches give 0.
     */
    public int getTotalPages() {
        if (num <= 0) {
            return -1;
        }
        double pages = total / (double)num;
        return (int) Math.ceil(pages);
    }

    /**
     * Joins the counts, the derived current page and page count, and the query with labels from
     * STRINGS, then appends the results after a newline using the list's own toString.
     */
    @Override
    public String toString() {
        return STRINGS[10] + total
                + STRINGS[12] + start
                + STRINGS[9] + num 
                + STRINGS[11] + getCurrPage()
                + STRINGS[7] + getTotalPages()
                + STRINGS[8] + query
                + "\n" + results;
    }
    
    /**
     * Builds an object whose array holds one entry per terms aggregation in aggregationList, with
     * its name (with every occurrence of the STRINGS[15] text removed) and its buckets from
     * toBucketsArr. Aggregations of other types are skipped, and when nothing was added, including
     * when the list is null, the method returns null rather than an empty object.
     */
    public JSONObject aggregationsToJsonObject() {
        JSONArray aggsList = new JSONArray();
        JSONObject aggsObj = new JSONObject().put(STRINGS[14], aggsList);
        if (aggregationList != null) {
            for (GwAggregation ag : aggregationList) {
                if (ag instanceof GwTermsAggregation) {
                    JSONObject agObj = new JSONObject();
                    String aggName = ag.getName().replace(STRINGS[15], "");
                    agObj.put(STRINGS[16], aggName);
                    agObj.put(STRINGS[13], ((GwTermsAggregation)ag).toBucketsArr());
                    aggsList.put(agObj);
                }
                // With singlePass set, the loop ends after the first aggregation even when that
                // one was skipped as a non-terms aggregation, in which case the method returns
                // null.
                if (singlePass) {
                    break;
                }
            }
        }
        if (aggsList.length() == 0) {
            aggsObj = null;
        }
        return aggsObj;
    }

    /**
     * Writes query, total, start, num and the derived next start, then the rendered results. The
     * aggregation key is added only when aggregationList is non-empty, and its value may still be
     * null when none of the listed aggregations is a terms aggregation.
     */
    public JSONObject toJsonObject(GWApiVersion v) {
        JSONObject json = new JSONObject();
        json.put(STRINGS[0],    query).
             put(STRINGS[2],    total).
             put(STRINGS[1],    start).
             put(STRINGS[3],    num).
             put(STRINGS[4],    getNextStart());
        json.put(STRINGS[6], resultsToJson(v));
        if (!GWUtil.isEmptyCollection(aggregationList)) {
            json.put(STRINGS[5], aggregationsToJsonObject());
        }
        return json;
    }

    public JSONArray resultsToJson(GWApiVersion v) {
        JSONArray json  = new JSONArray();
        
        if (GWUtil.isEmptyCollection(results)) {
            // nothing to do
        } else {
            // Only the first element's type decides the path. If it is a GWGroup, every element is
            // cast to GWGroup, so a list that mixes in other types throws ClassCastException at
            // the first of them; otherwise the array stays empty. Each group is wrapped by
            // GWGroupResponse.newGroupResponse for the given API version with the flag true, and
            // its JSON is appended in list order.
            Object o = results.get(0);
            if (o instanceof GWGroup) {
                for (R r : results) {
                    GWGroupResponse res = GWGroupResponse.newGroupResponse(
                            (GWGroup)r, v, true);
                    json.put(res.toJson());
                    if (singlePass) {
                        break;
                    }
                }
            }
        }
        return json;
    }

    public GwAggregations getAggregations() {
        return aggregations;
    }

    public void setAggregations(GwAggregations aggregations) {
        this.aggregations = aggregations;
    }
    
    public List<GwAggregation> getAggregationList() {
        return aggregationList;
    }

    /**
     * Stored as given; this list drives both the emptiness check in toJsonObject and the loop in
     * aggregationsToJsonObject.
     */
    public void setAggregationList(List<GwAggregation> aggregationList) {
        this.aggregationList = aggregationList;
    }
    
}
