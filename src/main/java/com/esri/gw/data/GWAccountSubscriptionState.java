package com.esri.gw.data;

public enum GWAccountSubscriptionState {

  ACTIVE;

  private boolean disabled;
  private boolean restricted;
  private boolean active;
  private boolean suspended;
  private boolean cancelled;
  private boolean deleted;

  public boolean isDisabled() {
    return disabled;
  }

  public boolean isRestricted() {
    return restricted;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isDeleted() {
    return deleted;
  }
}
