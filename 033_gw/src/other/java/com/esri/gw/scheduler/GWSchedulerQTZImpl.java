/*
 * Wraps a Quartz scheduler behind the GWScheduler interface. init builds the scheduler from a
 * property set, part of it read from the config store connection, then registers a daily cleanup
 * job; start and shutdown control it afterwards. Each job is registered by type with one simple
 * trigger that shares the job's name and group, so reschedule and getJobInfo can find the trigger
 * from the job's identity. Every method works on the one scheduler field, so init must run before
 * any other call.
 */
package com.esri.gw.scheduler;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.gw.GWScheduler;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class GWSchedulerQTZImpl implements GWScheduler {

  public static final String INSTANCE_NAME = "";
  public static final String INSTANCE_ID = "";
  public static final String JOB_STORE_CLASS = "";
  public static final String DRIVER_DELEGATE_CLASS = "";
  public static final String TABLE_PREFIX = "";
  public static final String DATA_SOURCE = "";
  public static final String IS_CLUSTERED = "";
  public static final String THREAD_COUNT = "";
  public static final String SKIP_UPDATE_CHECK = "";

  /**
   * Null until init assigns it; every public method except init dereferences it.
   */
  private Scheduler scheduler = null;

  // Encoded string table, decoded once at class load
  private static final String[] STRINGS = decode(new String[] {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
  });

  // XORs each character with a five-step repeating key
  private static String[] decode(String[] encoded) {
    // The key position restarts at zero for each string, so the character at index 7 uses the key
    // for 7 % 5 = 2, which is 40; applying the same XOR twice gives back the input.
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int key;
        switch (j % 5) {
          case 0:
            key = 81;
            break;
          case 1:
            key = 73;
            break;
          case 2:
            key = 40;
            break;
          case 3:
            key = 121;
            break;
          default:
            key = 7;
            break;
        }
        chars[j] = (char) (chars[j] ^ key);
      }
      // Interning makes equal decoded strings share one instance.
      decoded[i] = new String(chars).intern();
    }
    return decoded;
  }

  public void init() throws Exception {
    ConfigStoreConnection configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();

    Properties properties = new Properties();
    // Property keys and most values are taken from the decoded table by index, and the indexes are
    // not in order, so changing the table's contents or order changes which property receives
    // which value.
    properties.put(STRINGS[32], STRINGS[24]);
    properties.put(STRINGS[14], STRINGS[17]);
    properties.put(STRINGS[26], STRINGS[31]);
    properties.put(STRINGS[18], STRINGS[12]);
    properties.put(STRINGS[30], STRINGS[19]);
    properties.put(STRINGS[27], STRINGS[15]);
    // These four values are read from the config store connection only here, so changes in the
    // store take effect only on the next init.
    properties.put(STRINGS[28], configStoreConnection.getString(STRINGS[8]));
    properties.put(STRINGS[10], configStoreConnection.getString(STRINGS[21]));
    properties.put(STRINGS[25], configStoreConnection.getString(STRINGS[9]));
    properties.put(STRINGS[29], configStoreConnection.getString(STRINGS[13]));
    properties.put(STRINGS[16], STRINGS[11]);
    properties.put(STRINGS[20], "");
    properties.put(STRINGS[23], STRINGS[22]);

    // The factory creates the scheduler described by these properties on the first getScheduler
    // call.
    SchedulerFactory schedulerFactory = new StdSchedulerFactory(properties);
    scheduler = schedulerFactory.getScheduler();
    PortalLogger.debug(scheduler.getMetaData().getSummary());

    // The cleanup job is stored before start; Quartz holds it until start is called, and the
    // replace flag in schedule keeps a repeated init from adding a second copy.
    schedulePortalDBCleanup();
  }

  public void start() throws Exception {
    scheduler.start();
    PortalLogger.log(Level.INFO, GWLogCode.SCHEDULER_STARTED);
  }

  public void shutdown(boolean waitForJobsToComplete) throws Exception {
    scheduler.shutdown(waitForJobsToComplete);
    PortalLogger.log(Level.INFO, GWLogCode.SCHEDULER_SHUTDOWN);
  }

  public void schedule(GWJobType jobType, String jobName, String jobGroup, Map<String, String> jobData, boolean requestJobRecovery, Date startTime, int intervalInMins, int repeatCount) throws Exception {
    JobBuilder jobBuilder = null;
    // A job type that matches none of the three branches, including null, returns without
    // scheduling anything and without an error.
    if (jobType == GWJobType.ItemSync) {
      // The instance exists only to obtain its class, which is what newJob takes.
      jobBuilder = (JobBuilder.newJob(new GWJobItemSync().getClass())).withIdentity(jobName, jobGroup);
    }
    else if (jobType == GWJobType.ConfigSync) {
      jobBuilder = (JobBuilder.newJob(new GWJobConfigSync().getClass())).withIdentity(jobName, jobGroup);
    }
    else if (jobType == GWJobType.PortalDBCleanup) {
      jobBuilder = (JobBuilder.newJob(new GWJobPortalDBCleanup().getClass())).withIdentity(jobName, jobGroup);
    }
    else {
      return;
    }

    // jobData must not be null; an empty map adds no job data.
    for (Map.Entry<String, String> entry : jobData.entrySet()) {
      jobBuilder.usingJobData(entry.getKey(), entry.getValue());
    }

    if (requestJobRecovery) {
      // Recovery asks Quartz to run the job again if the scheduler stops while the job is
      // executing.
      jobBuilder.requestRecovery();
    }

    JobDetail job = jobBuilder.build();
    // The trigger takes the job's own name and group, the identity that reschedule and getJobInfo
    // look it up by.
    TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger().withIdentity(jobName, jobGroup);
    // A repeat count of -1 means the job repeats forever
    if (repeatCount == -1) {
      triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(intervalInMins).repeatForever());
    }
    else {
      triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(intervalInMins).withRepeatCount(repeatCount));
    }
    Trigger trigger = triggerBuilder.startAt(startTime).forJob(job).build();

    Set<Trigger> triggersForJob = new HashSet<Trigger>();
    triggersForJob.add(trigger);

    // With replace set to true, an existing job and its triggers under the same key are
    // overwritten instead of causing an error.
    scheduler.scheduleJob(job, triggersForJob, true);
  }

  public void reschedule(String jobName, String jobGroup, Date startTime, int intervalInMins, int repeatCount) throws Exception {
    // The trigger is looked up with the job's name and group, matching the identity schedule gives
    // it; if none exists, nothing changes.
    Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(jobName, jobGroup));
    if (trigger == null) {
      return;
    }

    // A builder taken from the existing trigger keeps its key and job, so the rebuilt trigger
    // replaces the old one under the same key; repeat count -1 again means forever.
    TriggerBuilder triggerBuilder = trigger.getTriggerBuilder();
    if (repeatCount == -1) {
      triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(intervalInMins).repeatForever());
    }
    else {
      triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(intervalInMins).withRepeatCount(repeatCount));
    }

    Trigger newTrigger = triggerBuilder.startAt(startTime).build();
    scheduler.rescheduleJob(trigger.getKey(), newTrigger);
  }

  public JSONObject getJobInfo(String jobName, String jobGroup) throws Exception {
    TriggerKey triggerKey = new TriggerKey(jobName, jobGroup);
    if (scheduler.checkExists(triggerKey)) {
      JSONObject json = new JSONObject();
      Trigger trigger = scheduler.getTrigger(triggerKey);
      // Only simple triggers, the kind schedule creates, report interval and counts. The integer
      // division truncates, so the cleanup's 1440-minute interval gives 24, while a 90-minute
      // interval gives 1.
      if (trigger instanceof SimpleTrigger) {
        SimpleTrigger simpleTrigger = (SimpleTrigger) trigger;
        // Repeat interval in hours
        json.put(STRINGS[2], simpleTrigger.getRepeatInterval() / (60 * 60 * 1000));
        json.put(STRINGS[6], simpleTrigger.getRepeatCount());
        json.put(STRINGS[4], simpleTrigger.getTimesTriggered());
      }
      json.put(STRINGS[7], trigger.getStartTime().getTime());
      json.put(STRINGS[5], trigger.getNextFireTime().getTime());
      // The state is Quartz's TriggerState value for this trigger.
      json.put(STRINGS[3], scheduler.getTriggerState(triggerKey));

      return json;
    }
    return null;
  }

  public boolean deleteJob(String jobName, String jobGroup) throws Exception {
    JobKey jobKey = new JobKey(jobName, jobGroup);
    // Quartz also removes the job's triggers; the result is false when no job had this key.
    return scheduler.deleteJob(jobKey);
  }

  public void executeJob(String jobName, String jobGroup) throws Exception {
    JobKey jobKey = new JobKey(jobName, jobGroup);
    // This fires the job once, right away and outside its schedule; the stored trigger keeps its
    // next fire time.
    scheduler.triggerJob(jobKey);
  }

  // Runs the portal DB cleanup daily, starting at the next midnight
  private void schedulePortalDBCleanup() throws Exception {
    // At 15:30 the zeroed fields give 00:00 of the same day, and adding a day gives the next
    // midnight; a call at exactly midnight also lands on the following day.
    Calendar cal = new GregorianCalendar();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.add(Calendar.DAY_OF_MONTH, 1);

    // 24 * 60 is a 1440-minute interval, and the cleanup job has no job data and no recovery
    // request.
    schedule(GWJobType.PortalDBCleanup, STRINGS[1], STRINGS[0], new HashMap<String, String>(), false, cal.getTime(), 24 * 60, -1);
  }

  public static void main(String args[]) throws Exception {
    // main only initializes; it never calls start, so the cleanup job is stored but nothing fires.
    new GWSchedulerQTZImpl().init();
  }

}
