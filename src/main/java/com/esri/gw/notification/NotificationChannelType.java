package com.esri.gw.notification;

public enum NotificationChannelType {

  email, flowFlag, other, push;
}
