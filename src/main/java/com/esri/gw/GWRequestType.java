package com.esri.gw;

public enum GWRequestType {
    root, unknown;
}
