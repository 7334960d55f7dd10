/*
 * Holds a config object, id and name behind getters; no constructor or setter here assigns them.
 */
package com.esri.gw.collaboration;

import com.esri.gw.util.json.JSONObject;

public class Collaboration {

  private JSONObject config;
  private String id;
  private String name;

  public JSONObject getConfig() {
    return config;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
