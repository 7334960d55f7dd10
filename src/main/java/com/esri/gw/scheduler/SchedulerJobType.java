package com.esri.gw.scheduler;

/**
 * The kinds of jobs the JobScheduler runs.
 */
public enum SchedulerJobType {
    SEND_MARKETPLACE_EMAIL
}
