/*
 * Holds the parameters of a report query: title, period type, start and end times, time aggregate
 * and key. The two-argument constructor sets only the start time and the period type. setTitle and
 * setTimeAggregate return this, so they can be chained, as in new GWReportQueryBuilder(start,
 * type).setTitle(t).setTimeAggregate(a).
 */
package com.esri.gw.report;

import com.esri.gw.data.GWItemUsages.TimeAggregate;
import com.esri.gw.data.PeriodType;

public class GWReportQueryBuilder {

  private String title;
  private PeriodType periodType;
  /**
   * The no-argument constructor leaves this at 0; its units are whatever the caller passes.
   */
  private long startTime;
  private long endTime;
  private TimeAggregate timeAggregate;
  private String key;

  public GWReportQueryBuilder() {
  }

  public GWReportQueryBuilder(long startTime, PeriodType periodType) {
    this.startTime = startTime;
    this.periodType = periodType;
  }

  public String getTitle() {
    return title;
  }

  public GWReportQueryBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public PeriodType getPeriodType() {
    return periodType;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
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
