/*
 * Holds a list string read through getList and declares addDependency, which takes a GWDependency.
 */
package com.esri.gw.data;

public class GWItemDependencyList {

  private String list;

  public String getList() {
    return list;
  }

  public void addDependency(GWDependency dep) {
    throw new UnsupportedOperationException("addDependency");
  }
}
