package com.esri.gw.data;

public enum PeriodType {

  DAILY, MONTHLY, QUARTERLY, UNKNOWN, WEEKLY, YEARLY;

  public static PeriodType fromString(String v0) {
    return null;
  }
}
