package com.esri.gw.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.testsupport.TomcatServer;

import org.junit.jupiter.api.Test;

/** The header filter adds the headers of its web.xml init parameters to the sharing API's answers. */
class ResponseHeaderControlFilterIT {

  @Test
  void addsConfiguredHeaderToSharingRequests() throws Exception {
    TomcatServer.Response r = TomcatServer.request("/sharing/rest/info?f=json", null);
    assertEquals("no-store", r.connection.getHeaderField("Cache-Control"));
  }
}
