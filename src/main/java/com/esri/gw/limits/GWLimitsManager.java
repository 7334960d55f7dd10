/*
 * Offers a limit-cache clear and a limit lookup by type, name and org id; both throw
 * UnsupportedOperationException named after the method.
 */
package com.esri.gw.limits;

import com.esri.gw.data.GWLimit;

public class GWLimitsManager {

  public void clearLimitCache(GWLimit gwLimit) {
    throw new UnsupportedOperationException("clearLimitCache");
  }

  public GWLimit getGWLimitsByTypeByName(String type, String name, String orgId) {
    throw new UnsupportedOperationException("getGWLimitsByTypeByName");
  }
}
