package com.esri.gw.community;

public class GWUserListedAppLoginAccumulator {

  public void add(Object v0, GWUserLoginInfo v1) {
  }
}
