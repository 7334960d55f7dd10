package com.esri.gw.scheduler;

import com.esri.gw.collaboration.CollaborationManager;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job that syncs a collaboration's configuration to its participants (collaborationId,
 * participantIds in the job data), as RealTimeScheduler does at once.
 */
public class GWJobConfigSync implements Job {
    private static CollaborationManager collaborationManager;

    public static void setCollaborationManager(CollaborationManager manager) {
        collaborationManager = manager;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getMergedJobDataMap();
        try {
            collaborationManager.configSync(data.getString("collaborationId"), data.getString("participantIds"));
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }
}
