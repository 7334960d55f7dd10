/*
 * Lists time periods. fromString matches names in any case and returns UNKNOWN for no match or
 * null.
 */
package com.esri.gw.data;

public enum PeriodType {

  DAILY, MONTHLY, QUARTERLY, UNKNOWN, WEEKLY, YEARLY;

  public static PeriodType fromString(String timeDuration) {
    for (PeriodType period : values()) {
      if (period.name().equalsIgnoreCase(timeDuration)) {
        return period;
      }
    }
    return UNKNOWN;
  }
}
