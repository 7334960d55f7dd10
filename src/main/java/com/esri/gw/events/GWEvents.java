package com.esri.gw.events;

import java.util.Date;
import java.util.List;

public class GWEvents {

  public void addShareMyItemEvents(String v0, String v1, List<String> v2, boolean v3, Date v4) {
  }

  public void addShareItemWithGroupEvents(String v0, String v1, List<String> v2, Date v3) {
  }

  public void addShareItemWithOrgEvents(String v0, String v1, Date v2) {
  }
}
