package com.esri.gw.report;

import com.esri.gw.data.GWItemUsages.TimeAggregate;

public class GWReportQueryBuilder {

  private String title;
  private String periodType;
  private String startTime;
  private String endTime;
  private TimeAggregate timeAggregate;
  private String key;

  public String getTitle() {
    return title;
  }

  public GWReportQueryBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getPeriodType() {
    return periodType;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public TimeAggregate getTimeAggregate() {
    return timeAggregate;
  }

  public String getKey() {
    return key;
  }

  public GWReportQueryBuilder setTimeAggregate(TimeAggregate timeAggregate) {
    this.timeAggregate = timeAggregate;
    return this;
  }
}
