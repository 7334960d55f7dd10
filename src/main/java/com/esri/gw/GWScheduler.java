package com.esri.gw;

import com.esri.gw.util.json.JSONObject;

import java.util.Date;
import java.util.Map;

/**
 * Runs the sharing API's recurring jobs (item and configuration sync, database clean-up, Living
 * Atlas catalog updates).
 */
public interface GWScheduler {

    /** The kinds of scheduled jobs. */
    enum GWJobType {
        ItemSync, ConfigSync, PortalDBCleanup, LivingAtlasCatalogUpdate
    }

    void init() throws Exception;

    void start() throws Exception;

    void shutdown(boolean waitForJobsToComplete) throws Exception;

    /** Schedules a job starting at startTime, repeated every interval minutes, repeat more times (-1: for ever). */
    void schedule(GWJobType type, String jobName, String jobGroup, Map<String, String> jobData, boolean requestRecovery,
            Date startTime, int interval, int repeat) throws Exception;

    void reschedule(String jobName, String jobGroup, Date startTime, int interval, int repeat) throws Exception;

    /** The times of a job's trigger; null if there is no such job. */
    JSONObject getJobInfo(String jobName, String jobGroup) throws Exception;

    boolean deleteJob(String jobName, String jobGroup) throws Exception;

    void executeJob(String jobName, String jobGroup) throws Exception;
}
