package com.esri.gw.webhooks;

public class WebhookSettings {

  private String featureServerMetricIntervalInMinutes;
  private String notificationAttempts;
  private String notificationTimeOutInSeconds;
  private String notificationElapsedTimeInSeconds;

  public String getFeatureServerMetricIntervalInMinutes() {
    return featureServerMetricIntervalInMinutes;
  }

  public String getNotificationAttempts() {
    return notificationAttempts;
  }

  public String getNotificationTimeOutInSeconds() {
    return notificationTimeOutInSeconds;
  }

  public String getNotificationElapsedTimeInSeconds() {
    return notificationElapsedTimeInSeconds;
  }
}
