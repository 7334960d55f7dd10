/*
 * Operations on a push messaging service: publishing a GWPushNotification, and creating, updating
 * and deleting platform applications and the device endpoints registered under them. The create
 * methods return an endpoint string, and the update and delete methods take such endpoint strings
 * as arguments.
 */
package com.esri.gw.push;

import com.esri.gw.notification.GWPushNotification;

public interface PushClient {

  void publish(GWPushNotification v0);

  String createPlatformApplication(String applicationName, PushNotificationAppPlatform notificationPlatform, String principal, String credential);

  String createPlatformDeviceEndpoint(String platformApplicationEndPoint, String deviceToken, String user);

  void deletePlatformApplication(String platformApplicationEndPoint);

  void deletePlatformDeviceEndpoint(String platformDeviceEndPoint);

  void updatePlatformApplicationAttributes(String platformApplicationEndPoint, String principal, String credential);

  void updatePlatformDeviceEndpointAttributes(String platformDeviceEndPoint, String alternativeDeviceToken);
}
