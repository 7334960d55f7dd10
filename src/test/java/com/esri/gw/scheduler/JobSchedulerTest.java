/*
 * Drives JobScheduler and the database's cron-job queries against a live database, with rows
 * inserted through a small JDBC helper and removed at the end of each test. One static GWDatabase,
 * opened before all tests, is shared by the helper, the scheduler and the job. Each scheduler run
 * is a thread that is interrupted after one pass. Claims are guarded by the generation column: one
 * claim leaves generation 1, and a second claim from the same snapshot is refused.
 */
package com.esri.gw.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.GWConfig;
import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.sqs.SqsClient;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.scheduler.jobs.SendMarketplaceEmailJob;
import com.esri.gw.util.GWUtil;
import com.esri.testsupport.TestDatabase;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The database's scheduled jobs on PostgreSQL (gw.test.db.*, default jdbc:postgresql://localhost:5432/gwdb, gw/gw):
 * JobScheduler with SendMarketplaceEmailJob claims a due cron job and queues its body, and the daily
 * GWJobPortalDBCleanup purges expired revoked tokens and relay-state sessions. Rows are put in with SQL, as no
 * code of the portal creates cron jobs, revoked tokens or relay-state sessions.
 */
class JobSchedulerTest {

  /**
   * Set once in connect and used by every test and by the sql helper.
   */
  private static GWDatabase db;

  @BeforeAll
  static void connect() {
    db = new GWDatabaseImpl(TestDatabase.dataSource());
  }

  /**
   * Binds the parameters in order from position 1. For a query it returns the first column of the
   * first row, or -1 when there is no row. Otherwise it returns the update count. A count(*) query
   * always yields a row, so it returns 0 rather than -1.
   */
  private static int sql(String sql, Object... params) throws Exception {
    try (Connection con = db.getDataSource().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      // The check is case-sensitive, so only an upper-case SELECT is run as a query.
      if (sql.startsWith("SELECT")) {
        try (ResultSet rs = ps.executeQuery()) {
          return rs.next() ? rs.getInt(1) : -1;
        }
      }
      return ps.executeUpdate();
    }
  }

  /**
   * Replaces all SEND_MARKETPLACE_EMAIL cron jobs with one new row of the given type, so the
   * scheduler sees only this job. The body holds the new id, which lets the queued message be
   * matched to the row. The 3600-second interval keeps the job from falling due again right after
   * a run.
   */
  private static String cronJob(CronJobType type) throws Exception {
    String id = GWUtil.getUniqueId();
    sql("DELETE FROM gw_cron_jobs WHERE scheduler_type = ?", "SEND_MARKETPLACE_EMAIL");
    sql("INSERT INTO gw_cron_jobs (id, scheduler_type, type, body, run_interval_seconds) VALUES (?, ?, ?, ?, 3600)", id,
        "SEND_MARKETPLACE_EMAIL", type.name(), "{\"cronJob\":\"" + id + "\"}");
    return id;
  }

  /** Runs the scheduler's loop once: it claims and runs what is due, then sleeps until interrupted. */
  private static void runScheduler() throws Exception {
    SendMarketplaceEmailJob job = new SendMarketplaceEmailJob();
    job.setSqsClient(new SqsClient());
    job.setDatabase(db);
    JobScheduler scheduler = new JobScheduler();
    scheduler.setDatabase(db);
    scheduler.setSchedulerJob(job);
    // A 60-second sleep is far longer than the 1.5 seconds the thread is given, so only one pass
    // runs before the interrupt.
    scheduler.setSleepIntervalSeconds(60);
    Thread thread = new Thread(scheduler);
    thread.start();
    // This gives the first pass time to claim and dispatch. The interrupt then cuts the sleep
    // short, and join waits at most 5 seconds for the thread to end.
    Thread.sleep(1500);
    thread.interrupt();
    thread.join(5000);
  }

