/*
 * Holds a participant's config, item delete policy and portal id behind getters; nothing here
 * assigns them, so a new instance returns null from each.
 */
package com.esri.gw.collaboration;

import com.esri.gw.util.json.JSONObject;

public class CollaborationParticipant {

  private JSONObject config;
  private CollaborationItemDeletePolicy itemDeletePolicy;
  private String portalId;

  public JSONObject getConfig() {
    return config;
  }

  public CollaborationItemDeletePolicy getItemDeletePolicy() {
    return itemDeletePolicy;
  }

  public String getPortalId() {
    return portalId;
  }
}
