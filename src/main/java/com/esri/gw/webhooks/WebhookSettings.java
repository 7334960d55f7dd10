package com.esri.gw.webhooks;

public class WebhookSettings {

  private long featureServerMetricIntervalInMinutes;
  private int notificationAttempts;
  private int notificationTimeOutInSeconds;
  private int notificationElapsedTimeInSeconds;
  private String accountId;

  public WebhookSettings() {
  }

  public WebhookSettings(String accountId) {
    this.accountId = accountId;
  }

  public long getFeatureServerMetricIntervalInMinutes() {
    return featureServerMetricIntervalInMinutes;
  }

  public int getNotificationAttempts() {
    return notificationAttempts;
  }

  public int getNotificationTimeOutInSeconds() {
    return notificationTimeOutInSeconds;
  }

  public int getNotificationElapsedTimeInSeconds() {
    return notificationElapsedTimeInSeconds;
  }
}
