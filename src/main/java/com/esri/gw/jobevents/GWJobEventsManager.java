package com.esri.gw.jobevents;

import com.esri.gw.jobevents.JobEventQueryBuilder.JobEventQuery;
import com.esri.gw.search.GWSearchResults;
import java.util.List;

public class GWJobEventsManager {

  public boolean eventsEnabled;

  public void registerJobEvent(GWJobEvent v0) {
  }

  public GWJobEvent getJobEvent(String v0, String v1) {
    return null;
  }

  public GWJobEvent getJobEvent(String v0, String v1, String v2) {
    return null;
  }

  public void deleteJobEvent(String v0, String v1) {
  }

  public void updateJobEvent(GWJobEvent v0) {
  }

  public void addMessagesToJobEvent(String v0, List<String> v1) {
  }

  public GWSearchResults getAllJobEventsForAccount(JobEventQuery v0) {
    return null;
  }
}
