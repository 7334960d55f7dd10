/*
 * Metadata of one stored object: last-modified time, ETag, byte size and server-side encryption
 * algorithm. It is filled through chained setters that return this; AzureObjectStore.getInfo sets
 * the time, ETag and size, and size stays 0 when never set.
 */
package com.esri.gw.content.objectstore;

import java.util.Date;

public class ObjectStoreObjectInfo {

  private Date lastModified;
  private String etag;
  private long size;
  private String sSEAlgorithm;

  public Date getLastModified() {
    return lastModified;
  }

  public String getEtag() {
    return etag;
  }

  public ObjectStoreObjectInfo setEtag(String etag) {
    this.etag = etag;
    return this;
  }

  public ObjectStoreObjectInfo setSize(long size) {
    this.size = size;
    return this;
  }

  public ObjectStoreObjectInfo setLastModified(Date lastModified) {
    this.lastModified = lastModified;
    return this;
  }

  public ObjectStoreObjectInfo setSSEAlgorithm(String sSEAlgorithm) {
    this.sSEAlgorithm = sSEAlgorithm;
    return this;
  }

  public long getSize() {
    return size;
  }
}
