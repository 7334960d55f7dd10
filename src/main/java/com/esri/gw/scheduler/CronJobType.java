package com.esri.gw.scheduler;

/**
 * The kinds of scheduled (cron) jobs: the task executors' types, and the jobs that queue a job message
 * of the same name.
 */
public enum CronJobType {
    EXECUTE_WORKFLOW_MANAGER_TASK_TYPE, EXECUTE_NOTEBOOK_TASK_TYPE, UPDATE_INSIGHTS_WORKBOOK_TASK_TYPE,
    RUN_DATA_PIPELINE_TASK_TYPE, SEND_MARKETPLACE_EMAILS;

    public static boolean controlFlag;
}
