package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import java.util.List;

public class NotificationManager {

  private List<NotificationChannel> notificationChannels;

  public void sendNotificationToChannels(GWNotification v0, List<String> v1) {
  }

  public List<NotificationChannel> getNotificationChannels() {
    return notificationChannels;
  }

  public void sendNotificationToChannels(GWEmail v0, List<String> v1) {
  }
}
