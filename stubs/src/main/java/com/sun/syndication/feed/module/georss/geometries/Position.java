/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: a point as latitude and longitude, in decimal degrees.
 */
package com.sun.syndication.feed.module.georss.geometries;

import java.io.Serializable;

public class Position implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private final double latitude;
  private final double longitude;

  public Position(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
