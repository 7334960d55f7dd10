package com.esri.gw.events;

import java.util.Date;
import java.util.List;

public class GWEvents {

  public void addShareMyItemEvents(String itemId, String username, List<String> groupIds, boolean shareToOrg, Date created) {
    throw new UnsupportedOperationException("addShareMyItemEvents");
  }

  public void addShareItemWithGroupEvents(String itemId, String username, List<String> groupIds, Date created) {
    throw new UnsupportedOperationException("addShareItemWithGroupEvents");
  }

  public void addShareItemWithOrgEvents(String itemId, String username, Date created) {
    throw new UnsupportedOperationException("addShareItemWithOrgEvents");
  }
}
