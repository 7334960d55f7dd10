package com.esri.gw.pro;

public interface GWProConfig {
}
