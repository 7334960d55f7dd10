package com.esri.gw.content.objectstore;

public interface ObjectStoreMaker {

  IObjectStore forRegion(String v0);

  IObjectStore make() throws ObjectStoreException;
}
