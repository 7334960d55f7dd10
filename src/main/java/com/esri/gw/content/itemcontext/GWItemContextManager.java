/*
 * Runs context generation for one GWItemContextRequest; the call throws
 * UnsupportedOperationException.
 */
package com.esri.gw.content.itemcontext;

public class GWItemContextManager {

  public void generateContextInternal(GWItemContextRequest request) {
    throw new UnsupportedOperationException("generateContextInternal");
  }
}
