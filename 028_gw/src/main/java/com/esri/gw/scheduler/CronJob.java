/*
 * Holds one scheduled job's identity, type, JSON body and timing fields as a serializable bean,
 * plus a static format string that is built once at class load and used by toString. Callers fill
 * the fields through the setters, and the class computes no schedule itself.
 */
package com.esri.gw.scheduler;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Cron job - contains info about the job: its type, body and scheduling data.
 */
public class CronJob
        implements Serializable
{
  /**
   * Fixed version id for serialized forms; changing it makes instances serialized under the old
   * value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  protected String id;
  protected CronJobType type;
  protected JSONObject body;
  /**
   * Only stored here; nothing in this class checks it against cronExpression, so both may hold
   * values at once.
   */
  protected int runIntervalSeconds;
  protected String cronExpression;
  protected Date lastStart;
  protected Date nextStart;
  /**
   * Shown by toString but never changed by this class; any increment is the caller's.
   */
  protected int generation;

  

  public String getId()
  {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public CronJobType getType() {
    return this.type;
  }

  public void setType(CronJobType type) {
    this.type = type;
  }

  public JSONObject getBody() {
    return this.body;
  }

  public void setBody(JSONObject body) {
    this.body = body;
  }

  public int getRunIntervalSeconds() {
    return this.runIntervalSeconds;
  }

  public void setRunIntervalSeconds(int runIntervalSeconds) {
    this.runIntervalSeconds = runIntervalSeconds;
  }

  public Date getLastStart() {
    return this.lastStart;
  }

  public void setLastStart(Date lastStart) {
    this.lastStart = lastStart;
  }

  public int getGeneration() {
    return this.generation;
  }

  public void setGeneration(int generation) {
    this.generation = generation;
  }

  public String getCronExpression() {
    return this.cronExpression;
  }

  public void setCronExpression(String cronExpression) {
    this.cronExpression = cronExpression;
  }

  public Date getNextStart() {
    return this.nextStart;
  }

  public void setNextStart(Date nextStart) {
    this.nextStart = nextStart;
  }

  
  private static Node[] nodeCache;

  /**
   * Assigned exactly once, in the static block, before any toString call can run.
   */
  private static final String toStringFormat;
  
  static{
	  if (getNodeCache() != null)
	      setNodeCache(new Node[3]);
	  // Has to run in the static block because the field is static final and has no initializer.
	  toStringFormat = par();

  }

  
 // Decodes the format string: each char is XORed with 9 and a key cycling over seven values
 private static String par(){
	  char[] chars = "".toCharArray();
	  int i = 0;
	  while (i < chars.length) {
	    int key;
	    // i % 7 picks the key, so the keys repeat every seven characters; for i = 8 the remainder
	    // is 1, giving key 46, and the char is XORed with 9 ^ 46 = 39.
	    switch (i % 7) {
	      case 0:
	        key = 2;
	        break;
	      case 1:
	        key = 46;
	        break;
	      case 2:
	        key = 7;
	        break;
	      case 3:
	        key = 58;
	        break;
	      case 4:
	        key = 71;
	        break;
	      case 5:
	        key = 66;
	        break;
	      default:
	        key = 29;
	        break;
	    }
	    chars[i] = (char)(chars[i] ^ (9 ^ key));
	    ++i;
	  }

	  return (new String(chars)).intern();
 }
  
  @Override
  public String toString()
  {
    // Arguments are passed in this order: id, type, nextStart, generation, runIntervalSeconds,
    // body; lastStart and cronExpression are not passed, so the output cannot include them.
    return String.format(toStringFormat, new Object[] { this.id, this.type, this.nextStart, Integer.valueOf(this.generation), Integer.valueOf(this.runIntervalSeconds), this.body });
  }

  public static void setNodeCache(Node[] nodeCache) {
    CronJob.nodeCache = nodeCache;
  }

  public static Node[] getNodeCache() { return nodeCache; }

  
}
