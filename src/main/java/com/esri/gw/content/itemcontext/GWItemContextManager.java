package com.esri.gw.content.itemcontext;

public class GWItemContextManager {

  public void generateContextInternal(GWItemContextRequest v0) {
  }
}
