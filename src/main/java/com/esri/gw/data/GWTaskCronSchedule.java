/*
 * Holds the five fields of a cron schedule as strings and checks them with isValid. Each field
 * that is set is tested against its range: minute 0-59, hour 0-23, day of month 1-31, month 1-12
 * and day of week 0-7. Fields left null count as valid.
 */
package com.esri.gw.data;

public class GWTaskCronSchedule {

  private String minute;
  private String hour;
  private String dayOfMonth;
  private String dayOfWeek;
  private String month;

  public GWTaskCronSchedule setMinute(String minute) {
    this.minute = minute;
    return this;
  }

  /** Whether every field set is a cron field within its range: *, n, a-b, lists of these, each with an optional /step. */
  public boolean isValid() {
    return isValidField(minute, 0, 59) && isValidField(hour, 0, 23) && isValidField(dayOfMonth, 1, 31)
        && isValidField(month, 1, 12) && isValidField(dayOfWeek, 0, 7);
  }

  private static boolean isValidField(String field, int min, int max) {
    if (field == null) {
      return true;
    }
    // A limit of -1 keeps empty pieces, so "1,,2" or a trailing comma fails on the empty part
    // instead of being dropped. Only the whole field is trimmed, so "1, 2" fails on " 2".
    for (String part : field.trim().split(",", -1)) {
      String[] rangeAndStep = part.split("/", -1);
      if (rangeAndStep.length > 2 || (rangeAndStep.length == 2 && !isNumberIn(rangeAndStep[1], 1, max))) {
        return false;
      }
      String range = rangeAndStep[0];
      if (!range.equals("*")) {
        String[] bounds = range.split("-", -1);
        // A range needs both ends in bounds and the low end not above the high end, so "5-10"
        // passes and "10-5" fails. parseInt cannot throw here because isNumberIn has already
        // matched the digits.
        if (bounds.length > 2 || !isNumberIn(bounds[0], min, max)
            || (bounds.length == 2 && (!isNumberIn(bounds[1], min, max)
                || Integer.parseInt(bounds[0]) > Integer.parseInt(bounds[1])))) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean isNumberIn(String text, int min, int max) {
    // Only one or two digits pass, so "007" or "-1" fail before parsing.
    if (!text.matches("\\d{1,2}")) {
      return false;
    }
    int value = Integer.parseInt(text);
    return value >= min && value <= max;
  }

  public GWTaskCronSchedule setHour(String hour) {
    this.hour = hour;
    return this;
  }

  public GWTaskCronSchedule setDayOfMonth(String dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
    return this;
  }

  public GWTaskCronSchedule setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
    return this;
  }

  public GWTaskCronSchedule setMonth(String month) {
    this.month = month;
    return this;
  }

  public String getMinute() {
    return minute;
  }

  public String getHour() {
    return hour;
  }

  public String getDayOfMonth() {
    return dayOfMonth;
  }

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public String getMonth() {
    return month;
  }
}
