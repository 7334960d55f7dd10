package com.esri.arcgis.portal.admin.rest;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A site whose config store is the PostgreSQL database "portal" (user portal) of this machine, in a
 * fresh portal home, for the tests of the administration API.
 */
public abstract class AdminSiteFixture {
  protected static File connectionFile;
  private static String home;

  @BeforeAll
  static void configureSite() throws Exception {
    home = System.getProperty("AGSPORTAL");
    System.setProperty("AGSPORTAL", Files.createTempDirectory("portal-home").toFile().getAbsolutePath());
    ConfigStoreConnection connection = new ConfigStoreConnection();
    connection.put("connectionString", System.getProperty("portal.db.url", "jdbc:postgresql://localhost:5432/portal"));
    connection.put("driver", "org.postgresql.Driver");
    connection.put("username", System.getProperty("portal.db.user", "portal"));
    connection.put("password", System.getProperty("portal.db.password", "portal"));
    ConfigStoreFactory.writeConnectionToDisk(connection);
    connectionFile = new File(PathFinder.getConfigDir(), ConfigStoreFactory.CONNECTION_FILE);
    SiteManager.getInstance().cleanup();
  }

  @AfterAll
  static void leaveSite() {
    connectionFile.delete();
    SiteManager.getInstance().cleanup();
    if (home == null) {
      System.clearProperty("AGSPORTAL");
    } else {
      System.setProperty("AGSPORTAL", home);
    }
  }
}
