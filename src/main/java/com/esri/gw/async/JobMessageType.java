package com.esri.gw.async;

public enum JobMessageType {
    ;
}
