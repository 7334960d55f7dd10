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

  public String getAccountId() {
    return accountId;
  }

  public WebhookSettings setFeatureServerMetricIntervalInMinutes(long featureServerMetricIntervalInMinutes) {
    this.featureServerMetricIntervalInMinutes = featureServerMetricIntervalInMinutes;
    return this;
  }

  public WebhookSettings setNotificationAttempts(int notificationAttempts) {
    this.notificationAttempts = notificationAttempts;
    return this;
  }

  public WebhookSettings setNotificationTimeOutInSeconds(int notificationTimeOutInSeconds) {
    this.notificationTimeOutInSeconds = notificationTimeOutInSeconds;
    return this;
  }

  public WebhookSettings setNotificationElapsedTimeInSeconds(int notificationElapsedTimeInSeconds) {
    this.notificationElapsedTimeInSeconds = notificationElapsedTimeInSeconds;
    return this;
  }
}
