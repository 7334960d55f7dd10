/*
 * Stand-in for the GeoRSS module of ROME (com.sun.syndication.feed.module.georss), which no registry
 * serves: writes the position of the entry's GeoRSS modules (rome.properties registers it).
 */
package com.sun.syndication.feed.module.georss;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleGenerator;

import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

public class GeoRSSGenerator implements ModuleGenerator {
  static final Namespace GEORSS = Namespace.getNamespace("georss", GeoRSSModule.GEORSS_URI);
  static final Namespace GEO = Namespace.getNamespace("geo", GeoRSSModule.W3CGEO_URI);

  @Override
  public String getNamespaceUri() {
    return GeoRSSModule.GEORSS_URI;
  }

  @Override
  public Set getNamespaces() {
    Set<Namespace> namespaces = new HashSet<Namespace>();
    namespaces.add(GEORSS);
    namespaces.add(GEO);
    return namespaces;
  }

  @Override
  public void generate(Module module, Element element) {
    GeoRSSModule geo = (GeoRSSModule) module;
    if (geo.getPosition() == null) {
      return;
    }
    double lat = geo.getPosition().getLatitude();
    double lon = geo.getPosition().getLongitude();
    if (geo instanceof W3CGeoModuleImpl) {
      element.addContent(new Element("lat", GEO).setText(Double.toString(lat)));
      element.addContent(new Element("long", GEO).setText(Double.toString(lon)));
    } else {
      // Only a point is written; ROME's own GeoRSS-Simple generator also writes lines, polygons
      // and boxes, which this stub's module cannot hold.
      element.addContent(new Element("point", GEORSS).setText(lat + " " + lon));
    }
  }
}
