package com.esri.gw.report;

public enum GWReportSubType {

  ACTIVITY, CONTENT, CREDITS, ITEM_USAGES, SERVICE_USAGES, USERS;
}
