package com.esri.gw.async;

/**
 * Runs the work of the job messages of one type.
 */
public interface JobProcessor {

    void execute(JobMessage message);
}
