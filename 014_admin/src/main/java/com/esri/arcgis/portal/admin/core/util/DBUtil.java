/*
 * Starts or stops the portal's PostgreSQL server through PostgresUtil, then blocks until the
 * database is seen in the expected state. Readiness means SharingAPIClient reports more than zero
 * connections to the configured default database; every other outcome, including an exception,
 * counts as stopped. The wait polls every five seconds for up to five minutes, then throws a
 * PortalException with a start or stop timeout code.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.util.PostgresUtil;

import org.apache.commons.lang3.StringUtils;

public class DBUtil
{
  /**
   * 5 * 60 * 1000 = 300,000 ms, so with the five-second pause between polls the wait allows about
   * 60 status checks.
   */
  private final static int DEFAULT_DATABASE_STATUS_TIMEOUT_MILLISECONDS = 5 * 60 * 1000;
  private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false),PathLocator.getDefaultStatsDir());

  enum Status {
    STOPPED, STARTED
  };

  private DBUtil()
  {
  }

  public static boolean isDatabaseReady(ConfigStoreConnection conn) {
    return canConnectToDatabase(conn, AdminProperties.get("DEFAULT_DB_NAME"));
  }
  
  public static void startDatabase(ConfigStoreConnection conn, String dbHomeDir, String dataDir, String logFilePath) throws Exception {
    // DEFAULT_DB_PORT must parse as an int; a missing or non-numeric value throws before the
    // server is touched.
    PostgresUtil.startServer(dbHomeDir, dataDir, logFilePath, Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT")), true);
    waitDBStartUp(conn);
  }
  
  public static void stopDatabase(ConfigStoreConnection conn, String dbHomeDir, String dataDir) throws Exception {
    PostgresUtil.stopServer(dbHomeDir, dataDir, Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT")));
    waitDBStop(conn);
  }

  // retrieves the number of connections to the portal database
  private static boolean canConnectToDatabase(
      ConfigStoreConnection connection, String dbName) {
    // A null connection or blank name returns false, which the polling reads as STOPPED.
    if (connection == null || StringUtils.isBlank(dbName)) {
      return false;
    }
    try {
      // In an HA portal this overwrites connectionString on the caller's connection object before
      // the client is built, so the change outlives this call.
      if(ConfigUtil.isPortalHA(connection)){
        connection.put("connectionString", "jdbc:postgresql://localhost:7654/gwdb");
      }
      SharingAPIClient sdeClient = new SharingAPIClient(connection);
      int connectionNumbers = sdeClient.getDBConnections(dbName);
      logger.debug("The database connection number: "+connectionNumbers);
      
      // A count of zero or below falls through to false.
      if (connectionNumbers > 0) {
        return true;
      }
    } catch (Exception e) {
      // Failures are logged only at debug level and read as unreachable, so a stopped server shows
      // up here rather than as a thrown error.
      logger.debug(e);
    }
    return false;
  }

  private static void checkDBStatus(ConfigStoreConnection connection, Status status) {
    long expire_repairStatus = System.currentTimeMillis()
        + DEFAULT_DATABASE_STATUS_TIMEOUT_MILLISECONDS;
    while (status != getDBStatus(connection)) {
      logger.debug("Check the database Status");
      // The deadline is checked only after a failed status check, so a state reached just before
      // it still succeeds.
      if (System.currentTimeMillis() > expire_repairStatus) {
        // Throw timeout exception
        if (status == Status.STARTED)
          throw new PortalException(AdminLogCode.FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT);
        else if (status == Status.STOPPED)
          throw new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
      }
      sleep(1000 * 5);
    }
  }

  private static Status getDBStatus(ConfigStoreConnection connection)
  {
    Status status = Status.STOPPED;
    if (canConnectToDatabase(connection, AdminProperties.get("DEFAULT_DB_NAME"))) {
      status = Status.STARTED;
    }
    return status;
  }

  private static void sleep(long milliSeconds) {
    try {
      Thread.sleep(milliSeconds);
    } catch (InterruptedException e) {
      logger.debug(e);
      // Sets the interrupt flag again so callers can see it; the polling loop does not check it.
      Thread.currentThread().interrupt();
    }
  }

  private static void waitDBStartUp(ConfigStoreConnection connection) {
    checkDBStatus(connection, Status.STARTED);
  }

  private static void waitDBStop(ConfigStoreConnection connection) {
    checkDBStatus(connection, Status.STOPPED);
  }
}
