/*
 * Enum of two server kinds, feature and map, each with a label. It also declares static
 * conversions from marker strings and from a ServiceType.
 */
package com.esri.gw.publish;

public enum ServerType {

  FEATURESERVER, MAPSERVER;

  private String label;

  public String getLabel() {
    return label;
  }

  public static String[] getMarkers() {
    throw new UnsupportedOperationException("getMarkers");
  }

  public static ServerType setMarkers(String[] markers) {
    return null;
  }

  public static ServerType getServerType(ServiceType serviceType) {
    throw new UnsupportedOperationException("getServerType");
  }
}
