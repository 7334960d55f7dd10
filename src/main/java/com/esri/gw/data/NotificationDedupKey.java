package com.esri.gw.data;

public class NotificationDedupKey {

  public static boolean valueOf(String v0) {
    return false;
  }
}
