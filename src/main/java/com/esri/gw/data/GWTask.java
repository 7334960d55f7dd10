/*
 * Describes a scheduled task built on CronJob: the item and organization it belongs to, its owner,
 * type, title, URL, cron schedule, JSON parameters, how many times it may run, and a start and end
 * date. Setters return this for chaining and store what they are given without copying, including
 * the mutable Date and JSONObject values, so a caller that changes those objects later also
 * changes the task.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;

public class GWTask extends com.esri.gw.scheduler.CronJob {

  private String itemId;
  private String taskId;
  private String taskType;
  /**
   * A plain flag kept apart from taskState, which holds a GWTaskState value; setting one does not
   * change the other.
   */
  private boolean active;
  private GWTaskState taskState;
  private String orgId;
  private String taskTitle;
  private GWTaskCronSchedule cronSchedule;
  private JSONObject parameters;
  /**
   * Defaults to 0 when never set.
   */
  private int maxOccurrences;
  private String ownerId;
  private String taskUrl;
  /**
   * Kept by reference; setStartDate and getStartDate neither copy it nor compare it with endDate.
   */
  private Date startDate;
  private Date endDate;

  public String getItemId() {
    return itemId;
  }

  public String getTaskId() {
    return taskId;
  }

  public String getTaskType() {
    return taskType;
  }

  public boolean isActive() {
    return active;
  }

  public GWTaskState getTaskState() {
    return taskState;
  }

  public GWTask setOrgId(String orgId) {
    this.orgId = orgId;
    return this;
  }

  public GWTask setTaskType(String taskType) {
    this.taskType = taskType;
    return this;
  }

  public GWTask setTaskTitle(String taskTitle) {
    this.taskTitle = taskTitle;
    return this;
  }

  public GWTask setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }

  public GWTask setCronSchedule(GWTaskCronSchedule cronSchedule) {
    this.cronSchedule = cronSchedule;
    return this;
  }

  public GWTask setParameters(JSONObject parameters) {
    this.parameters = parameters;
    return this;
  }

  public GWTask setMaxOccurrences(int maxOccurrences) {
    this.maxOccurrences = maxOccurrences;
    return this;
  }

  public GWTask setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  public GWTask setTaskUrl(String taskUrl) {
    this.taskUrl = taskUrl;
    return this;
  }

  public GWTask setStartDate(Date startDate) {
    this.startDate = startDate;
    return this;
  }

  public GWTask setEndDate(Date endDate) {
    this.endDate = endDate;
    return this;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public String getOrgId() {
    return orgId;
  }

  public GWTask setTaskId(String taskId) {
    this.taskId = taskId;
    return this;
  }

  public JSONObject getParameters() {
    return parameters;
  }

  public GWTask setActive(boolean active) {
    this.active = active;
    return this;
  }

  public GWTask setTaskState(GWTaskState taskState) {
    this.taskState = taskState;
    return this;
  }

  public String getTaskTitle() {
    return taskTitle;
  }

  public GWTaskCronSchedule getCronSchedule() {
    return cronSchedule;
  }

  public int getMaxOccurrences() {
    return maxOccurrences;
  }

  public String getTaskUrl() {
    return taskUrl;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }
}
