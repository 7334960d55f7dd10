/*
 * Holds a service webhook's owner id and its modified time as a Date, each read through a getter.
 */
package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;

public class ServiceWebhook {

  private String ownerId;
  private Date modified;

  public static ServiceWebhook fromJson(JSONObject jsonObj) {
    throw new UnsupportedOperationException("fromJson");
  }

  public String getOwnerId() {
    return ownerId;
  }

  public Date getModified() {
    return modified;
  }
}
