package com.esri.gw.db;

public class Cryptographer {

  public String decrypt(String v0) {
    return null;
  }
}
