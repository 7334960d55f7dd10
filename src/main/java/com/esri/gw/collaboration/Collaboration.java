package com.esri.gw.collaboration;

public class Collaboration {

  private String config;
  private String id;
  private String name;

  public String getConfig() {
    return config;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
