/*
 * Checks that the built web application deploys in the shared embedded Tomcat. The context must be
 * available, the listener com.esri.gw.ContextListener and the valve TomcatValve must be installed,
 * and a request to the context must get an answer.
 */
package com.esri.testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.apache.catalina.Context;
import org.junit.jupiter.api.Test;

class WebAppDeployIT {
  @Test
  void warDeploysWithItsListenerAndValveAndAnswers() throws Exception {
    // Asking for the context starts Tomcat the first time any test in this JVM needs it.
    Context context = TomcatServer.context();
    assertTrue(context.getState().isAvailable(), "context " + TomcatServer.CONTEXT_PATH + " is not available");
    assertTrue(Arrays.asList(context.findApplicationListeners()).contains("com.esri.gw.ContextListener"));
    assertTrue(Arrays.stream(context.getPipeline().getValves())
        .anyMatch(v -> v.getClass().getName().equals("com.esri.arcgis.portal.util.TomcatValve")));
    // the deployed context answers its bare path with a redirect to its root (an absent one gives 404)
    TomcatServer.Response r = TomcatServer.request("", null);
    assertTrue(r.status == 302 && r.connection.getHeaderField("Location").endsWith(TomcatServer.CONTEXT_PATH + "/"),
        "status " + r.status);
  }
}
