/*
 * Names the job-event operations: register, look up by job id or by owner and event id, delete,
 * update, add messages and list an account's events. Each one throws UnsupportedOperationException
 * with its own method name as the message, so no call here stores or returns an event.
 * eventsEnabled is a public field that callers set and read directly.
 */
package com.esri.gw.jobevents;

import com.esri.gw.jobevents.JobEventQueryBuilder.JobEventQuery;
import com.esri.gw.search.GWSearchResults;
import java.util.List;

public class GWJobEventsManager {

  public boolean eventsEnabled;

  public void registerJobEvent(GWJobEvent gwJobEvent) {
    throw new UnsupportedOperationException("registerJobEvent");
  }

  public GWJobEvent getJobEvent(String accountId, String jobId) {
    throw new UnsupportedOperationException("getJobEvent");
  }

  public GWJobEvent getJobEvent(String accountId, String owner, String eventId) {
    throw new UnsupportedOperationException("getJobEvent");
  }

  public void deleteJobEvent(String accountId, String eventId) {
    throw new UnsupportedOperationException("deleteJobEvent");
  }

  public void updateJobEvent(GWJobEvent gwJobEvent) {
    throw new UnsupportedOperationException("updateJobEvent");
  }

  public void addMessagesToJobEvent(String jobId, List<String> messages) {
    throw new UnsupportedOperationException("addMessagesToJobEvent");
  }

  public GWSearchResults getAllJobEventsForAccount(JobEventQuery query) {
    throw new UnsupportedOperationException("getAllJobEventsForAccount");
  }
}
