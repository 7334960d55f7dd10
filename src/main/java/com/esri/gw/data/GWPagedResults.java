package com.esri.gw.data;

import com.esri.gw.jobevents.GWJobEvent;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One page of results (job events are listed through toJson): the page's entries with start, num, total and the next page's start (-1 at the end).
 */
public class GWPagedResults<T> {

  private List<T> results = new ArrayList<T>();
  private int start;
  private int num;
  private int total;
  private int nextStart = -1;

  /** The JSON of a page of search results, its entries under the given key, each turned to JSON by toJson. */
  @SuppressWarnings("rawtypes")
  public static JSONObject toJson(GWSearchResults results, String key, Function<GWJobEvent, JSONObject> toJson) {
    JSONObject obj = new JSONObject();
    JSONArray arr = new JSONArray();
    if (results != null && results.getResults() != null) {
      for (Object r : (List) results.getResults()) {
        arr.put(toJson.apply((GWJobEvent) r));
      }
    }
    obj.put("total", results == null ? 0 : results.getTotal());
    obj.put("start", results == null ? 0 : results.getStart());
    obj.put("num", results == null ? 0 : results.getNum());
    obj.put("nextStart", results == null ? -1 : results.getNextStart());
    obj.put(key, arr);
    return obj;
  }

  public List<T> getResults() {
    return results;
  }

  public void setResults(List<T> results) {
    this.results = results;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getNum() {
    return num;
  }

  public void setNum(int num) {
    this.num = num;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public int getNextStart() {
    return nextStart;
  }

  public void setNextStart(int nextStart) {
    this.nextStart = nextStart;
  }
}
