package com.esri.gw.data;

public class GWDependency {

  public static GWDependency newDependency(GWDependencyItem v0, GWDependencyItem v1) {
    return null;
  }
}
