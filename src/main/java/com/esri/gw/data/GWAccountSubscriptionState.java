package com.esri.gw.data;

/** The subscription state of an organization (GWAccount, GWAccountLight); GWSecurityBlocker blocks all but ACTIVE. */
public enum GWAccountSubscriptionState {

  ACTIVE, RESTRICTED, SUSPENDED, CANCELLED, EXPIRED, DISABLED, DELETED;

  public boolean isDisabled() {
    return this == DISABLED;
  }

  public boolean isRestricted() {
    return this == RESTRICTED;
  }

  public boolean isActive() {
    return this == ACTIVE;
  }

  public boolean isSuspended() {
    return this == SUSPENDED;
  }

  public boolean isCancelled() {
    return this == CANCELLED;
  }

  public boolean isDeleted() {
    return this == DELETED;
  }
}
