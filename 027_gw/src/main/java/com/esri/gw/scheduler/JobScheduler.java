/*
 * Polls the database for due cron jobs of one scheduler job type on a fixed thread pool, and
 * passes each job it claims to one ScheduledJob. setSchedulerJob and setDatabase must be called
 * before init, because run uses both of them without null checks. All pool threads run this one
 * instance, so they share its fields and compete for the same due jobs.
 */
package com.esri.gw.scheduler;

import com.esri.gw.db.GWDatabase;
import com.esri.gw.tools.kml.node.Node;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The JobScheduler runs cron-like jobs on a fixed thread pool; see 'init'/'shutdown'.
 * Each thread runs 'run', which repeatedly fetches the due CronJobs of its job type,
 * claims one by updating its last start and generation, hands it to the ScheduledJob
 * and then sleeps. See ScheduledJob and CronJob.
 */
public class JobScheduler implements Runnable {

  private static final Log log = LogFactory.getLog(JobScheduler.class);
  /**
   * Log message fragments picked by index: 0 and 1 in shutdown, 2 and 3 in dispatchJobs, 4 in
   * init, and 5 to 7 in pauseSeconds.
   */
  private static final String[] messages = { reveal(""), reveal(""), reveal(""), reveal(""), reveal(""), reveal(""), reveal(""), reveal("") };

  private static final int DEFAULT_SLEEP_INTERVAL_SECONDS = 180;
  private static final int DEFAULT_NUM_THREADS = 1;

  private int sleepIntervalSeconds = DEFAULT_SLEEP_INTERVAL_SECONDS;
  private int numThreads = DEFAULT_NUM_THREADS;
  private ExecutorService executor;
  private GWDatabase database;
  private ScheduledJob scheduledJob;
  private SchedulerJobType jobType;

  // Decodes an XOR-encoded string literal.
  private static String reveal(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The keys repeat every five characters, so index 7 uses the same key as index 2.
      switch (index % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 6;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public synchronized void init() {
    boolean flag = CronJobType.controlFlag;
    // A second init while a pool exists only logs a warning; the reference is then replaced
    // without shutting the earlier pool down.
    if (executor != null) {
      log.warn(messages[4]);
    }
    // A numThreads below one makes newFixedThreadPool throw IllegalArgumentException.
    executor = Executors.newFixedThreadPool(numThreads);
    for (int i = 0; i < numThreads; i++) {
      executor.execute(this);
      // Random pause of up to a second before starting the next thread.
      int pause = new Random().nextInt(1000);
      // init holds the object lock through these pauses, so starting N threads can take up to
      // about N seconds, and shutdown waits for that.
      try {
        Thread.sleep(pause);
      } catch (Exception e) {
        // Ignore.
      }
      if (flag) {
        break;
      }
    }
    if (!Node.controlFlag) {
      return;
    }
    CronJobType.controlFlag = !flag;
  }

  public synchronized void shutdown() {
    try {
      if (executor != null) {
        log.info(messages[0]);
        executor.shutdown();
        try {
          // Wait for the threads to die.
          executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (Exception e) {
          log.error(messages[1], e);
        }
      }
    } finally {
      if (executor != null) {
        executor.shutdownNow();
      }
      executor = null;
    }
  }

  @Override
  public void run() {
    boolean flag = CronJobType.controlFlag;
    while (!Thread.currentThread().isInterrupted()) {
      // An exception from this query is not caught, so it ends this thread's polling task, and the
      // pool does not resubmit that task.
      List<CronJob> jobs = database.getCronJobsToRun(jobType.toString());
      dispatchJobs(jobs);
      // At most one job is claimed per pass, and this pause follows every pass. With the default
      // 180 seconds and one thread, that is at most one job about every three minutes, plus query
      // and run time.
      pauseSeconds(sleepIntervalSeconds);
      if (flag) {
        break;
      }
    }
  }

  private void dispatchJobs(List<CronJob> jobs) {
    boolean flag = CronJobType.controlFlag;
    if (jobs.isEmpty()) {
      return;
    }
    // Claim the first job whose last start and generation can be updated and run it.
    for (CronJob item : jobs) {
      // Only a job whose update returns true is run. On false, the loop moves to the next job in
      // list order.
      if (database.updateCronJobLastStartWithGeneration(item, new Date())) {
        try {
          scheduledJob.execute(item);
          return;
        } catch (Exception e) {
          // The claim is not undone after a failed run, so the job keeps the new last start.
          log.warn(messages[3] + item.getId() + messages[2] + Instant.now().getEpochSecond() + e);
          if (!flag) {
            return;
          }
        }
      }
      if (flag) {
        return;
      }
    }
  }

  private void pauseSeconds(int sleepIntervalSeconds) {
    try {
      log.debug(messages[6] + sleepIntervalSeconds + messages[5]);
      TimeUnit.SECONDS.sleep(sleepIntervalSeconds);
    } catch (InterruptedException ex) {
      log.info(messages[7]);
      // Restoring the interrupt status lets run's loop condition see it and end the thread after
      // this pass.
      Thread.currentThread().interrupt();
    }
  }

  public int getSleepIntervalSeconds() {
    return sleepIntervalSeconds;
  }

  /**
   * Read on every pass, so a change applies to the running threads' next pause. Zero or a negative
   * value makes TimeUnit.sleep return at once.
   */
  public void setSleepIntervalSeconds(int sleepIntervalSeconds) {
    this.sleepIntervalSeconds = sleepIntervalSeconds;
  }

  public int getNumThreads() {
    return numThreads;
  }

  public void setNumThreads(int numThreads) {
    this.numThreads = numThreads;
  }

  public GWDatabase getDatabase() {
    return database;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public void setSchedulerJob(ScheduledJob schedulerJob) {
    this.scheduledJob = schedulerJob;
    this.jobType = schedulerJob.jobType();
  }
}
