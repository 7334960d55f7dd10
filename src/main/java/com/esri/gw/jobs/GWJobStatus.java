package com.esri.gw.jobs;

/**
 * The states of an asynchronous job, with the value shown in its JSON.
 */
public enum GWJobStatus {
    submitted, processing, succeeded, completed, failed;

    public String getValue() {
        return name();
    }
}
