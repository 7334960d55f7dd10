package com.esri.gw.content;

import com.esri.gw.data.GWItemFileResource;

public class ItemFileResourceManager {

  public Object getItemFileResources(String v0, int v1, int v2) {
    return null;
  }

  public GWItemFileResource getItemFileResource(String v0, String v1) {
    return null;
  }
}
