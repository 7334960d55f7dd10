/*
 * Lists six outcomes or phases a task run can have.
 */
package com.esri.gw.data;

public enum GWTaskRunStatus {

  cancelled, executing, failed, skipped, submitfailed, succeeded;
}
