/*
 * Its single add method throws UnsupportedOperationException with the message add.
 */
package com.esri.gw.community;

public class GWUserListedAppLoginAccumulator {

  public void add(Object key, GWUserLoginInfo userLoginInfo) {
    throw new UnsupportedOperationException("add");
  }
}
