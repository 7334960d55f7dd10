package com.esri.gw.community;

public class GWUserListedAppLoginAccumulator {
}
