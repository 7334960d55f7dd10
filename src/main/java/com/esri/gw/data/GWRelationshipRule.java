/*
 * Declares a relationship rule type with a static valueOf that takes a level string.
 */
package com.esri.gw.data;

public class GWRelationshipRule {

  public static GWRelationshipRule valueOf(String level) {
    throw new UnsupportedOperationException("valueOf");
  }
}
