/*
 * Holds two maps about a user's licensed apps, entitlement sets and client ids, each keyed by a
 * string; the getters return the maps themselves.
 */
package com.esri.gw.data;

import java.util.Map;
import java.util.Set;

public class GWUserLicensedApps {

  private Map<String, Set<String>> appEntitlements;
  private Map<String, String> appClientIds;

  public Map<String, Set<String>> getAppEntitlements() {
    return appEntitlements;
  }

  public boolean isUserLicensedFor(String v0) {
    return false;
  }

  public Map<String, String> getAppClientIds() {
    return appClientIds;
  }
}
