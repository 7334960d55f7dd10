/*
 * Extends GWNotification with two read-only values used for push delivery: the push app platform
 * and the platform device endpoint string.
 */
package com.esri.gw.notification;

import com.esri.gw.push.PushNotificationAppPlatform;

public class GWPushNotification extends com.esri.gw.data.GWNotification {

  private com.esri.gw.push.PushNotificationAppPlatform pushAppPlatform;
  private String platformDeviceEndpoint;

  public com.esri.gw.push.PushNotificationAppPlatform getPushAppPlatform() {
    return pushAppPlatform;
  }

  public String getPlatformDeviceEndpoint() {
    return platformDeviceEndpoint;
  }
}
