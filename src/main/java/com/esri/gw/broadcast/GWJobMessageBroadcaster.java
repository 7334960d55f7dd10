package com.esri.gw.broadcast;

import com.esri.gw.async.SimpleJobMessage;

public class GWJobMessageBroadcaster {

  public void broadcastMessage(SimpleJobMessage v0) {
  }
}
