package com.esri.gw.account;

public interface GWInfo {
}
