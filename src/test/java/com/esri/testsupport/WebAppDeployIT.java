package com.esri.testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WebAppDeployIT {
  @Test
  void warDeploysAndItsContextAnswers() throws Exception {
    TomcatServer.Response r = TomcatServer.request("/", null);
    assertTrue(TomcatServer.isAvailable(), "context " + TomcatServer.CONTEXT_PATH + " is not available");
    assertTrue(r.status > 0);
  }
}
