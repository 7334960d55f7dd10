package com.esri.gw.content.objectstore;

/**
 * Makes the object store content is kept in; a maker with regional stores returns the one of a
 * storage region, one without regions its single store.
 */
public interface ObjectStoreMaker {

  IObjectStore make() throws ObjectStoreException;

  default IObjectStore forRegion(String region) throws ObjectStoreException {
    return make();
  }
}
