package com.esri.gw.data;

import com.esri.gw.proxy.GWProxyParams;

public class GWProxyAccess {

  public GWProxyParams toServerProxyParams(String v0, String v1) {
    return null;
  }
}
