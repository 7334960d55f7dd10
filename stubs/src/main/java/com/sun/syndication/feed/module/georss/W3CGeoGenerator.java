/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: ROME picks a module's generator by namespace, so the W3C Geo form has its own.
 */
package com.sun.syndication.feed.module.georss;

public class W3CGeoGenerator extends GeoRSSGenerator {
  @Override
  public String getNamespaceUri() {
    return GeoRSSModule.W3CGEO_URI;
  }
}
