/*
 * Declares a static factory that builds a dependency from two GWDependencyItem values.
 */
package com.esri.gw.data;

public class GWDependency {

  public static GWDependency newDependency(GWDependencyItem dependencyItem1, GWDependencyItem dependencyItem2) {
    throw new UnsupportedOperationException("newDependency");
  }
}
