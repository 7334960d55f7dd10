package com.esri.gw.content;

import com.esri.gw.data.GWItemFileResource;
import java.util.List;

public class ItemFileResourceManager {

  public List<GWItemFileResource> getItemFileResources(String v0, int v1, int v2) {
    return null;
  }

  public GWItemFileResource getItemFileResource(String v0, String v1) {
    return null;
  }

  public void removeItemFileResource(String v0, String v1, boolean v2, String v3) {
  }
}
