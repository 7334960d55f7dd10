/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: the position of a feed entry; GeoRSSGenerator writes it into the feed (registered in
 * rome.properties).
 */
package com.sun.syndication.feed.module.georss;

import com.sun.syndication.feed.module.ModuleImpl;
import com.sun.syndication.feed.module.georss.geometries.Position;

public abstract class GeoRSSModule extends ModuleImpl {
  private static final long serialVersionUID = 1L;

  public static final String GEORSS_URI = "http://www.georss.org/georss";
  public static final String W3CGEO_URI = "http://www.w3.org/2003/01/geo/wgs84_pos#";

  private Position position;

  protected GeoRSSModule(String uri) {
    super(GeoRSSModule.class, uri);
  }

  public Position getPosition() {
    return position;
  }

  public void setPosition(Position position) {
    this.position = position;
  }

  @Override
  public Class getInterface() {
    return GeoRSSModule.class;
  }

  @Override
  public void copyFrom(Object obj) {
    position = ((GeoRSSModule) obj).getPosition();
  }
}
