package com.esri.arcgis.portal.admin.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.testsupport.TomcatServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The apps filter sends deep links into the workflow manager app to the app with a return URL. */
class AppsFilterIT {

  private static final String APP = "/apps/workflowmanager";
  private static final String ITEM = "/0123456789abcdef0123456789abcdef";

  @Test
  void redirectsAllowedWorkflowManagerPageToAppWithReturnUrl() throws Exception {
    assertEquals(TomcatServer.url(APP + ITEM + "/work?job=7"), returnUrl(APP + ITEM + "/work?job=7"));
  }

  @Test
  void keepsEveryParameterValueInTheReturnUrl() throws Exception {
    assertEquals(TomcatServer.url(APP + ITEM + "/work?q=a%26b&tag=x&tag=y"),
        returnUrl(APP + ITEM + "/work?q=a%26b&tag=x&tag=y"));
  }

  @Test
  void leavesOtherPagesToTheChain() throws Exception {
    TomcatServer.Response r = TomcatServer.request(APP + "/not-an-item/work", null);
    assertNotEquals(302, r.status);
  }

  /** Requests the path, expects a redirect to the app and gives its decoded return URL. */
  private static String returnUrl(String path) throws Exception {
    TomcatServer.Response r = TomcatServer.request(path, null);
    assertEquals(302, r.status);
    String location = r.connection.getHeaderField("Location");
    String prefix = TomcatServer.url(APP) + "?returnUrl=";
    assertTrue(location.startsWith(prefix), location);
    return URLDecoder.decode(location.substring(prefix.length()), StandardCharsets.UTF_8.name());
  }
}
