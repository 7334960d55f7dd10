package com.esri.gw.jobs;

public enum GWJobStatus {
    submitted, processing, succeeded, completed, failed;
}
