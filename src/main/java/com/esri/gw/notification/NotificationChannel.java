/*
 * A named, typed channel that delivers a GWNotification or throws NotificationException.
 */
package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;

public interface NotificationChannel {

  String getChannelName();

  NotificationChannelType getType();

  void generateNotification(GWNotification n) throws NotificationException;
}
