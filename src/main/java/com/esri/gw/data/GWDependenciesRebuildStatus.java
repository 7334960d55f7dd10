/*
 * Records a rebuild state, an id and a hostname. The no-argument constructor leaves all three
 * null. The two-argument constructor sets hostname and id, and state stays null until setState is
 * called.
 */
package com.esri.gw.data;

public class GWDependenciesRebuildStatus {

  private GWDependenciesRebuildStateType state;
  private String id;
  private String hostname;

  public GWDependenciesRebuildStatus() {
  }

  /**
   * Arguments come hostname first and then id, the reverse of the field order.
   */
  public GWDependenciesRebuildStatus(String hostname, String id) {
    this.hostname = hostname;
    this.id = id;
  }

  public GWDependenciesRebuildStatus setState(GWDependenciesRebuildStateType state) {
    this.state = state;
    return this;
  }

  public GWDependenciesRebuildStatus setId(String id) {
    this.id = id;
    return this;
  }

  public GWDependenciesRebuildStatus setHostname(String hostname) {
    this.hostname = hostname;
    return this;
  }

  public String getHostname() {
    return hostname;
  }
}
