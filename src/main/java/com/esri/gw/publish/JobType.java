package com.esri.gw.publish;

/**
 * The kinds of server jobs whose status AgsClient reports.
 */
public enum JobType {
  DELETEALLBPLAYERS, BUILDDATASTORECACHE, PUBLISHALLDATASETS
}
