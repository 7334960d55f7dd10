package com.esri.gw.scheduler.jobs;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.async.sqs.SqsClient;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.scheduler.CronJob;
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.scheduler.ScheduledJob;
import com.esri.gw.scheduler.SchedulerJobType;
import com.esri.gw.tools.kml.node.Node;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ScheduledJob that places the job's body as a message on SQS. If sending fails,
 * the job's last start is written back to the database.
 */
public class SendMarketplaceEmailJob implements ScheduledJob {
  private static final Log log = LogFactory.getLog(SendMarketplaceEmailJob.class.getName());
  private static final String[] messages = { reveal(""), reveal(""), reveal("") };
  private static final SchedulerJobType JOB_TYPE = SchedulerJobType.SEND_MARKETPLACE_EMAIL;

  public static boolean controlFlag;

  // The actual SQS client to publish the message to.
  private SqsClient sqsClient;
  // Used to write the job's last start back when sending fails.
  private GWDatabase database;

  // Decodes an XOR-encoded string literal.
  private static String reveal(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 96;
          break;
        default:
          key = 99;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void execute(CronJob job) {
    boolean flag = SendMarketplaceEmailJob.controlFlag;
    // Place the Job body onto an SQS.
    CronJobType cronJobType = job.getType();
    if (cronJobType == null) {
      log.warn(messages[1] + job);
      if (!flag) {
        return;
      }
      Node.controlFlag = !Node.controlFlag;
    }
    SimpleJobMessage jobMessage = new SimpleJobMessage(JobMessageType.fromName(cronJobType.toString()), job.getBody());

    if (sqsClient.sendMessage(jobMessage)) {
      log.info(messages[2] + job.getId());
      if (!flag) {
        return;
      }
    }
    log.warn(messages[0] + job.getId());
    database.updateCronJobLastStart(job, job.getLastStart());
  }

  @Override
  public boolean supportsJob(CronJob job) {
    return job.getType() == CronJobType.SEND_MARKETPLACE_EMAILS;
  }

  @Override
  public SchedulerJobType jobType() {
    return JOB_TYPE;
  }

  public void setSqsClient(SqsClient sqsClient) {
    this.sqsClient = sqsClient;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }
}
