/*
 * Declares an enum with four constants: ACTIVE, INACTIVE, STARTED and STOPPED.
 */
package com.esri.gw.data;

public enum GWDependenciesRebuildStateType {

  ACTIVE, INACTIVE, STARTED, STOPPED;
}
