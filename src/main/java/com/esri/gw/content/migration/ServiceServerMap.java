/*
 * Read-only pair of a boolean serviceItemId and a String serverId; the class itself never assigns
 * either.
 */
package com.esri.gw.content.migration;

public class ServiceServerMap {

  private boolean serviceItemId;
  private String serverId;

  public boolean getServiceItemId() {
    return serviceItemId;
  }

  public String getServerId() {
    return serverId;
  }
}
