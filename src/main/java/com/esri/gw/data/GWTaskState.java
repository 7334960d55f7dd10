/*
 * Lists five states a scheduled task can be in.
 */
package com.esri.gw.data;

public enum GWTaskState {

  active, completed, disabled, failed, paused;
}
