package com.esri.gw.db;

public class Cryptographer {

  public Object decrypt(String v0) {
    return null;
  }
}
