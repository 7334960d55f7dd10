package com.esri.gw.data;

public class GWRelationshipRule {

  public static GWRelationshipRule valueOf(String v0) {
    return null;
  }
}
