package com.esri.gw.broadcast;

public class GWJobMessageBroadcaster {
}
