package com.esri.gw.notification;

public interface NotificationChannel {

  String getType();

  String getChannelName();
}
