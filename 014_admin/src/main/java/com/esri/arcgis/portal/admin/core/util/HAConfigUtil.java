/*
 * Sets up and maintains a two-machine PostgreSQL high-availability pair for the portal. It turns
 * the local database into a streaming standby of the master, records the master and standby hosts
 * in the content store's node properties, and rewrites pg_hba.conf, arcgis#sharing.xml, the config
 * store connection and the shared token keys to match. configureStandbyDatabase is the main path:
 * it checks the master through isMasterAlive, stops the local server, backs up the data directory
 * and replaces it with a snapshot made by a filled-in script, writes the standby settings,
 * restarts the server and then calls storeStandbyHost. isHAFailBack compares the mode read from
 * standby.signal with the mode that the node lists assign to this host. Host lists are
 * comma-separated strings compared with IPUtil.isHostIdentical.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.admin.security.util.Util;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.util.MigrationUtil;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.system.DatabaseUserCredential;
import com.esri.arcgis.portal.admin.rest.util.KeyUtil;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.KeyGen;
import com.esri.arcgis.portal.util.OSUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.ProcessUtil;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.arcgis.portal.util.TemplateEditor;
import com.esri.arcgis.portal.util.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static com.esri.arcgis.discovery.logging.Level.INFO;
import static com.esri.arcgis.discovery.logging.Level.SEVERE;
import static com.esri.arcgis.discovery.logging.Level.VERBOSE;
import static com.esri.arcgis.discovery.util.PathLocator.getDefaultLogHomeDir;
import static com.esri.arcgis.discovery.util.PathLocator.getDefaultStatsDir;
import static com.esri.arcgis.discovery.util.PathLocator.getEtcDir;
import static com.esri.arcgis.portal.admin.AdminLogCode.*;
import static com.esri.arcgis.portal.admin.core.util.ConfigUtil.getTempDirFromPortalConfigFile;
import static com.esri.arcgis.portal.util.PathFinder.addScriptExtension;
import static com.esri.arcgis.portal.util.PathFinder.getTemplateDir;
import static com.esri.arcgis.portal.util.PathFinder.getWebServerHomeDir;
import static com.esri.arcgis.portal.util.StringUtil.LOWER;
import static com.esri.arcgis.portal.util.StringUtil.normalize;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class HAConfigUtil {

    /**
     * Key name for the shared key in gw-config.properties, written with a hyphen; the
     * portal-config.properties key below uses dots instead.
     */
    private static final String GW_SECURITY_SHARED_KEY = "security.shared-key";
    private static final String SECURITY_SHARED_KEY = "security.shared.key";
    /**
     * Flag in portal-config.properties that says whether security.shared.key already holds an
     * encrypted value; updateKeys reads it and sets it to true after it rewrites the key.
     */
    private static final String SECURITY_SHARED_KEY_ENCRYPTED = "security.shared.key.encrypted";
    /**
     * Property holding a comma-separated list of standby hosts, read from both nodes.properties
     * and the HA config properties.
     */
    public static final String STANDBY_NODES = "standby.nodes";

    private static final Logger logger = LoggerFactory.getPortalAdminLogger(getDefaultLogHomeDir(), getEtcDir(false), getDefaultStatsDir());
    /**
     * A shared key that already begins with this prefix is written on as it is; updateKeys
     * re-encrypts only keys without it.
     */
    private static final String CRYPT_PREFIX = "{crypt}";
    /**
     * Local database URL without a database name. updateSharingXML swaps this exact text for an HA
     * or read-only URL inside each resource url, and canConnectToDatabase appends /gwdb to it to
     * test a login on this machine.
     */
    private static final String LOCAL_CONNECTION_STRING = "jdbc:postgresql://localhost:7654";
    /**
     * PostgreSQL JDBC driver option: when the URL lists several hosts, the driver accepts only a
     * server that allows writes, so the connection follows whichever node is primary.
     */
    private static final String ALLOW_WRITE_CONNECTION = "targetServerType=primary";
    /**
     * User name written into pg_hba.conf when no replication user is known; a later
     * updatePgHbaFile call that has a real user replaces it.
     */
    protected static final String TEMP_REPLICATION_USERNAME_PLACEHOLDER = "tempReplicationUsername";

    /**
     * Database role of this machine. MASTER_MODE and STANDBY_MODE come from standby.signal or from
     * the node lists; UNKNOWN means the role could not be determined, and isHAFailBack then
     * reports no fail back.
     */
    private enum DatabaseMode {
        MASTER_MODE, STANDBY_MODE, UNKNOWN
    }

    private HAConfigUtil() {

    }

    /**
     * Same as the six-argument form with isUpdatePGSQLConf set to true, so
     * ConfigUtil.updatePGSQLConf also runs before the restart.
     */
    public static void configureStandbyDatabase(ConfigStoreConnection confConn, ContentStore contentStore, String postgresDataDir,
                                                String logDir, final int dbPort) throws Exception {
        configureStandbyDatabase(confConn, contentStore, postgresDataDir, logDir, dbPort, true);
    }

    /**
     * Rebuilds the local database as a standby of the master named in the content store. It
     * requires a stored REPLICATION credential and a master that is reachable within about 30
     * seconds. Any failure after that point restores the old data directory from its backup and is
     * rethrown as a PortalException. The finally block removes the filled script, its .bak copy
     * and the backup directory.
     */
    public static void configureStandbyDatabase(ConfigStoreConnection confConn, ContentStore contentStore, String postgresDataDir,
                                                String logDir, final int dbPort, boolean isUpdatePGSQLConf/*postgresql.utf8.conf update needed?*/) throws Exception {
        // Local fully qualified host name in lower case; it appears in the log messages and is
        // stored into standby.nodes at the end.
        String fqdn = normalize(IPUtil.getFQLocalHost(), LOWER);
        String pgsqlLogFile = "";
        String runScript = "";

        logger.log(INFO, CONFIG_STANDBY_DATABASE.params(fqdn));
        String activeNode = ConfigUtil.getMasterNode(contentStore);
        // Server log file passed to the database start calls below.
        pgsqlLogFile = logDir + File.separator + "database" + File.separator + "pgsql.log";

        DatabaseUserCredential databaseUserCredential = ConfigStoreFactory.getConfigStore(confConn, false).getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
        if (databaseUserCredential == null) {
            logger.log(SEVERE, GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
            throw new PortalException(GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
        }

        EnhancedProperties nodes = contentStore.getNodesProperties();

        final String replicateUser = databaseUserCredential.getUsername();
        logger.debug("The replica user in database: " + replicateUser);
        final String replicatePwd = databaseUserCredential.getPassword();
        // Blocks until the master accepts both TCP and JDBC connections on the default port,
        // failing with JOIN_SITE_PRIMARYDB_DOWN otherwise. Nothing on disk has changed yet at this
        // point.
        checkMasterHealth(nodes, confConn);
        // The backup path is the data directory path with the current epoch milliseconds appended,
        // so it sits beside the data directory and differs from run to run.
        final String oldDBBackupDir = postgresDataDir + System.currentTimeMillis();
        // Declared outside the try so that the finally block can delete the script whether or not
        // the run succeeded.
        String createStandbyDB = null;
        try {
            System.setProperty("PGPASSWORD", replicatePwd); //setting the default password into the system

            //stop the database server.
            logger.log(INFO, STOP_DATABASE);
            PostgresUtil.stopServer(PathFinder.getDBHomeDir(), postgresDataDir, dbPort);
            // The data directory must not be in use while it is copied and deleted. Stop is
            // therefore reissued on every pass of the loop until the server reports that it is
            // down or 300000 ms have passed; the loop does not pause between attempts.
            long timeoutTime = System.currentTimeMillis() + 300000L; // wait 5 minutes
            // Config store user name, which isServerRunning uses to probe the server.
            final String username = confConn.getString("username");
            while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), postgresDataDir, dbPort, username)) {
                if (System.currentTimeMillis() > timeoutTime) {
                    throw new PortalException("Failed to stop the database server. The stop timed out.");
                } else {
                    PostgresUtil.stopServer(PathFinder.getDBHomeDir(), postgresDataDir, dbPort);
                }
            }

            final File postgresDataDirFile = new File(postgresDataDir);
            // Only a non-empty data directory is backed up. An empty or missing one goes straight
            // to the snapshot step, and the catch block then has no backup to restore.
            if (postgresDataDirFile.exists() && postgresDataDirFile.list().length > 0) {
                if (!FileUtil.canWrite(postgresDataDir)) {
                    throw new PortalException(postgresDataDir + " is unwriteable");
                }
                logger.log(INFO, RENAMING_DB_DIRECTORY.params(postgresDataDir));

                // The copy is made before the delete, so a failed delete leaves both copies in
                // place and the catch block can still restore from the backup.
                FileUtil.copyDir(postgresDataDir, oldDBBackupDir, true);

                if (!FileUtil.deleteDir(postgresDataDir)) {
                    throw new PortalException("Delete the DB directory '" + postgresDataDir + "' failed.");
                }
            }

            Path dbDirPath;

            // The platform's script template is copied into the portal temp directory, together
            // with a .bak copy. On Linux the temp directory is also set to 700 so that its owner
            // can run the script.
            if (OSUtil.isWindows()) {
                createStandbyDB = getTempDirFromPortalConfigFile() + File.separator + "createstandbydb.bat";
                FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "standby/createstandbydb.windows", createStandbyDB, true);
                FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "standby/createstandbydb.windows", createStandbyDB + ".bak", true);
            } else {
                createStandbyDB = getTempDirFromPortalConfigFile() + File.separator + "createstandbydb.sh";
                FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "standby/createstandbydb.linux", createStandbyDB + ".bak", true);
                FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "standby/createstandbydb.linux", createStandbyDB, true);
                ConfigUtil.chmod(getTempDirFromPortalConfigFile(), 700);
            }

            // Backslashes become forward slashes in the runtime path written into the script; for
            // example, C:\x\runtime becomes C:/x/runtime.
            final String runtimeDir = PathFinder.getRuntimeDir().replace('\\', '/');
            dbDirPath = postgresDataDirFile.toPath();
            dbDirPath = dbDirPath.toAbsolutePath();

            // Fills only the copied script with the replication password and user, the runtime
            // directory, the absolute data directory path and the master host; the .bak copy is
            // left as it was copied.
            new TemplateEditor(createStandbyDB)
                    .replace("@repuserpwd@", replicatePwd)
                    .replace("@runtime@", runtimeDir)
                    .replace("@dbdir@", dbDirPath.toFile().getAbsolutePath())
                    .replace("@master@", activeNode)
                    .replace("@repuser@", replicateUser)
                    .write();

            logger.log(INFO, HA_CREATING_FULL_DB_SNAPSHOT_OF_MASTER_DATABASE);
            String workDir = getTempDirFromPortalConfigFile();
            // The script name gets the platform extension from addScriptExtension. On Linux it is
            // prefixed with ./ so that the shell runs the file in workDir.
            runScript = addScriptExtension("createstandbydb");
            if (!OSUtil.isWindows()) {
                runScript = "." + File.separator + runScript;
            }

            ProcessBuilder builder = ProcessUtil.generateShellProcessBuilder(workDir, runScript, null);

            builder.redirectErrorStream(true); //let the err goes to the input stream

            // All output, including the merged error stream, is read to the end before waitFor.
            // This keeps the script from blocking on a full pipe, and the collected text is used
            // in the checks below.
            Process process = builder.start();
            final String logs = StreamUtil.readStringFromStream(process.getInputStream());
            process.waitFor();

            // A non-zero exit fails the setup; the script output is logged, and the catch block
            // restores the backup.
            if (process.exitValue() != 0) {
                logger.log(SEVERE, HA_FAILED_FULL_DB_SNAPSHOT_OF_MASTER_DB.params(logs));
                throw new PortalException("Failed to take a full DB snapshot for the master database.");

            } else {
                //If the script could not reach the master, restore the old data directory; other output is kept in the portal admin log
                if (StringUtils.containsIgnoreCase(logs, "could not connect to server")) {
                    // A zero exit can still mean that the master was unreachable, which is
                    // detected from the output text. Any partial data directory is deleted first
                    // so that the restored backup is not mixed with snapshot files.
                    if (postgresDataDirFile.exists() && postgresDataDirFile.list().length > 0)
                        if (!FileUtil.deleteDir(postgresDataDir)) {
                            throw new PortalException("Delete the '" + postgresDataDir + "' failed.");
                        }

                    if (new File(oldDBBackupDir).exists() && new File(oldDBBackupDir).list().length > 0) {
                        FileUtil.copyDir(oldDBBackupDir, postgresDataDir, true);
                    }

                    // The catch block then finds the backup still present, copies it back a second
                    // time, and wraps this exception.
                    throw new PortalException(logs);
                } else if (!logs.equalsIgnoreCase("")) {
                    logger.log(INFO, HA_DB_SNAPSHOT_MASTER_DB.params(logs));
                }
            }

            // The script and its .bak copy hold the replication password in plain text, so both
            // are removed once the run has passed its checks, and by the finally block when it fails.
            dbDirPath = Paths.get(createStandbyDB);
            if (dbDirPath.toFile().exists()) {
                Files.delete(dbDirPath);
            }

            dbDirPath = Paths.get(createStandbyDB + ".bak");
            if (dbDirPath.toFile().exists()) {
                Files.delete(dbDirPath);
            }

            // If promote.dat exists, delete it
            dbDirPath = Paths.get(postgresDataDir + File.separator + "promote.dat");
            if (dbDirPath.toFile().exists()) {
                Files.delete(dbDirPath);
            }

            // modify postgresql.auto.conf
            String postgresqlAutoconf = postgresDataDir + File.separator + "postgresql.auto.conf";
            FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "standby/postgresql.auto.conf", postgresqlAutoconf, true);
            final String postgresDataDirWithForwardSlash = postgresDataDir.replace('\\', '/');

            // The data directory is written with forward slashes (D:\pg\data becomes D:/pg/data).
            // The master host and the replication credentials are the same values that were used
            // for the snapshot script.
            new TemplateEditor(postgresqlAutoconf)
                    .replace("@master@", activeNode)
                    .replace("@repuser@", replicateUser)
                    .replace("@repuserpwd@", replicatePwd)
                    .replace("@dbdir@", postgresDataDirWithForwardSlash)
                    .write();


            // create standby.signal file
            try {
                // getCurrentDatabaseMode reads this file's presence as STANDBY_MODE. A failure to
                // create it fails the setup.
                File file = new File(postgresDataDir + File.separator + "standby.signal");
                if (!file.exists())
                    file.createNewFile();
            } catch (Exception e) {
                // Logged at debug level and rethrown unchanged, so the outer catch still restores
                // the backup.
                logger.debug(e);
                throw e;
            }

            // chmod postgresDataDir to 700
            if (!OSUtil.isWindows()) {
                ConfigUtil.chmod(postgresDataDir, 700);
            }

            if (isUpdatePGSQLConf) {
                ConfigUtil.updatePGSQLConf(postgresDataDir, logDir);
            }

            logger.log(INFO, STARTING_DATABASE);
            // The server is started once and checked after a fixed 5-second pause. If it is not
            // running, it is started a second time and then polled every 500 ms for up to 5
            // minutes before the setup fails.
            PostgresUtil.startServer(PathFinder.getDBHomeDir(), postgresDataDir, pgsqlLogFile, dbPort);
            Thread.sleep(5000);
            if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), postgresDataDir, dbPort, username)) {
                PostgresUtil.startServer(PathFinder.getDBHomeDir(), postgresDataDir, pgsqlLogFile, dbPort); // try starting again
            }

            timeoutTime = System.currentTimeMillis() + 300000L; // wait 5 minutes
            while (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), postgresDataDir, dbPort, username)) {
                if (System.currentTimeMillis() > timeoutTime) {
                    throw new PortalException("Failed to start the database server. The startup timed out.");
                } else {
                    Thread.sleep(500);
                }
            }

            // Recorded only after the server is running, so a failed setup never adds this host to
            // standby.nodes.
            storeStandbyHost(fqdn, contentStore);
            logger.log(INFO, CONFIG_STANDBY_DATABASE_SUCCESS.params(fqdn));
        } catch (Exception e) {
            // Restores only a non-empty backup; the finally block that runs next deletes the
            // backup directory in either case.
            final Path oldDBBackupDirPath = Paths.get(oldDBBackupDir);
            final File oldDBBackupDirFile = oldDBBackupDirPath.toFile();
            if (oldDBBackupDirFile.exists() && oldDBBackupDirFile.list().length > 0) {
                FileUtil.copyDir(oldDBBackupDir, postgresDataDir, true);
            }
            logger.log(SEVERE, HA_CONFIG_STANDBY_DATABASE_FAIL.params(fqdn), e);
            throw new PortalException(HA_CONFIG_STANDBY_DATABASE_FAIL.params(fqdn), e);
        } finally {
            // createStandbyDB is still null when the failure came before the script path was set,
            // and there is then nothing to delete.
            if (createStandbyDB != null) {
                new File(createStandbyDB).delete();
                new File(createStandbyDB + ".bak").delete();
            }
            // A failed delete of the backup is only logged, so it never replaces the result or the
            // exception of the try block.
            if (Paths.get(oldDBBackupDir).toFile().exists()) {
                try {
                    FileUtil.deleteDir(oldDBBackupDir);
                } catch (Exception e) {
                    logger.debug(e);
                    logger.debug("Failed to delete the backup db directory: " + oldDBBackupDir);
                }
            }
        }
    }

    /**
     * Runs configureStandbyDatabase and then prefers the connection stored as
     * .config-store-connection.json in the data directory. If that file is absent, the caller's
     * connection is returned unchanged.
     */
    public static ConfigStoreConnection configureStandbyNode(ConfigStoreConnection confConn, ContentStore contentStore, String postgresDataDir,
                                                             String logDir, final int dbPort) throws Exception {
        configureStandbyDatabase(confConn, contentStore, postgresDataDir, logDir, dbPort);

        // get the new config store connection
        final String databaseCSFileName = ".config-store-connection.json";
        File dbCSFile = new File(postgresDataDir + File.separator + databaseCSFileName);
        if (dbCSFile.exists()) {
            confConn = ConfigStoreFactory.readConnectionFromDisk(dbCSFile.getAbsolutePath());
        }
        return confConn;
    }

    public static String getHAConnectionString(ContentStore contentStore) throws Exception {
        if (contentStore != null) {
            final EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();
            if (portalHAConfigProperties == null) throw new PortalException(HACONFIG_PROP_FILE_NOT_FOUND);

            String masterNode = getProperty(portalHAConfigProperties, "master.node");
            String standbyNode = getProperty(portalHAConfigProperties, STANDBY_NODES);

            return "jdbc:postgresql://" + masterNode + ":" + AdminProperties.get("DEFAULT_DB_PORT") + "," + standbyNode + ":" + AdminProperties.get("DEFAULT_DB_PORT");
        } else {
            logger.log(SEVERE, EMPTY_PARAMETER.params("content store"));
            throw new PortalException(EMPTY_PARAMETER.params("content store"));
        }
    }

    /**
     * Returns the connectionString value stored in confConn, or null when confConn is null.
     */
    public static String getJdbcRoUrl(final ConfigStoreConnection confConn, boolean readOnlyConnection) {
        final String result;

        if (confConn != null) {
            final String CSConnectionString = confConn.getString("connectionString");
            if (HAConfigUtil.isPortalHA(confConn)) { //we are in the Portal HA environment
                if (SiteManager.getInstance().underMaintenance() || !readOnlyConnection) {
                    result = CSConnectionString;
                } else {
                    result = CSConnectionString;
                }
            } else { //we are in single-machine environment
                result = CSConnectionString;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Strict lookup: a null property set or a missing key throws a PortalException naming the key,
     * and a present key returns its value as a string.
     */
    public static String getProperty(final EnhancedProperties props, final String key) throws Exception {
        if (props != null) {
            if (!props.containsKey(key)) {
                throw new PortalException("Missing key '" + key + "' in the properties file.");
            } else {
                return props.getProperty(key).toString();
            }
        } else {
            throw new PortalException("Could not find the file properties file.");
        }
    }

    /**
     * Lenient lookup: a missing key returns null, unless isRequired is true, in which case
     * PROPERTY_NOT_FOUND is thrown.
     */
    public static String getProperty(final EnhancedProperties props, final String key, final boolean isRequired) {
        if (!props.containsKey(key) && isRequired) throw new PortalException(PROPERTY_NOT_FOUND);
        return props.getProperty(key);
    }

    /**
     * A null store returns null. Only the first entry of a comma-separated list is used; for
     * example, 'a, b' gives a. The HA config file is consulted only when nodes.properties yields a
     * blank value.
     */
    public static String getStandbyNode(final ContentStore contentStore) throws Exception {
        if (contentStore == null) return null;
        final EnhancedProperties nodesProperties = contentStore.getNodesProperties();
        String standbyNodes = null;

        if (nodesProperties != null) {
            standbyNodes = getStandbyNode(MigrationUtil.getProperty(nodesProperties, STANDBY_NODES, false));
        }

        // if a standby node on the nodes.properties is blank, pick it from the portalHAConfig.properties file
        if (StringUtils.isBlank(standbyNodes)) {
            final EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();
            standbyNodes = getStandbyNode(MigrationUtil.getProperty(portalHAConfigProperties, STANDBY_NODES));

            // If the standby node found is this machine, use the master node instead
            if (IPUtil.isHostIdentical(standbyNodes, IPUtil.getFQLocalHost())) {
                standbyNodes = MigrationUtil.getProperty(portalHAConfigProperties, "master.node");
            }
        }

        return standbyNodes;
    }

    /**
     * Returns {@code true} in an HA configuration when the database runs in a different mode than expected for
     * this machine and the expected mode is not the master mode.
     */
    public static boolean isHAFailBack(final ConfigStoreConnection confConn) throws Exception {
        if (!isPortalHA(confConn)) { //not in HA environment, no fail back
            return false;
        }

        // The current mode is read from the presence of standby.signal in the local data
        // directory.
        DatabaseMode dbMode = getCurrentDatabaseMode();
        if (dbMode == DatabaseMode.UNKNOWN) { //Cannot know the dtatabase mode, we should better be no fail back
            return false;
        }

        DatabaseMode expectedDbMode = getExpectedDatabaseMode();
        // Returns true when this machine is expected to be a standby but has no standby.signal. It
        // returns false when this host is in neither node list, as the expected mode is then
        // UNKNOWN.
        return expectedDbMode != dbMode && expectedDbMode != DatabaseMode.MASTER_MODE && expectedDbMode != DatabaseMode.UNKNOWN;
    }

    /**
     * Returns {@code true} if {@code confConn} describes an HA configuration; otherwise, {@code false}
     */
    public static boolean isPortalHA(final ConfigStoreConnection confConn) {
        if (confConn == null) {
            return false;
        }

        return Util.splitJDBCUrlsIntoServers(confConn.getString("connectionString")).size() > 1;
    }

    /**
     * Reads standby.nodes after getMasterNode has validated master.node, and rejects a
     * configuration in which the master also appears among the standbys. getExpectedDatabaseMode
     * catches that exception and reports UNKNOWN.
     */
    private static String getStandbyNodes(final EnhancedProperties nodesProperties) throws Exception {
        String standbyNodes = null;
        if (nodesProperties != null) {
            String masterNode = getMasterNode(nodesProperties);
            standbyNodes = MigrationUtil.getProperty(nodesProperties, STANDBY_NODES);

            if (isInside(masterNode, standbyNodes)) {
                throw new Exception("The value for the standby nodes property is invalid. The master node \"" + masterNode + "\" is identical to one node in the list of standby nodes \"" + standbyNodes + "\"");
            }
        }
        return standbyNodes;
    }


    /**
     * Remove the host from the standby.nodes.
     */
    public static void removeStandbyHost(final String host, final ContentStore contentStore) throws Exception {
        // A blank host, a null store or missing node properties make the call return without any
        // change.
        if (StringUtils.isBlank(host) || contentStore == null) return;

        EnhancedProperties nodesProperties = contentStore.getNodesProperties();
        if (nodesProperties == null) return;

        String standbyNodes = MigrationUtil.getProperty(nodesProperties, STANDBY_NODES, true);

        String allStandbyNodes = "";
        // Splitting on commas with the surrounding whitespace and rejoining with bare commas
        // normalises the list. For example, removing b from 'a, b ,c' stores 'a,c', and removing
        // the only host stores an empty value. The list is saved even when the host was not
        // present.
        String[] standbyNodeArray = standbyNodes.split("\\s*,\\s*");

        for (int i = 0; i < standbyNodeArray.length; i++) {
            if (!IPUtil.isHostIdentical(standbyNodeArray[i], host)) {
                if (StringUtils.isBlank(allStandbyNodes)) allStandbyNodes = standbyNodeArray[i];
                else allStandbyNodes += ("," + standbyNodeArray[i]);
            }
        }
        nodesProperties.setProperty(STANDBY_NODES, allStandbyNodes);
        contentStore.saveNodesProperties(nodesProperties);
    }

    /**
     * Update the Jdbc Url in the database archived connection file and in arcgis#sharing.xml
     *
     * @param archivedDatabaseCSFile the database archived connection file
     * @param contentStore           content store
     * @param confConn               config store connection
     */
    public static void updateHAJdbcUrl(final ConfigStoreConnection confConn, final String archivedDatabaseCSFile, final ContentStore contentStore) throws Exception {
        // get jdbc connection strings for the HA
        if (confConn != null && !StringUtils.isBlank(archivedDatabaseCSFile) && contentStore != null) {
            // Throws if the HA config properties or their keys are missing, before anything is
            // written.
            String haConnectionString = HAConfigUtil.getHAConnectionString(contentStore);

            // set the current connection to the HA jdbc connection string that only allows the primary
            confConn.put("connectionString",
                    haConnectionString + "/" + AdminProperties.get("DEFAULT_DB_NAME") + "?" + HAConfigUtil.ALLOW_WRITE_CONNECTION);

            // write this connection to the disk
            ConfigStoreFactory.writeConnectionToDisk(confConn, archivedDatabaseCSFile);

            // get the arcgis#sharing.xml
            String sharingXmlName = "arcgis#sharing.xml";
            // The sharing web app's context file under the web server's conf/Catalina/localhost
            // directory must already exist. It is backed up to the temporary portal backup
            // directory before the HA template replaces it.
            String sharingXml = getWebServerHomeDir() + File.separator + "conf" + File.separator + "Catalina" + File.separator + "localhost" + File.separator + sharingXmlName;
            if (!Paths.get(sharingXml).toFile().exists()) {
                throw new FileNotFoundException("Could not find the " + sharingXml + " File");
            }
            String backupSharingXml = ConfigUtil.getTempPortalBackupDirectory() + File.separator + sharingXmlName;
            FileUtil.copyFile(sharingXml, backupSharingXml, true);

            // get arcgis#sharing.xml from template folder
            String templateXml = getTemplateDir() + File.separator + "portalha" + File.separator + sharingXmlName;
            if (!Paths.get(templateXml).toFile().exists()) {
                throw new FileNotFoundException("Could not find the " + templateXml + " File");
            }

            // The template replaces the live file, and updateSharingXML then rewrites each local
            // URL in it to the HA host list.
            FileUtil.copyDir(templateXml, sharingXml, true);

            // update jdbc url for portal and server
            Document updatedDocument = updateSharingXML(sharingXml, haConnectionString);
            // If the write fails, the backup is copied back and the exception is rethrown; on
            // success the backup is deleted.
            try {
                XMLUtil.writeXMLDocument(updatedDocument, sharingXml);

                // delete backup
                Files.delete(Paths.get(backupSharingXml));
            } catch (Exception e) {
                logger.debug(e);
                FileUtil.copyFile(backupSharingXml, sharingXml, true);
                throw e;
            }

        } else {
            // With a null connection, a blank archive path or a null store, nothing is changed;
            // the call only logs and returns.
            logger.debug("Failed to update jdbc url in portal HA. One of input parameters is empty or null");
        }
    }


    /**
     * Prepares pg_hba.conf on the primary, where this machine is the master. With resetPgHba, the
     * file and a .bak copy are first overwritten from the platform's master template so the tokens
     * are present again; without it, tokens that were already replaced stay as they are. Any
     * failure is wrapped in a PortalException.
     */
    public static void updatePghbaInHAOnPrimary(final ContentStore contentStore, final String pgDataDir,
                                                final ConfigStoreConnection confConn, final String replicationUser, final boolean resetPgHba) {
        try {
            final String pgHbaFilePath = pgDataDir + File.separator + "pg_hba.conf";

            if (resetPgHba) {
                if (OSUtil.isWindows()) {
                    FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "master/pg_hba.conf.windows", pgHbaFilePath, true);
                    FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "master/pg_hba.conf.windows", pgHbaFilePath + ".bak", true);
                } else {
                    FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "master/pg_hba.conf.linux", pgHbaFilePath, true);
                    FileUtil.copyFile(getTemplateDir() + File.separator + "portalha" + File.separator + "master/pg_hba.conf.linux", pgHbaFilePath + ".bak", true);
                }
            }

            final String localhost = normalize(IPUtil.getFQLocalHost(), LOWER);
            String masterNode = localhost;

            String standbyNode = HAConfigUtil.getStandbyNode(contentStore);

            EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();
            String standbyNodes = MigrationUtil.getProperty(portalHAConfigProperties, STANDBY_NODES);
            // Splitting keeps every listed standby, but only the first is used here; for example,
            // 'a, b' gives a.
            List<String> allStandbyNodes = Arrays.asList(standbyNodes.split("\\s*,\\s*"));

            // Without a known standby node, use the first configured one, or the master node if that one is this machine
            if (StringUtils.isEmpty(standbyNode)) {
                standbyNode = allStandbyNodes.get(0);
                if (IPUtil.isHostIdentical(standbyNode, localhost)) {
                    standbyNode = MigrationUtil.getProperty(portalHAConfigProperties, "master.node");
                }
            }

            // The config store user fills @dbuser@, and masterNode is always this machine's host
            // name here.
            updatePgHbaFile(pgHbaFilePath, confConn.getString("username"), replicationUser, masterNode, standbyNode);
        } catch (Exception e) {
            logger.debug(e);
            throw new PortalException(e);
        }
    }

    static void updatePgHbaFile(final String pgHbaFilePath, final String dbUser, final String replicationUser, final String masterNode,
                                final String standbyNode) throws Exception {
        String masterIP = null;
        String standbyIP = null;

        if (!StringUtils.isEmpty(masterNode))
            masterIP = IPUtil.getIPFromHost(masterNode);
        if (!StringUtils.isEmpty(standbyNode))
            standbyIP = IPUtil.getIPFromHost(standbyNode);

        TemplateEditor templateEditor =
                new TemplateEditor(pgHbaFilePath);

        if (!StringUtils.isEmpty(dbUser))
            templateEditor = templateEditor.replace("@dbuser@", dbUser);

        // With a user, both the @repuser@ token and any placeholder name left by an earlier call
        // without a user are replaced. For example, a file written with tempReplicationUsername
        // gets the real user name on the next run.
        if (!StringUtils.isEmpty(replicationUser)) {
            templateEditor = templateEditor
                    .replace("@repuser@", replicationUser)
                    .replace(TEMP_REPLICATION_USERNAME_PLACEHOLDER, replicationUser);
        } else {
            /**
             * Without a replication user, the placeholder user name "tempReplicationUsername" is written instead
             */
            templateEditor = templateEditor.replace("@repuser@", TEMP_REPLICATION_USERNAME_PLACEHOLDER);
        }

        if (!StringUtils.isEmpty(masterNode))
            templateEditor = templateEditor.replace("@master@", ConfigUtil.normalizePGClientIP(masterNode));

        if (!StringUtils.isEmpty(standbyNode))
            templateEditor = templateEditor.replace("@standby@", ConfigUtil.normalizePGClientIP(standbyNode));

        if (!StringUtils.isEmpty(masterIP))
            templateEditor = templateEditor.replace("@masterip@", ConfigUtil.normalizePGClientIP(masterIP));

        if (!StringUtils.isEmpty(standbyIP))
            templateEditor = templateEditor.replace("@standbyip@", ConfigUtil.normalizePGClientIP(standbyIP));

        logger.debug("Updating pg_hba.conf file on HA primary at " + pgHbaFilePath);
        // If getIPFromHost throws, this point is never reached and the file is left as it was.
        templateEditor.write();
    }

    /**
     * Copies the token shared key from the archived portal config into this machine's
     * gw-config.properties, together with the config store's shared key token. It then writes the
     * key back to portal-config.properties, marked as encrypted. Every failure is rethrown as
     * COULD_NOT_UPDATE_KEYS_IN_MACHINE with this host name and the cause's message.
     */
    public static void updateKeys(final ContentStore contentStore, final ConfigStoreConnection confConn) {
        try {
            String encryptedKey = null;
            final Properties portalConfigProperties = contentStore.getPortalConfigProperties();
            if (portalConfigProperties != null) {
                encryptedKey = portalConfigProperties.getProperty(SECURITY_SHARED_KEY);

                //It is possible that encryptedKey starts with {crypt} (just append {crypt} manually without encrypt it), we have to handle this scenario well.
                if (encryptedKey != null && !encryptedKey.startsWith(CRYPT_PREFIX)) {
                    String decryptedKey;
                    // A missing or non-true encrypted flag means the stored value is plain text
                    // and is used as it is; otherwise it is decrypted first. In both cases the
                    // result is encrypted again, so every written key is freshly encrypted unless
                    // it already had the prefix.
                    if (!portalConfigProperties.containsKey(SECURITY_SHARED_KEY_ENCRYPTED) || !Boolean.parseBoolean(portalConfigProperties.getProperty(SECURITY_SHARED_KEY_ENCRYPTED))) {
                        //At this point, the key has not been encrypted
                        decryptedKey = encryptedKey;
                    } else {
                        decryptedKey = KeyUtil.decryptKey(encryptedKey);
                    }
                    encryptedKey = KeyUtil.encryptKey(decryptedKey, true);
                }
            }

            //Without a shared key the keys cannot be updated
            if (StringUtils.isBlank(encryptedKey))
                throw new PortalException("Could not find the token shared key in the archive location.");

            // Token read from the config store through confConn; it is written next to the key in
            // the gateway file.
            final String sharedKeyToken = ConfigStoreFactory.getConfigStore(confConn, false).getTokenConfig().getSharedKeyToken();

            final GWConfigProperties gwConfigProperties = new GWConfigProperties();
            gwConfigProperties.setProperty(GW_SECURITY_SHARED_KEY, encryptedKey);
            gwConfigProperties.setProperty("security.shared-key.token", sharedKeyToken);
            logger.debug("Successfully updated tokens in gw-config.properties file for HA");

            // gw-config.properties is saved before portal-config.properties is touched, so a
            // failure in the later writes leaves the gateway file already updated.
            gwConfigProperties.save();
            final String path = PathFinder.getConfigDir() + File.separator + "portal-config.properties";
            final String propComment = "\n At 10.2.1 you must use the Adminstrative API for Portal to add or update configuration properties. \n This file is used internally by the Portal. \n PLEASE DO NOT CHANGE THIS FILE DIRECTLY. USE THE PORTAL ADMIN DIRECTORY INSTEAD. \n";
            ConfigUtil.setProperty(path, SECURITY_SHARED_KEY, encryptedKey, propComment);
            // Setting the flag to true makes a later run decrypt this value before it re-encrypts
            // it.
            ConfigUtil.setProperty(path, SECURITY_SHARED_KEY_ENCRYPTED, "true", propComment);

        } catch (Exception e) {
            logger.log(SEVERE, COULD_NOT_UPDATE_KEYS_IN_MACHINE.params(IPUtil.getFQLocalHost(), e.getMessage()));
            throw new PortalException(COULD_NOT_UPDATE_KEYS_IN_MACHINE.params(IPUtil.getFQLocalHost(), e.getMessage()));
        }
    }

    /**
     * Ensures a working replication account and stores its credentials. With no stored credential,
     * a new account is created, named repuser plus the epoch milliseconds, with a random AES key
     * as its password. With a stored credential whose account exists and can log in locally, the
     * method returns without saving. If that account cannot log in, its password is reset to the
     * stored one. If the stored account does not exist, it is created with the stored name and
     * password.
     */
    public static void validateHAReplicaUser() throws Exception {
        String userName = "repuser" + System.currentTimeMillis();
        String password = KeyGen.generateRandomAESKey();
        final DatabaseUserCredential.UserType userType = DatabaseUserCredential.UserType.REPLICATION;

        ConfigStoreConnection confConn = ConfigStoreFactory.getConfigStoreConnection();
        SharingAPIClient client = new SharingAPIClient(confConn);

        DatabaseUserCredential databaseUserCredential = getDatabaseUserCredential(userType);
        if (databaseUserCredential == null) {
            logger.log(VERBOSE, GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(userType));
            logger.debug("Creating a new replica user " + userName);
            client.createNewReplicaUser(userName, password);
        } else {
            userName = databaseUserCredential.getUsername();
            password = databaseUserCredential.getPassword();

            if (client.isDBAccountExist(userName)) {
                if (canConnectToDatabase(confConn, userName, password)) {
                    logger.debug("The credentials of the replica user " + userName + "are valid.");
                    return;
                } else {
                    logger.debug("Updating the password for the replica user " + userName);
                    client.changeDBAccountPassword(userName, password);
                }
            } else {
                logger.debug("Unalbe to find the replica user " + userName);
                logger.debug("Creating a new replica user " + userName);
                client.createNewReplicaUser(userName, password);
            }
        }

        // Persist the replication user and its password.
        SiteManager.getInstance().saveDBAccountCredentials(userName, password, userType);
    }

    /** Points the sharing API's data sources (arcgis#sharing.xml) at the site's read-only JDBC URL. */
    public static void enableSharingROJndi() throws Exception {
        String sharingXml = getWebServerHomeDir() + File.separator + "conf" + File.separator + "Catalina" + File.separator + "localhost" + File.separator + "arcgis#sharing.xml";
        String roUrl = getJdbcRoUrl(ConfigStoreFactory.getConfigStoreConnection(), true);
        XMLUtil.writeXMLDocument(updateSharingXML(sharingXml, roUrl.substring(0, roUrl.indexOf('/', "jdbc:postgresql://".length()))), sharingXml);
    }

    protected static Document updateSharingXML(String sharingXmlPath, String jdbcRoUrl) throws Exception {
        final Document document = XMLUtil.openXMLDocument(sharingXmlPath);

        if (document == null) {
            throw new FileNotFoundException("Could not find the " + sharingXmlPath + " File");
        }

        final Object xPathResult = XMLUtil.runXPathQuery("//Context/Resource", document, XPathConstants.NODESET);
        if (xPathResult instanceof NodeList) {
            final NodeList nodeList = (NodeList) xPathResult;

            Element elementResource;
            for (int i = 0; i < nodeList.getLength(); i++) {
                elementResource = (Element) nodeList.item(i);

                String url = elementResource.getAttribute("url");
                if (url != null && !url.equalsIgnoreCase("")) {
                    // replaceAll treats its first argument as a regular expression; the local URL
                    // contains no special characters, so it matches literally.
                    url = url.replaceAll(LOCAL_CONNECTION_STRING, jdbcRoUrl);
                    elementResource.setAttribute("url", url);
                }
            }
        }
        return document;
    }

    /**
     * Polls isMasterAlive every 500 ms. The deadline is checked only between probes, and a single
     * probe can take up to 5 seconds for the socket connect plus the JDBC login, so the wait can
     * run past 30 seconds. Missing node properties throw NODES_PROP_FILE_NOT_FOUND, and more than
     * one master throws from getMasterNode.
     */
    private static void checkMasterHealth(EnhancedProperties nodesProperties, ConfigStoreConnection connection) throws InterruptedException {
        if (nodesProperties != null) {
            final String masterNode = getMasterNode(nodesProperties);
            long timeoutTime = System.currentTimeMillis() + 30000L; //wait 30 seconds only.
            while (!isMasterAlive(masterNode, Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT")), connection)) {
                if (System.currentTimeMillis() > timeoutTime) { // wait 30 seconds only
                    throw new PortalException(JOIN_SITE_PRIMARYDB_DOWN);
                } else {
                    Thread.sleep(500);
                }
            }

        } else {
            throw new PortalException(NODES_PROP_FILE_NOT_FOUND);
        }
    }

    /**
     * Tests a login to this machine's gwdb database with the given credentials, loading the driver
     * class named in confConn first. Any failure, including a wrong password or a driver that
     * cannot be loaded, yields false; invalid input also yields false without a connection
     * attempt.
     */
    private static boolean canConnectToDatabase(final ConfigStoreConnection confConn, final String username, final String password) {
        boolean result = false;
        if (confConn == null || StringUtils.isAnyBlank(username, password)) {
            logger.debug("Unable the check database connection. Invalid input parameters.");
        } else {
            try {
                String driverClassName = confConn.getString("driver");
                String connectionString = LOCAL_CONNECTION_STRING + "/gwdb";
                Class.forName(driverClassName);
                DriverManager.getConnection(connectionString, username, password).close();
                result = true;
            } catch (Exception e) {
                logger.debug(e);
                result = false;
            }
        }
        return result;
    }

    /**
     * standby.signal in the data directory means standby and its absence means master; only an
     * exception, for example from ConfigUtil.getDBDir, gives UNKNOWN.
     */
    private static DatabaseMode getCurrentDatabaseMode() throws Exception {
        try {
            String standbyFileName = "standby.signal";
            String postgresDataDir = ConfigUtil.getDBDir();
            File standbyFile = new File(postgresDataDir, standbyFileName);
            return standbyFile.exists() ? DatabaseMode.STANDBY_MODE : DatabaseMode.MASTER_MODE;
        } catch (Exception e) {
            logger.debug("Failed to get current database mode.");
            logger.debug(e);
            return DatabaseMode.UNKNOWN;
        }
    }

    /**
     * Uses the default config store rather than a given connection. Any exception becomes null,
     * which validateHAReplicaUser treats as having no stored credential.
     */
    private static DatabaseUserCredential getDatabaseUserCredential(final DatabaseUserCredential.UserType userType) {
        try {
            return ConfigStoreFactory.getConfigStore().getDatabaseUserCredential(userType);
        } catch (Exception e) {
            logger.debug(e);
            return null;
        }
    }

    /**
     * Opens the content store named in the portal config file, closes it after reading, and
     * classifies this host: listed as master gives MASTER_MODE, and listed as standby gives
     * STANDBY_MODE. Missing node properties, a host in neither list, or any exception (such as a
     * master that also appears in standby.nodes) leaves UNKNOWN.
     */
    private static DatabaseMode getExpectedDatabaseMode() throws Exception {
        DatabaseMode result = DatabaseMode.UNKNOWN;
        try {
            final String fqdn = normalize(IPUtil.getFQLocalHost(), LOWER);

            try (final ContentStore contentStore = ConfigUtil.validateAndCreateStore("content", ConfigUtil.getContentStoreJsonFromConfigFile())) {
                final EnhancedProperties nodesProperties = contentStore.getNodesProperties();
                if (nodesProperties != null) {
                    final String masterNodes = getMasterNode(nodesProperties);
                    final String standbyNodes = getStandbyNodes(nodesProperties);
                    if (isInside(fqdn, masterNodes)) result = DatabaseMode.MASTER_MODE;
                    else if (isInside(fqdn, standbyNodes)) result = DatabaseMode.STANDBY_MODE;
                } else {
                    logger.log(SEVERE, NODES_PROP_FILE_NOT_FOUND);
                }
            }
        } catch (Exception e) {
            logger.debug("Failed to get expected databasea mode.");
            logger.debug(e);
        }
        return result;
    }

    /**
     * Requires master.node to hold exactly one host. For example, 'a,b' throws
     * MASTER_PROP_FILE_MORE_THAN_ONE_NODE, an empty value throws MASTER_PROP_FILE_EMPTY, and null
     * properties throw MASTER_PROP_FILE_NOT_FOUND. The split trims only around commas, so the
     * single entry is trimmed before it is returned.
     */
    private static String getMasterNode(final EnhancedProperties nodesProperties) {
        String masterNode = null;

        if (nodesProperties != null) {
            final String[] masterNodeArray = MigrationUtil.getProperty(nodesProperties, "master.node", true).split("\\s*,\\s*");
            if (masterNodeArray.length > 1)
                throw new PortalException(MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
            if (masterNodeArray[0].isEmpty())
                throw new PortalException(MASTER_PROP_FILE_EMPTY);

            masterNode = masterNodeArray[0].trim();
        } else {
            throw new PortalException(MASTER_PROP_FILE_NOT_FOUND);
        }

        return masterNode;
    }

    /**
     * Returns the first entry of a comma-separated list; for example, 's1, s2' gives s1. Blank
     * input gives null.
     */
    private static String getStandbyNode(final String allStandbyNodes) {
        if (StringUtils.isNotBlank(allStandbyNodes)) {
            final List<String> standbyNodeList = Arrays.asList(allStandbyNodes.split("\\s*,\\s*"));

            if (!standbyNodeList.isEmpty()) {
                return standbyNodeList.get(0);
            }
        }
        return null;
    }

    /**
     * @return boolean - indicates if host is one of the hosts in the hosts string
     */
    private static boolean isInside(final String host, final String hosts) {
        boolean result = false;
        // Hosts are compared with IPUtil.isHostIdentical rather than plain string equality; for
        // example, isInside(b, 'a, b') is true. The first match ends the scan.
        String[] hostArray = hosts.split("\\s*,\\s*");
        for (int i = 0; i < hostArray.length; i++) {
            if (IPUtil.isHostIdentical(host, hostArray[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Works in two steps: a TCP connect to the host on dbPort, then a JDBC login to
     * DEFAULT_DB_NAME on DEFAULT_DB_PORT with the config store user. The connection is closed at
     * once because only its success matters; errors are logged at debug level and give false.
     */
    private static boolean isMasterAlive(final String ipAddress, final int dbPort, final ConfigStoreConnection connection) {
        boolean result = false;
        if (isNodeAlive(ipAddress, dbPort)) {
            String url = "jdbc:postgresql://" + ipAddress + ":" + AdminProperties.get("DEFAULT_DB_PORT") + "/" + AdminProperties.get("DEFAULT_DB_NAME");
            Connection dbCon = null;
            try {
                dbCon = DriverManager.getConnection(url, connection.getString("username"), connection.getString("password"));
                result = true;
            } catch (Exception e) {
                logger.debug(e.getLocalizedMessage());
            } finally {
                try {
                    if (dbCon != null) {
                        dbCon.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Returns true only if a TCP connection opens within 5000 ms. Any exception, such as a refused
     * or timed-out connect or a host that cannot be resolved, returns false, and the socket is
     * closed in every case.
     */
    private static boolean isNodeAlive(final String ip, final int port) {
        Socket s = new Socket();
        try {
            /**
             * This lines are here to avoid the Address already in use exception
             */
            s.setReuseAddress(true);
            SocketAddress sa = new InetSocketAddress(ip, port);
            s.connect(sa, /*timeout=*/5000);
            return s.isConnected();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds this host to standby.nodes if it is not already there, and saves the properties either
     * way. For example, 'a,b' plus c stores 'a,b,c', and an empty list stores just c. A host that
     * is already present by isHostIdentical leaves the list unchanged, and a blank host or a null
     * store returns without changes.
     */
    private static void storeStandbyHost(final String fqdn, final ContentStore contentStore) throws Exception {

        if (StringUtils.isBlank(fqdn) || contentStore == null) {
            return;
        }

        EnhancedProperties nodeProperties = contentStore.getNodesProperties();
        if (nodeProperties == null) {
            throw new PortalException("Unable to find the nodes.properties file");
        }

        String masterNode = ConfigUtil.getMasterNode(contentStore);
        // Refuses to list the master as a standby, because getStandbyNodes would later reject that
        // configuration.
        if (isInside(masterNode, fqdn)) {
            throw new Exception("Unable to store the \"" + fqdn + "\" to the standby nodes property. The master node \"" + masterNode + "\" is identical to the \"" + fqdn + "\"");
        }

        String standbyNode = MigrationUtil.getProperty(nodeProperties, STANDBY_NODES);
        boolean existed = false;
        String[] standbyNodeArray = standbyNode.split("\\s*,\\s*");

        for (int i = 0; i < standbyNodeArray.length; i++) {
            if (IPUtil.isHostIdentical(standbyNodeArray[i], fqdn)) {
                existed = true;
                break;
            }
        }

        if (!existed) {
            if (standbyNode.equalsIgnoreCase("")) {
                standbyNode = fqdn;
            } else {
                standbyNode = standbyNode + "," + fqdn;
            }
        }

        nodeProperties.setProperty(STANDBY_NODES, standbyNode);
        contentStore.saveNodesProperties(nodeProperties);
    }
}
