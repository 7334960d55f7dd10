package com.esri.gw.data;

public enum GWGroupMemberType {

  admin, none, owner;
}
