/*
 * Describes a limit with an int value and a type and level as strings, plus nested enums listing
 * limit types and levels; the setters chain.
 */
package com.esri.gw.data;

public class GWLimit {

  private int limitValue;
  private String type;
  private String limitLevel;

  public int getLimitValue() {
    return limitValue;
  }

  public GWLimit setType(String type) {
    this.type = type;
    return this;
  }

  public GWLimit setLimitLevel(String limitLevel) {
    this.limitLevel = limitLevel;
    return this;
  }

  public enum LimitType {
    ScheduleTask, Beta
  }

  public enum LimitLevel {
    Platform, Subscription, Organization, User
  }
}
