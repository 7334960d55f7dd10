package com.esri.gw.scheduler;

/**
 * A ScheduledJob does the work of a unit of a schedule.
 * 
 * The implementations are called within a loop/thread of JobScheduler for the
 * CronJobs of their jobType.
 */
public interface ScheduledJob {
  void execute(CronJob job);

  SchedulerJobType jobType();

  /** True for the cron jobs this job runs. */
  boolean supportsJob(CronJob job);
}
