package com.esri.gw.data;

public class GWAccountLight {

  private boolean disabled;
  private boolean restricted;
  private boolean cancelled;
  private boolean deleted;
  private String subscriptionType;
  private GWAccountSubscriptionState subscriptionState;

  public boolean isDisabled() {
    return disabled;
  }

  public boolean isRestricted() {
    return restricted;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public String getSubscriptionType() {
    return subscriptionType;
  }

  public GWAccountSubscriptionState getSubscriptionState() {
    return subscriptionState;
  }
}
