package com.esri.gw.scheduler;

import com.esri.gw.collaboration.CollaborationManager;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job that syncs a collaboration's items from a peer (accountId, requesterId, sourcePeerId
 * in the job data), as RealTimeScheduler does at once.
 */
public class GWJobItemSync implements Job {
    private static CollaborationManager collaborationManager;

    public static void setCollaborationManager(CollaborationManager manager) {
        collaborationManager = manager;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getMergedJobDataMap();
        try {
            collaborationManager.sync(data.getString("accountId"), data.getString("requesterId"),
                    data.getString("sourcePeerId"), null);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }
}
