package com.esri.gw.notification;

public class GWPushNotification {

  private String pushAppPlatform;
  private String platformDeviceEndpoint;

  public String getPushAppPlatform() {
    return pushAppPlatform;
  }

  public String getPlatformDeviceEndpoint() {
    return platformDeviceEndpoint;
  }
}
