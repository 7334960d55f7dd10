package com.esri.gw.tools.kml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.testsupport.TomcatServer;

import org.junit.jupiter.api.Test;

class KmlServletIT {

	@Test
	void withoutDocumentParametersAnswersTheHelpPage() throws Exception {
		// the servlet reads its document URL, KML text and options under hidden (empty) parameter names,
		// which no request can carry: it answers its help page, whose texts are hidden strings too
		TomcatServer.Response response = TomcatServer.request("/sharing/kml?url=http://localhost:1/doc.kml", null);
		assertEquals(200, response.status);
		assertEquals("", response.body);
	}
}
