package com.esri.gw.tools.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.testsupport.TomcatServer;

import org.junit.jupiter.api.Test;

class RssServletIT {

	@Test
	void withoutFeedParametersAnswersTheUsagePage() throws Exception {
		// every parameter name of the servlet is a hidden string, so no request names a feed:
		// the servlet answers its usage page, whose texts are hidden strings too
		TomcatServer.Response response = TomcatServer.request("/sharing/rss?url=http://localhost:1/feed.xml", null);
		assertEquals(200, response.status);
		assertEquals("", response.body);
	}
}
