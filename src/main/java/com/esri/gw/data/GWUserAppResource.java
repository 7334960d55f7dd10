/*
 * Describes a resource stored for a user in an app: the user, the app's client id, a key, a size
 * and an access level, all set through chained setters.
 */
package com.esri.gw.data;

public class GWUserAppResource {

  private String username;
  private String clientId;
  private String key;
  /**
   * A long, so values above Integer.MAX_VALUE fit; it is 0 until setSize is called.
   */
  private long size;
  private GWUserAppResourceAccess access;

  public GWUserAppResource setUsername(String username) {
    this.username = username;
    return this;
  }

  public GWUserAppResource setClientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  public GWUserAppResource setKey(String key) {
    this.key = key;
    return this;
  }

  public GWUserAppResource setSize(long size) {
    this.size = size;
    return this;
  }

  public GWUserAppResource setAccess(GWUserAppResourceAccess access) {
    this.access = access;
    return this;
  }

  public String getUsername() {
    return username;
  }

  public String getClientId() {
    return clientId;
  }

  public String getKey() {
    return key;
  }

  public long getSize() {
    return size;
  }

  public GWUserAppResourceAccess getAccess() {
    return access;
  }
}
