package com.esri.gw.push;

public class PushNotificationAppPlatform {
}
