package com.esri.gw.data;

public enum GWItemAccess {

  Account, Private, Public;
}
