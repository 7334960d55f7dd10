/*
 * Declares a static method that turns a list of GWAppProxyInfo into a JSONArray.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONArray;
import java.util.List;

public class GWAppProxyInfo {

  public static JSONArray toJsonArray(List<GWAppProxyInfo> data) {
    throw new UnsupportedOperationException("toJsonArray");
  }
}
