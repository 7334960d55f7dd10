package com.esri.gw.util;

public interface GWRequestHelper {
}
