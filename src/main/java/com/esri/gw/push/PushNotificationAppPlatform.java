/*
 * Enum of push platforms: APNS, its sandbox variant, and GCM.
 */
package com.esri.gw.push;

public enum PushNotificationAppPlatform {

  APNS, APNS_SANDBOX, GCM;
}
