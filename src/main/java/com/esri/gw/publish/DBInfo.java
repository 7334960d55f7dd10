/*
 * Holds a database usage count; it has only a getter, so it reads 0 unless set elsewhere.
 */
package com.esri.gw.publish;

public class DBInfo {

  private int databaseUsage;

  public int getDatabaseUsage() {
    return databaseUsage;
  }

  public boolean equalsIgnoreCase(String value) {
    throw new UnsupportedOperationException("equalsIgnoreCase");
  }
}
