/*
 * Records one run of a task: its run id, a separate id, the status, result text, URL and the task
 * it ran.
 */
package com.esri.gw.data;

public class GWTaskRun {

  private String runId;
  private GWTaskRunStatus status;
  private String result;
  private GWTask task;
  private String url;
  private String id;

  public GWTaskRun() {
  }

  /**
   * Links the run to its task; the other fields stay null until their chained setters are called.
   */
  public GWTaskRun(GWTask task) {
    this.task = task;
  }

  public String getRunId() {
    return runId;
  }

  public GWTaskRun setStatus(GWTaskRunStatus status) {
    this.status = status;
    return this;
  }

  public GWTaskRun setResult(String result) {
    this.result = result;
    return this;
  }

  public GWTask getTask() {
    return task;
  }

  public GWTaskRunStatus getStatus() {
    return status;
  }

  public GWTaskRun setUrl(String url) {
    this.url = url;
    return this;
  }

  public String getUrl() {
    return url;
  }

  public String getId() {
    return id;
  }

  public GWTaskRun setId(String id) {
    this.id = id;
    return this;
  }

  public GWTaskRun setRunId(String runId) {
    this.runId = runId;
    return this;
  }

  public GWTaskRun setTask(GWTask task) {
    this.task = task;
    return this;
  }

  public String getResult() {
    return result;
  }
}
