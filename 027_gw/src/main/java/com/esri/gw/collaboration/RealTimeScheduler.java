/*
 * A GWScheduler runs jobs at once, on the calling thread, instead of storing them. Lifecycle,
 * reschedule and executeJob do nothing, getJobInfo has nothing to report, and deleteJob always
 * reports success. schedule reads ids from the job data map under keys in jobDataKeys. For
 * ConfigSync it calls CollaborationManager.configSync, and for ItemSync it calls
 * CollaborationManager.sync. The manager must be injected through setCollaborationManager before
 * schedule is called.
 */
package com.esri.gw.collaboration;

import com.esri.gw.GWScheduler;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Date;
import java.util.Map;

public class RealTimeScheduler implements GWScheduler {
  /**
   * schedule uses this field without a null check.
   */
  private CollaborationManager collaborationManager;

  @Override
  public void init() throws Exception {
  }

  @Override
  public void start() throws Exception {
  }

  @Override
  public void shutdown(boolean waitForJobsToComplete) throws Exception {
  }

  /**
   * Only gwJobType and data are used. Job name, group, recovery flag, start time, interval and
   * repeat have no effect, and exceptions from the manager reach the caller.
   */
  @Override
  public void schedule(GWScheduler.GWJobType gwJobType, String jobName, String jobGroup, Map<String, String> data, boolean requestRecovery, Date startTime, int interval, int repeat) throws Exception {
    try {
      // When GWUtil reports the data map as empty, nothing runs.
      if(GWUtil.isEmptyMap(data)) {
        return;
      }
      if (gwJobType == GWJobType.ConfigSync) {
        // The collaboration id comes from key 1 and the participant id string from key 0.
        String collaborationId = data.get(jobDataKeys[1]);
        String participantIdsStr = data.get (jobDataKeys[0]);
        try {
          collaborationManager.configSync(collaborationId, participantIdsStr);
          if (!CollaborationManager.controlFlag) {
            return;
          }
        }
        catch (Exception ce) {
          throw ce;
        }
      }
      if(gwJobType == GWJobType.ItemSync) {
        // The account, requester and source-peer ids come from keys 2, 3 and 4. The last argument
        // to sync is passed as null.
        String accountId = data.get(jobDataKeys[2]);
        String requesterId = data.get(jobDataKeys[3]);
        String sourcePeerId = data.get(jobDataKeys[4]);
        collaborationManager.sync(accountId, requesterId, sourcePeerId, null);
      }
    }
    catch (Exception e) {
      throw e;
    }
  }

  @Override
  public void reschedule(String jobName, String jobGroup, Date startTime, int interval, int repeat) throws Exception {
  }

  @Override
  public JSONObject getJobInfo(String jobName, String jobGroup) throws Exception {
    // No job records are kept, so there is nothing to return.
    return null;
  }

  @Override
  public boolean deleteJob(String jobName, String jobGroup) throws Exception {
    return true;
  }

  @Override
  public void executeJob(String jobName, String jobGroup) throws Exception {
  }

  public void setCollaborationManager(CollaborationManager collaborationManager) {
    this.collaborationManager = collaborationManager;
  }

  /**
   * schedule reads indexes 0 to 4, matching the five entries built below.
   */
  private static final String[] jobDataKeys;

  static {
    // the keys are stored XOR-masked with a repeating five-value mask
    final String[] encoded = {"", "", "", "", ""};
    final int[] mask = {121, 35, 11, 52, 20};
    jobDataKeys = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      final char[] letters = (encoded[n] == null ? "" : encoded[n]).toCharArray();
      for (int i = 0; i < letters.length; i++) {
        // Character 5 wraps back to mask[0], which is 121.
        letters[i] ^= mask[i % 5];
      }
      jobDataKeys[n] = new String(letters).intern();
    }
  }
}