  @Test
  void dueCronJobIsClaimedOnceAndItsBodyQueued() throws Exception {
    String id = cronJob(CronJobType.SEND_MARKETPLACE_EMAILS);
    // A capacity of 10 is ample for the single expected message; add would throw if the queue were
    // full.
    BlockingQueue<JobMessage> queued = new ArrayBlockingQueue<>(10);
    // in the place of the processor sharing-context.xml registers, which mails the provision's parties
    GWJobMessageBroadcaster.register(JobMessageType.SEND_MARKETPLACE_EMAILS, queued::add);

    runScheduler();
    // poll gives null if nothing arrives within 5 seconds, and assertNotNull then fails the test.
    JobMessage message = queued.poll(5, TimeUnit.SECONDS);
    assertNotNull(message);
    assertTrue(message.getBody().contains(id));
    // Generation 1 shows the row was claimed exactly once during the run.
    assertEquals(1, sql("SELECT generation FROM gw_cron_jobs WHERE id = ?", id));
    // started within its run interval: not due again
    assertTrue(db.getCronJobsToRun(Collections.singletonList("SEND_MARKETPLACE_EMAIL"), false, 100).stream()
        .noneMatch(job -> job.getId().equals(id)));
    sql("DELETE FROM gw_cron_jobs WHERE id = ?", id);
  }

  @Test
  void jobThatNoProcessorTakesIsDueAgainAndAStaleGenerationCannotClaimIt() throws Exception {
    // A notebook-task job stored under the marketplace scheduler is one the broadcaster has no
    // registered processor for, and after the run it is still reported due.
    String id = cronJob(CronJobType.EXECUTE_NOTEBOOK_TASK_TYPE);
    runScheduler();
    assertTrue(db.getCronJobsToRun(Collections.singletonList("SEND_MARKETPLACE_EMAIL"), false, 100).stream()
        .anyMatch(job -> job.getId().equals(id)));

    // Takes one snapshot of the row with its current generation and claims it twice. The first
    // update succeeds; the second is refused because the stored generation no longer matches the
    // snapshot.
    CronJob stale = db.getCronJobsToRun(Collections.singletonList("SEND_MARKETPLACE_EMAIL"), false, 100).stream()
        .filter(job -> job.getId().equals(id)).findFirst().get();
    assertTrue(db.updateCronJobLastStartWithGeneration(stale, new java.util.Date()));
    assertFalse(db.updateCronJobLastStartWithGeneration(stale, new java.util.Date()));
    sql("DELETE FROM gw_cron_jobs WHERE id = ?", id);
  }

  @Test
  void dailyCleanupPurgesOnlyExpiredTokensAndRelayStateSessions() throws Exception {
    // The config singleton is loaded from the test resources and given the shared database before
    // the cleanup job runs.
    GWConfig config = new GWConfig(getClass().getResource("/gw-core/gw.properties").getPath());
    config.setGwConfigSingleton(config);
    GWConfig.getGWConfig().setDatabase(db);
    String id = GWUtil.getUniqueId();
    // Each table gets one row that expired a minute ago and one that expires in an hour; only the
    // first must be purged.
    Timestamp past = new Timestamp(System.currentTimeMillis() - 60000);
    Timestamp future = new Timestamp(System.currentTimeMillis() + 3600000);
    sql("INSERT INTO gw_revoked_tokens (token_id, expires) VALUES (?, ?), (?, ?)", "old" + id, past, "new" + id, future);
    sql("INSERT INTO gw_oauth2_relay_state_sessions (id, expires) VALUES (?, ?), (?, ?)", "old" + id, past, "new" + id,
        future);

    // Runs the job directly, with null as its context.
    new GWJobPortalDBCleanup().execute(null);
    assertEquals(0, sql("SELECT count(*) FROM gw_revoked_tokens WHERE token_id = ?", "old" + id));
    assertEquals(1, sql("SELECT count(*) FROM gw_revoked_tokens WHERE token_id = ?", "new" + id));
    assertEquals(0, sql("SELECT count(*) FROM gw_oauth2_relay_state_sessions WHERE id = ?", "old" + id));
    assertEquals(1, sql("SELECT count(*) FROM gw_oauth2_relay_state_sessions WHERE id = ?", "new" + id));
    // Only the unexpired rows are left to remove, because the cleanup already deleted the expired
    // ones.
    sql("DELETE FROM gw_revoked_tokens WHERE token_id = ?", "new" + id);
    sql("DELETE FROM gw_oauth2_relay_state_sessions WHERE id = ?", "new" + id);
  }
}
