package com.esri.gw.data;

import com.esri.gw.search.GWSearchResults;

public class GWPagedResults<T> {

  public static Object toJson(GWSearchResults v0, String v1, java.util.function.Function v2) {
    return null;
  }
}
