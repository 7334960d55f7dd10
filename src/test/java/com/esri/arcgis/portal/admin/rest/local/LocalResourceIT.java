package com.esri.arcgis.portal.admin.rest.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.rest.AdminSiteFixture;
import com.esri.testsupport.TomcatServer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The operations that the site hands to each of its machines (/portaladmin/local), over HTTP, on a
 * site whose config store is the PostgreSQL database "portal" (user portal) of this machine.
 */
class LocalResourceIT extends AdminSiteFixture {
  private static final String LOCAL = "/portaladmin/local";

  @Test
  void registersAndUnregistersWebAdaptorOnThisMachine() throws Exception {
    String id = "wa" + System.nanoTime();
    String url = "https://" + id + ".example.com/portal";
    String form = "f=json&webAdaptorURL=" + url + "&machineName=" + id + "&machineIP=127.0.0.1&httpPort=80&httpsPort=443&id=" + id;
    TomcatServer.Response r = TomcatServer.request(LOCAL + "/registerWebAdaptor", form);
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertTrue(TomcatServer.request("/portaladmin/system/webadaptors?f=json", null).body.contains(url));

    r = TomcatServer.request(LOCAL + "/registerWebAdaptor", form);
    assertTrue(r.status >= 400, "a second registration of the same id is refused: " + r.body);

    r = TomcatServer.request(LOCAL + "/unregisterWebAdaptor", "f=json&id=" + id);
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertFalse(TomcatServer.request("/portaladmin/system/webadaptors?f=json", null).body.contains(url));
  }

  @Test
  void updatesSystemPropertiesOfThisMachine() throws Exception {
    String url = "https://portal" + System.nanoTime() + ".example.com/portal";
    TomcatServer.Response r = TomcatServer.request(LOCAL + "/updateSystemProperties", "f=json&properties={\"privatePortalURL\":\"" + url + "\"}");
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertTrue(SiteManager.getInstance().getSystemManager().getSystemProperties().toString().contains(url));
  }

  @Test
  void updatesTokenConfigOfThisMachine() throws Exception {
    String key = "key" + System.nanoTime();
    TomcatServer.Response r = TomcatServer.request(LOCAL + "/updateTokenConfig", "f=json&tokenConfig={\"sharedKey\":\"" + key + "\"}");
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertEquals(key, SiteManager.getInstance().getSiteSecurityManager().getTokenConfiguration().getSharedKey());
  }

  @Test
  void updatesIdentityStoreOfThisMachine() throws Exception {
    String ldap = "{\"type\":\"LDAP\",\"properties\":{\"ldapURL\":\"ldap://localhost:1/dc=example\"}}";
    TomcatServer.Response r = TomcatServer.request(LOCAL + "/updateIdentityStore", "f=json&userStoreConfig=" + ldap + "&groupStoreConfig=" + ldap);
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertEquals(IdentityStoreType.LDAP, SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getUserStoreConfig().getType());

    r = TomcatServer.request(LOCAL + "/updateIdentityStore", "f=json&userStoreConfig={\"type\":\"NONE\"}");
    assertTrue(r.status >= 400, "an unknown store type is refused: " + r.body);

    r = TomcatServer.request(LOCAL + "/updateIdentityStore", "f=json");
    assertEquals("success", new JSONObject(r.body).getString("status"), r.body);
    assertEquals(IdentityStoreType.BUILTIN, SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getGroupStoreConfig().getType());
  }
}
