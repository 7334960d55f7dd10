package com.esri.gw.notification;

public enum NotificationChannelType {

  email, other, push;

  /** Control state read by the notification channels. */
  public static boolean flowFlag;
}
