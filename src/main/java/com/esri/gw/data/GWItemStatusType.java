package com.esri.gw.data;

/**
 * Lists the four states an item's status can take.
 */
public enum GWItemStatusType {

  completed, failed, partial, processing;
}
