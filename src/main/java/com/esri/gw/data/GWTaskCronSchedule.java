package com.esri.gw.data;

public class GWTaskCronSchedule {

  private String minute;
  private boolean valid;
  private String hour;
  private String dayOfMonth;
  private String dayOfWeek;
  private String month;

  public GWTaskCronSchedule setMinute(String minute) {
    this.minute = minute;
    return this;
  }

  public boolean isValid() {
    return valid;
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
}
