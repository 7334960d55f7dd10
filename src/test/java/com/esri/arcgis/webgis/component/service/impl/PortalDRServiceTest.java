/*
 * Tests the portal export and import service against an in-process HTTP server bound to a random
 * localhost port. Each request is recorded as its method, path and URL-decoded body. The tests
 * read that list to check the order of calls: a GET of the admin URL, a token request carrying the
 * credentials, then the export call. A path ending in /generateToken gets a token reply, and every
 * other path gets one fixed JSON body. The second test checks that missing provider settings or a
 * missing backup file stop the service before any request is sent.
 */
package com.esri.arcgis.webgis.component.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.component.Portal;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalDRServiceTest {

	/**
	 * JUnit makes a fresh folder for each test; it is the backup location given to every Portal
	 * built here.
	 */
	@TempDir
	Path backups;

	private HttpServer portalAdmin;
	/**
	 * Filled by the server's handler and read by the test after the service call returns; each
	 * test instance gets its own list.
	 */
	private final List<String> requests = new ArrayList<String>();

	// a portal administration API that hands out a token and answers every other post with an empty export
	@BeforeEach
	void startPortalAdmin() throws Exception {
		// Port 0 asks for any free port; portal() reads the real one back through getAddress().
		portalAdmin = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		portalAdmin.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body is URL-decoded so assertions can look for the credential pairs as plain
			// text; the '?' is added even for an empty body, which gives the first entry its
			// trailing '?'.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(body, "UTF-8"));
			byte[] answer = (exchange.getRequestURI().getPath().endsWith("/generateToken")
					? "{\"token\":\"T0K3N\"}" : "{\"\":\"\"}").getBytes(StandardCharsets.UTF_8);
			// The exact length is sent as a fixed-length body; closing the stream below ends the
			// exchange.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		portalAdmin.start();
	}

	@AfterEach
	void stopPortalAdmin() {
		// Stops with no delay so the port is freed before the next test starts its own server.
		portalAdmin.stop(0);
	}

	private Portal portal(JSONObject settings) {
		// Built from the live port; the admin URL has no trailing slash, and the path assertions
		// rely on that.
		String adminUrl = "http://localhost:" + portalAdmin.getAddress().getPort() + "/arcgis/portaladmin";
		// JSONObject.put returns the same object, so the caller's settings, such as a provider,
		// are kept and the connection fields are added to them.
		return new Portal(settings.put("adminUrl", adminUrl).put("url", "https://gis.example.com/portal")
				.put("productName", "Portal").put("username", "admin").put("password", "secret")
				.put("backupLocation", backups.toString()));
	}

	@Test
	void exportSiteAsksThePortalForABackupWithAToken() throws Exception {
		JSONObject result = new PortalDRService(portal(new JSONObject())).exportSite();

		// Exactly three requests: the admin URL is read first, then a token is asked for, then the
		// export itself.
		assertEquals(3, requests.size());
		assertEquals("GET /arcgis/portaladmin?", requests.get(0));
		assertTrue(requests.get(1).startsWith("POST /arcgis/portaladmin/generateToken?"));
		assertTrue(requests.get(1).contains("username=admin") && requests.get(1).contains("password=secret"));
		// the export operation's path is a hidden string (""): the token follows the admin url
		assertTrue(requests.get(2).startsWith("POST /arcgis/portaladminT0K3N?"));
		// the portal named no backup file: the export reports that it can not reach one
		assertEquals(Messages.BACKUP_FILE_NOT_ACCESS.getMessage("Portal", backups.toString()), result.getString(""));
	}

	@Test
	void exportAndImportStopBeforeCallingThePortalWhenSettingsAreMissing() throws Exception {
		JSONObject azure = new PortalDRService(portal(new JSONObject().put("provider", "AzureBlob"))).exportSite();
		assertTrue(azure.getString("").endsWith(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY.getMessage("")));

		// The assertion expects the NOT_FILE message naming the backup location, which is the
		// temporary folder and so not a file.
		JSONObject noFile = new PortalDRService(portal(new JSONObject())).importSite();
		assertTrue(noFile.getString("").endsWith(Messages.NOT_FILE.getMessage(backups.toString())));
		// Checked after both calls, so neither the Azure export nor the import may have sent any
		// request.
		assertTrue(requests.isEmpty());
	}
}
