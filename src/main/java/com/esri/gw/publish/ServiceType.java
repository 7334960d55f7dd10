/*
 * Enum of three service kinds, each with a label, plus a lookup from a ServerType.
 */
package com.esri.gw.publish;

public enum ServiceType {

  FEATURESERVICE, IMAGESERVICE, MAPSERVICE;

  private String label;

  public String getLabel() {
    return label;
  }

  public static ServiceType getServiceType(ServerType serverType) {
    throw new UnsupportedOperationException("getServiceType");
  }
}
