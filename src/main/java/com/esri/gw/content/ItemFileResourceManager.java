/*
 * Lists an item's file resources a page at a time (start, num), fetches one by key and item id,
 * and removes one given a flag and a storage region; each call throws
 * UnsupportedOperationException.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWItemFileResource;
import java.util.List;

public class ItemFileResourceManager {

  public List<GWItemFileResource> getItemFileResources(String itemId, int start, int num) {
    throw new UnsupportedOperationException("getItemFileResources");
  }

  public GWItemFileResource getItemFileResource(String key, String itemId) {
    throw new UnsupportedOperationException("getItemFileResource");
  }

  public void removeItemFileResource(String key, String itemId, boolean flag, String storageRegion) {
    throw new UnsupportedOperationException("removeItemFileResource");
  }
}
