package com.esri.gw.publish;

import com.esri.gw.data.GWServer;
import com.esri.gw.logging.PortalLogger;

/**
 * Stand-in: hands hosted-server changes to the GIS server's publishing, which is another machine's work;
 * here it only records the change (GWAccounts calls it when the hosting server is set or removed).
 */
public class AgsServicePublisher {

  public void onHostedServerSet(GWServer server) {
    PortalLogger.debug("hosted server set: " + server.getId());
  }

  public void onHostedServerRemoved(GWServer server) {
    PortalLogger.debug("hosted server removed: " + server.getId());
  }
}
