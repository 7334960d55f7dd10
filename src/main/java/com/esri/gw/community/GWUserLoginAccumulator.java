package com.esri.gw.community;

public class GWUserLoginAccumulator {
}
