package com.esri.gw.data;

import java.util.List;

public class GWAppProxyInfo {

  public static Object toJsonArray(List<GWAppProxyInfo> v0) {
    return null;
  }
}
