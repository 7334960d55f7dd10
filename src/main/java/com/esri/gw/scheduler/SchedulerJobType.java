package com.esri.gw.scheduler;

public enum SchedulerJobType {
    SEND_MARKETPLACE_EMAIL;
}
