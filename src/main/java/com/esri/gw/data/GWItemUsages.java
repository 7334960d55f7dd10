/*
 * Groups time aggregates. fromString matches a name in any case and falls back to UNKNOWN, so
 * "week" gives WEEK and null gives UNKNOWN.
 */
package com.esri.gw.data;

public class GWItemUsages {

  public enum TimeAggregate {
    UNKNOWN, DAY, WEEK, MONTH;

    public static TimeAggregate fromString(String s) {
      for (TimeAggregate t : values()) {
        if (t.name().equalsIgnoreCase(s)) {
          return t;
        }
      }
      return UNKNOWN;
    }
  }
}
