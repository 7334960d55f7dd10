package com.esri.gw.index.reindex.util;

/**
 * How many documents of one index the database and the index hold.
 */
public class IndexStatus {
  private String name;
  private int databaseCount;
  private int indexCount;

  public IndexStatus(String name, int databaseCount, int indexCount) {
    this.name = name;
    this.databaseCount = databaseCount;
    this.indexCount = indexCount;
  }

  public String getName() {
    return name;
  }

  public int getDatabaseCount() {
    return databaseCount;
  }

  public int getIndexCount() {
    return indexCount;
  }
}
