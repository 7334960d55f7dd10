package com.esri.gw.push;

import com.esri.gw.notification.GWPushNotification;

public interface PushClient {

  void publish(GWPushNotification v0);
}
