/*
 * Pairs a subscription type string with a GWAccountSubscriptionState and answers state questions
 * without null checks at the call site. Each of the four is* checks returns false when no state
 * was given, and otherwise defers to the matching check on the state.
 */
package com.esri.gw.data;

public class GWAccountLight {

  private String subscriptionType;
  private GWAccountSubscriptionState subscriptionState;

  public GWAccountLight(String subscriptionType, GWAccountSubscriptionState subscriptionState) {
    this.subscriptionType = subscriptionType;
    this.subscriptionState = subscriptionState;
  }

  /**
   * Example: a null state gives false here rather than a NullPointerException, and DISABLED gives
   * true.
   */
  public boolean isDisabled() {
    return subscriptionState != null && subscriptionState.isDisabled();
  }

  public boolean isRestricted() {
    return subscriptionState != null && subscriptionState.isRestricted();
  }

  public boolean isCancelled() {
    return subscriptionState != null && subscriptionState.isCancelled();
  }

  public boolean isDeleted() {
    return subscriptionState != null && subscriptionState.isDeleted();
  }

  public String getSubscriptionType() {
    return subscriptionType;
  }

  public GWAccountSubscriptionState getSubscriptionState() {
    return subscriptionState;
  }
}
