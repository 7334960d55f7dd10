package com.esri.gw.publish;

public enum ServerType {

  FEATURESERVER, MAPSERVER;

  private String label;

  public String getLabel() {
    return label;
  }

  public static String[] getMarkers() {
    return null;
  }

  public static ServerType setMarkers(String[] markers) {
    return null;
  }

  public static ServerType getServerType(ServiceType v0) {
    return null;
  }
}
