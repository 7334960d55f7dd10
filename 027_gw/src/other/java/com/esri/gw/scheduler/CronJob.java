/*
 * Holds one scheduled job's id, CronJobType, JSON body, run interval, last start and generation
 * behind plain accessors. JobScheduler passes these objects to the database to claim them and to
 * ScheduledJob to run them. toString formats every field into one text.
 */
package com.esri.gw.scheduler;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A CronJob holds configuration for a unit of work that is cron-like, that is, a job
 * that is run on a schedule. Also see JobScheduler and ScheduledJob.
 */
public class CronJob implements Serializable {

  private static final long serialVersionUID = 1L;
  private String id;
  private CronJobType type;
  private JSONObject body;
  private int runIntervalSeconds;
  /**
   * Package-private, so other classes in com.esri.gw.scheduler can read or set it directly, not
   * only through the accessors.
   */
  Date lastStart;
  private int generation;

  /**
   * Decoded once when the class loads. toString fills it with id, type, lastStart, generation,
   * runIntervalSeconds and body, in that order.
   */
  private static final String toStringFormat = reveal("");

  // Decodes an XOR-encoded string literal.
  private static String reveal(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The keys repeat every five characters, so index 5 shares the key of index 0.
      switch (index % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 30;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public CronJobType getType() {
    return type;
  }

  public void setType(CronJobType type) {
    this.type = type;
  }

  public JSONObject getBody() {
    return body;
  }

  public void setBody(JSONObject body) {
    this.body = body;
  }

  public int getRunIntervalSeconds() {
    return runIntervalSeconds;
  }

  public void setRunIntervalSeconds(int runIntervalSeconds) {
    this.runIntervalSeconds = runIntervalSeconds;
  }

  public Date getLastStart() {
    return lastStart;
  }

  /**
   * Stores the caller's Date object itself, so later changes the caller makes to it also change
   * this job.
   */
  public void setLastStart(Date lastStart) {
    this.lastStart = lastStart;
  }

  public int getGeneration() {
    return generation;
  }

  public void setGeneration(int generation) {
    this.generation = generation;
  }

  @Override
  public String toString() {
    boolean flag = CronJobType.controlFlag;
    String result = String.format(toStringFormat, id, type, lastStart, Integer.valueOf(generation), Integer.valueOf(runIntervalSeconds), body);
    if (flag) {
      Node.controlFlag = !Node.controlFlag;
    }
    return result;
  }

}
