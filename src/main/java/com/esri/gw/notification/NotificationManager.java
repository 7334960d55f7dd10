/*
 * Holds the list of notification channels and declares two overloads that send a notification to
 * channels chosen by name. One overload takes a GWNotification and the other takes a GWEmail.
 */
package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import java.util.List;

public class NotificationManager {

  private List<NotificationChannel> notificationChannels;

  public void sendNotificationToChannels(GWNotification notification, List<String> channelNames) {
    throw new UnsupportedOperationException("sendNotificationToChannels");
  }

  public List<NotificationChannel> getNotificationChannels() {
    return notificationChannels;
  }

  public void sendNotificationToChannels(GWEmail notification, List<String> channelNames) {
    throw new UnsupportedOperationException("sendNotificationToChannels");
  }
}
