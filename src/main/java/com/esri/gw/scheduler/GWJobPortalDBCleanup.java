package com.esri.gw.scheduler;

import com.esri.gw.GWConfig;
import com.esri.gw.db.GWDatabase;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The daily Quartz job that removes the portal database's revoked tokens and OAuth2 sign-in
 * sessions that are no longer valid.
 */
public class GWJobPortalDBCleanup implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            GWDatabase database = GWConfig.getGWConfig().getDatabase();
            Date now = new Date();
            database.purgeInvalidRevokedTokens(now);
            database.purgeInvalidOAuth2RelayStateSessions(now);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }
}
