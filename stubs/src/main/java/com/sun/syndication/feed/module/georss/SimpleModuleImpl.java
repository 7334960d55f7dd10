/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: a position written in the GeoRSS-Simple form, <georss:point>lat lon</georss:point>.
 */
package com.sun.syndication.feed.module.georss;

public class SimpleModuleImpl extends GeoRSSModule {
  private static final long serialVersionUID = 1L;

  public SimpleModuleImpl() {
    super(GEORSS_URI);
  }
}
