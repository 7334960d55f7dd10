package com.esri.gw.community;

public class GWUserLoginAccumulator {

  public void add(Object v0, GWUserLoginInfo v1) {
  }
}
