package com.esri.arcgis.portal.admin.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.testsupport.TomcatServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The administration API over HTTP, on a site whose config store is the PostgreSQL database
 * "portal" (user portal) of this machine.
 */
class AdminApiIT extends AdminSiteFixture {
  private static final String API = "/portaladmin";

  private static JSONObject json(TomcatServer.Response r) {
    return new JSONObject(r.body);
  }

  @Test
  void registersWebAdaptorAndListsIt() throws Exception {
    String url = "https://wa" + System.nanoTime() + ".example.com/portal";
    TomcatServer.Response r = TomcatServer.request(API + "/system/webadaptors/register",
        "f=json&webAdaptorURL=" + url + "&machineName=wa1&machineIP=127.0.0.1&httpPort=80&httpsPort=443");
    assertEquals("success", json(r).getString("status"), r.body);
    r = TomcatServer.request(API + "/system/webadaptors?f=json", null);
    assertEquals(200, r.status);
    assertTrue(r.body.contains(url), r.body);
  }

  @Test
  void registersServerDirectoryOnceOnly() throws Exception {
    String name = "index" + System.nanoTime();
    String form = "f=json&name=" + name + "&physicalPath=/tmp/" + name + "&directoryType=INDEX&description=d";
    assertEquals("success", json(TomcatServer.request(API + "/system/directories/register", form)).getString("status"));
    TomcatServer.Response r = TomcatServer.request(API + "/system/directories/" + name + "?f=json", null);
    assertEquals("/tmp/" + name, json(r).getString("physicalPath"), r.body);
    r = TomcatServer.request(API + "/system/directories/register", form);
    assertTrue(r.status >= 400, r.body);
  }

  @Test
  void updatesLanguages() throws Exception {
    TomcatServer.Response r = TomcatServer.request(API + "/system/languages", "f=json&languages=fr&languages=de");
    assertEquals("success", json(r).getString("status"), r.body);
    r = TomcatServer.request(API + "/system/languages?f=json", null);
    assertTrue(r.body.contains("fr") && r.body.contains("de"), r.body);
  }

  @Test
  void answersSecurityConfig() throws Exception {
    TomcatServer.Response r = TomcatServer.request(API + "/security/config?f=json", null);
    assertEquals(200, r.status, r.body);
    String unreachable = URLEncoder.encode("{\"type\":\"LDAP\",\"properties\":{\"ldapURLForUsers\":\"ldap://127.0.0.1:1/ou=u\"}}", StandardCharsets.UTF_8);
    r = TomcatServer.request(API + "/security/config/testIdentityStore", "f=json&userStoreConfig=" + unreachable);
    assertTrue(r.status >= 400 && !r.body.contains("success"), r.body);
    r = TomcatServer.request(API + "/security/config/testIdentityStore", "f=json&userStoreConfig=%7B%22type%22%3A%22BUILTIN%22%7D");
    assertEquals("success", json(r).getString("status"), r.body);
  }

  @Test
  void refusesUnsignedLicense() throws Exception {
    HttpURLConnection con = (HttpURLConnection) new URL(TomcatServer.url(API + "/license/importLicense?f=json")).openConnection();
    String boundary = "----admin" + System.nanoTime();
    con.setDoOutput(true);
    con.setRequestMethod("POST");
    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"license.json\"\r\n"
        + "Content-Type: application/json\r\n\r\n{\"MyEsri\":{\"provision\":{}},\"signature\":\"AAAA\"}\r\n--" + boundary + "--\r\n";
    try (OutputStream out = con.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    assertTrue(con.getResponseCode() >= 400);
    TomcatServer.Response r = TomcatServer.request(API + "/license?f=json", null);
    assertTrue(!r.body.contains("MyEsri") && !r.body.contains("provision"), r.body);
  }

  @Test
  void federationFailsForServerThatDoesNotAnswer() throws Exception {
    TomcatServer.Response r = TomcatServer.request(API + "/federation/servers/federate",
        "f=json&url=http://localhost:1/arcgis&adminUrl=http://localhost:1/arcgis&username=a&password=b");
    assertTrue(r.status >= 400, r.body);
    r = TomcatServer.request(API + "/federation/servers?f=json", null);
    assertEquals(200, r.status, r.body);
    assertTrue(!r.body.contains("localhost:1"), r.body);
  }

  @Test
  void answersSiteNotInitializedWithoutConnection() throws Exception {
    File away = new File(connectionFile.getPath() + ".away");
    assertTrue(connectionFile.renameTo(away));
    SiteManager.getInstance().cleanup();
    try {
      TomcatServer.Response r = TomcatServer.request(API + "/system/webadaptors?f=json", null);
      assertEquals(500, r.status, r.body);
      assertTrue(r.body.contains("Site not initialized"), r.body);
    } finally {
      assertTrue(away.renameTo(connectionFile));
      SiteManager.getInstance().cleanup();
    }
  }
}
