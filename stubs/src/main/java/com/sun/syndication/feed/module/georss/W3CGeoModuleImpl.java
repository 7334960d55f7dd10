/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: a position written in the W3C Geo form, <geo:lat>..</geo:lat><geo:long>..</geo:long>.
 */
package com.sun.syndication.feed.module.georss;

public class W3CGeoModuleImpl extends GeoRSSModule {
  private static final long serialVersionUID = 1L;

  public W3CGeoModuleImpl() {
    super(W3CGEO_URI);
  }
}
