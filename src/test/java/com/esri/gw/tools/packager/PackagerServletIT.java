package com.esri.gw.tools.packager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.testsupport.TomcatServer;

import org.junit.jupiter.api.Test;

class PackagerServletIT {

	@Test
	void withoutAnItemPackagerInTheContextRefusesTheRequest() throws Exception {
		// nothing puts a GWItemPackager in the servlet context, so the servlet throws its HttpException
		// (404), which no error filter on this path turns into a status: the container answers 500
		TomcatServer.Response response = TomcatServer.request("/tools/packager?id=1", null);
		assertEquals(500, response.status);
	}
}
