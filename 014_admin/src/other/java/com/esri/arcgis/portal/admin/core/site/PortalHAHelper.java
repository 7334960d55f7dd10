/*
 * Sets up a portal machine as the primary or as a standby member of a high-availability site. It
 * checks the machine and the shared content store, records which host is primary and which hosts
 * are standbys, prepares the database replication user and database settings, and points local
 * settings at the shared store. The constructor reads database connection details and local folder
 * locations. configurePortalHASite validates a request and works out the node list, then
 * updateHAConfig runs a fixed sequence of Module steps and undoes the completed ones, newest
 * first, if any step fails. The contentStore field and the static localHostName are shared by
 * these steps, so localHostName must be set before the modules read it, and most keys, file names
 * and messages come from a string table that decodeString unpacks on first use.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.SiteNotInitializedException;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.system.DatabaseUserCredential;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.SystemProperties;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.admin.core.util.DBUtil;
import com.esri.arcgis.portal.admin.core.util.HAConfigUtil;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.KeyGen;
import com.esri.arcgis.portal.util.OSUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.portal.util.TemplateEditor;
import com.esri.arcgis.portal.util.TomcatUtil;
import com.esri.arcgis.portal.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances hold per-request state: the content store, folder paths and database credentials. The
 * host name, logger and string tables are static and shared by every instance. The Module classes
 * are inner, non-static classes, so each one calls the outer instance's helpers and reads and
 * writes its fields, including contentStore.
 */
public class PortalHAHelper {

    // Property names
    public static final String MASTER_NODE = "master.node";
    public static final String STANDBY_NODES = "standby.nodes";
    public static final String DB_ADMIN_PASSWORD = "db.admin.password";
    public static final String DB_ADMIN_USER = "db.admin.user";
    public static final String REPLICATION_PASSWORD = "replication.password";
    public static final String REPLICATION_USER = "replication.user";
    public static final String REPLICATION_PASSWORD_ENCRYPTED = "replication.password.encrypted";
    public static final String INDEXSERVER_RMI_PASSWORD = "indexserver.rmi.password";
    public static final String INDEXSERVER_RMI_PASSWORD_ENCRYPTED = "indexserver.rmi.password.encrypted";
    public static final String CONTENT_DIRECTORY = "content.dir";
    // File names
    public static final String RECOVERY_FILE = "recovery.conf";
    public static final String RECOVERY_DONE_FILE = "recovery.done";
    public static final String STANDBY_SIGNAL_FILE = "standby.signal";
    public static final String RECOVERY_SIGNAL_FILE = "recovery.signal";
    public static final String POSTGRESQL_AUTO_FILE = "postgresql.auto.conf";
    public static final String PRIVATE_PORTAL_URL = "privatePortalURL";
    public static final String LOAD_BALANCER_URL = "loadBalancer.url";
    public static final String WEBADAPTORS_CONFIG = "webAdaptorsConfig";

    public static final String TOOL_NAME = "portalha";
    public static final String MASTER = "master";
    public static final String STANDBY = "standby";

    public static final String DB_SNAPSHOT_COMMANDNAME = "createstandbydb";

    /**
     * Port used for every reachability probe and for the running, start and stop checks in this
     * class. Some work reads a port from the admin properties instead. If the two values differed,
     * the probes would look at a different port from the one configured.
     */
    private static final int defaultDbPort = 7654;

    public static final String TOKEN_CONFIG = "tokenConfig";

    /**
     * Set and read only through the static accessors at the end of the class. Nothing else in the
     * class reads it.
     */
    private static AdminLogCode[] logCodes;

    /**
     * Holds one scrambled entry per slot, filled by the static initializer. decodeString maps each
     * key to a slot of this array and unscrambles the entry there.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel cache of the same length. Every slot is null at class load, and decodeString treats
     * null as not yet unscrambled. Later calls for the same key return the cached, interned
     * string.
     */
    private static final String[] decodedStringCache;

    /**
     * Texts resolved once at class load. The static block assigns them only after both tables
     * exist, because decodeString reads encodedStrings and decodedStringCache.
     */
    private static final String TEXT_20384;
    private static final String TEXT_20456;
    private static final String TEXT_20354;
    private static final String TEXT_20474;
    private static final String TEXT_20405;
    private static final String TEXT_20369;
    private static final String TEXT_20417;
    private static final String TEXT_20463;
    private static final String TEXT_20411;
    private static final String TEXT_20358;
    private static final String TEXT_20420;
    private static final String TEXT_20401;
    private static final String TEXT_20382;
    private static final String TEXT_20409;
    private static final String TEXT_20475;
    private static final String TEXT_20443;
    private static final String TEXT_20427;
    private static final String TEXT_20372;
    private static final String TEXT_20370;
    private static final String TEXT_20442;
    private static final String TEXT_20473;
    private static final String TEXT_20430;
    private static final String TEXT_20479;
    private static final String TEXT_20446;
    private static final String TEXT_20472;

    // Unpacks the two encoded blocks into the string table read by decodeString
    static {
        // The table has 118 slots and decodeString indexes it directly, so every key passed to
        // decodeString must map to a slot from 0 to 117.
        String[] decoded = new String[118];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each block is cut into parts. The first part of this block is 18 chars long, and each
        // later part's length is the char stored just before that part.
        int partLength = 18;
        int position = -1;
        int key = 100;
        boolean lastBlock = false;
        while (true) {
            // position starts at -1, and the pre-increment skips each length char. The first part
            // spans indexes 0 to 17. After it, position becomes 18, the next length is read from
            // index 18, and the next substring starts at 19.
            char[] chars = data.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 87; break;
                    case 1: mask = 39; break;
                    case 2: mask = 83; break;
                    case 3: mask = 109; break;
                    case 4: mask = 125; break;
                    case 5: mask = 35; break;
                    default: mask = 3; break;
                }
                // Each char is XORed with the block key combined with a mask that repeats every
                // seven positions, so applying the same step twice restores the input. For
                // example, position 8 in the first block uses mask 39, and 100 XOR 39 = 67.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Parts are interned and stored in order. The first block fills slots from 0 upward,
            // and the second block continues from the slot after the last one the first block
            // filled.
            decoded[count++] = new String(chars).intern();
            // While data remains, the char at the new position gives the next part's length and
            // the loop stays in the current block.
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // The first time a block runs out, the second block is loaded. The flag set there
            // makes the next run-out end the loop, so exactly two blocks are read.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            // The second block starts with a 24-char part and key 10 instead of 18 and 100.
            // position is reset to -1 so the same pre-increment scheme applies.
            partLength = 24;
            position = -1;
            key = 10;
            lastBlock = true;
        }
        encodedStrings = decoded;
        // Same 118 slots as the table, all null until decodeString fills them one by one.
        decodedStringCache = new String[118];

        // These calls must come after both arrays are assigned. In each call the first number
        // selects a table slot and the second is the salt that seeds the unscrambling.
        TEXT_20384 = decodeString(20384, -16744);
        TEXT_20456 = decodeString(20456, -22153);
        TEXT_20354 = decodeString(20354, 2039);
        TEXT_20474 = decodeString(20474, -26942);
        TEXT_20405 = decodeString(20405, -14444);
        TEXT_20369 = decodeString(20369, -2502);
        TEXT_20417 = decodeString(20417, 32662);
        TEXT_20463 = decodeString(20463, -11445);
        TEXT_20411 = decodeString(20411, -2298);
        TEXT_20358 = decodeString(20358, 16812);
        TEXT_20420 = decodeString(20420, 12724);
        TEXT_20401 = decodeString(20401, 19179);
        TEXT_20382 = decodeString(20382, 27664);
        TEXT_20409 = decodeString(20409, -17933);
        TEXT_20475 = decodeString(20475, -25180);
        TEXT_20443 = decodeString(20443, -25114);
        TEXT_20427 = decodeString(20427, 12028);
        TEXT_20372 = decodeString(20372, -31598);
        TEXT_20370 = decodeString(20370, 6827);
        TEXT_20442 = decodeString(20442, 17795);
        TEXT_20473 = decodeString(20473, 20741);
        TEXT_20430 = decodeString(20430, 29512);
        TEXT_20479 = decodeString(20479, 8431);
        TEXT_20446 = decodeString(20446, 29812);
        TEXT_20472 = decodeString(20472, 2018);
    }

    private static final Cryptographer cryptographer = new Cryptographer();

    /**
     * Static, so one value is shared by every instance and by the inner modules. It starts empty,
     * and configurePortalHASite overwrites it with the lowercase fully qualified local name. A
     * public method called before that, such as loadHAConfigProperties, records the empty value.
     */
    private static String localHostName = "";

    /**
     * Logger built from the default log, configuration and statistics folders. Most failures in
     * this class are logged at debug level before being wrapped and rethrown.
     */
    private static Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
            PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());

    /**
     * Copied once from the config store connection in loadConfig. createConnection uses all four
     * to open the direct connection for the primary's replication statements. Later changes to the
     * connection object are not reflected in these fields.
     */
    private String configStoreUrl = "";
    private String jdbcDriverClass = "";
    private String dbUser = "";
    private String dbPassword = "";

    /**
     * Kept for updateJdbcUrl, which has the connection updated in place, writes it to disk and
     * then makes the site manager reload its connections.
     */
    private ConfigStoreConnection configStoreConnection = null;

    /**
     * Resolved in loadConfig. The database and install folders fall back to fixed sub-folders of
     * portalDataDir when the local properties file does not name them.
     */
    private String portalDataDir = "";
    private String dbDir = "";
    private String dbInstallDir = "";
    private String haConfigFilePath = "";

    /**
     * Most recently resolved content store, reassigned by getContentStore at the start of most
     * workflows. getHAConfigProperty and setProperty refuse to run while it is null, so a workflow
     * that resolves it must run first.
     */
    private ContentStore contentStore = null;


    /**
     * Fails at construction when the local site has no config store connection, so a helper exists
     * only on an initialized site.
     */
    public PortalHAHelper() throws Exception {
        loadConfig();
    }

    /**
     * Reads database settings from the config store connection and folder locations from one
     * properties file in the config folder. readPropertyFromFile opens and parses that file again
     * for each of the four properties.
     */
    private void loadConfig() throws Exception {
        // Any exception from the factory is dropped here. A failure and a null connection
        // therefore both end in the same SITE_NOT_INITIALIZED error below.
        try {
            configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
        } catch (Exception ex) {
        }

        if (configStoreConnection == null) {
            throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED);
        }

        // These four values feed createConnection. They are read by key from the connection at
        // construction time only.
        configStoreUrl = configStoreConnection.getString(decodeString(20396, 17609));
        jdbcDriverClass = configStoreConnection.getString(decodeString(20452, -5035));
        dbUser = configStoreConnection.getString(decodeString(20397, 1860));
        dbPassword = configStoreConnection.getString(decodeString(20387, -3887));

        // Path of the local properties file, built as the config folder, a separator, then a fixed
        // file name from the table.
        String configFile = PathFinder.getConfigDir() + File.separator + decodeString(20429, 6702);

        try {
            // The data folder is required, so a missing key throws PROPERTY_NOT_FOUND. The HA
            // config path is optional: a null result means the key is absent, and it falls back to
            // a fixed name under the data folder.
            portalDataDir = readPropertyFromFile(configFile, decodeString(20376, -17555), true);
            haConfigFilePath = readPropertyFromFile(configFile, decodeString(20466, 7016), false);
            if (haConfigFilePath == null) {
                haConfigFilePath = portalDataDir + File.separator + decodeString(20371, -3066);
            }
        } catch (Exception ex) {
            // Catching and rethrowing leaves the exception unchanged. A file that cannot be read
            // surfaces as the PortalException raised inside readPropertyFromFile.
            throw ex;
        }

        try {
            // Optional key. For example, with a data folder D and no key, dbDir becomes D, a
            // separator and a fixed sub-folder name.
            dbDir = readPropertyFromFile(configFile, decodeString(20403, -8129), false);
            if (dbDir == null) {
                dbDir = portalDataDir + File.separator + decodeString(20437, 8140);
            }
        } catch (Exception ex) {
            throw ex;
        }

        try {
            // Same fallback rule for the database installation folder. That folder later supplies
            // the path of the recovery configuration passed when the database is started.
            dbInstallDir = readPropertyFromFile(configFile, decodeString(20449, 16332), false);
            if (dbInstallDir == null) {
                dbInstallDir = portalDataDir + File.separator + decodeString(20379, -21312);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Validates a join request for the requested mode, stores the resulting node list and the
     * database folder on the request, and hands the request to updateHAConfig. Every failure is
     * logged at debug level and rethrown as a PortalException that wraps it.
     */
    public void configurePortalHASite(JoinSiteRequest joinSiteRequest) {
        try {
            MachineMode machineMode = joinSiteRequest.getMachineMode();

            // Get the ContentStore
            contentStore = getContentStore(joinSiteRequest);
            // For a primary, the request's machine name is taken as the list of other machines and
            // validated. For a standby, the value is replaced below with a list built from the HA
            // settings.
            String otherMachinesNames = joinSiteRequest.getMachineName();

            // Must run before updateHAConfig, because several module steps read this static field
            // to record or compare the local host.
            localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);

            if (machineMode == MachineMode.PRIMARY) {

                validateMachineNames(otherMachinesNames, machineMode);

                // check site already joins
                EnhancedProperties props = contentStore.getNodesProperties();
                // isHAConfigReady is true when the node properties already hold the key it checks.
                // Continuing is then allowed only when the stored primary is this host and the
                // site has at most one machine. Otherwise the request is rejected, as an existing
                // site or as a site another host already leads.
                if (isHAConfigReady(contentStore)) {
                    String masterNode = props.getString(decodeString(20393, -2251));
                    if (IPUtil.isHostIdentical(masterNode, localHostName)) {
                        if (this.isPortalHA()) {
                            throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS);
                        }
                    } else {
                        throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS_JOINS);
                    }
                }

            } else if (machineMode == MachineMode.STANDBY) {
                // A standby needs the shared content already in place before it reads the HA
                // settings from that store.
                contentStore.validateSharedContent();

                // Both values come from the HA config properties. The one stored under the key
                // saveMasterNode writes is placed first, and the stored node list follows it.
                String nodes = this.getHAConfigProperty(decodeString(20378, -7143));
                String standbyNodes = this.getHAConfigProperty(decodeString(20393, -2251));
                String allMachines = "";
                // With no stored node list, the result is just the first value, so no separator is
                // added.
                if (StringUtils.isEmpty(nodes)) {
                    allMachines = standbyNodes;
                } else {
                    allMachines = standbyNodes + "," + nodes;
                }
                // Removes the local host so the request lists only the other machines. For
                // example, "m1" and "s1,s2" on host s2 give "m1,s1,s2" and then "m1,s1", assuming
                // each name already resolves to itself.
                allMachines = addHostToList(localHostName, allMachines);
                otherMachinesNames = allMachines;
            }


            // The node list and the database folder reach the module steps on the request object,
            // not through fields.
            joinSiteRequest.setNodes(otherMachinesNames);

            joinSiteRequest.setDbDir(dbDir);

            this.updateHAConfig(joinSiteRequest);
        } catch (Exception ex) {
            logger.debug(ex);
            throw new PortalException(ex);
        }
    }

    /**
     * True only when the config store exists and lists more than one portal machine. A null store,
     * a null list or a single machine gives false. Static, so callers need no helper instance.
     */
    public static boolean isPortalHA() throws Exception {
        boolean bRet = false;
        ConfigStore configStore = ConfigStoreFactory.getConfigStore();

        if (configStore != null) {
            ArrayList<?> machines = configStore.getAllPortalMachines();
            if (machines != null) {
                if (machines.size() > 1) {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    /**
     * True when the content store has both HA config properties and node properties and the node
     * properties contain the checked key. A missing property set counts as not ready rather than
     * as an error.
     */
    private static boolean isHAConfigReady(ContentStore contentStore) throws Exception {
        boolean bRet = false;

        EnhancedProperties props = contentStore.getPortalHAConfigProperties();

        EnhancedProperties nodeProps = contentStore.getNodesProperties();

        if (props != null && nodeProps != null) {
            if (nodeProps.containsKey(decodeString(20412, -6282))) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Parses the whole file on each call. A file that cannot be read becomes a PortalException
     * carrying the underlying message. A missing key returns null, or throws PROPERTY_NOT_FOUND
     * when isRequired is true. A key present with an empty value returns "", so the callers' null
     * fallbacks do not apply to it.
     */
    private String readPropertyFromFile(String propFilename, String propName, boolean isRequired) {
        Properties props;
        String propValue = null;
        props = new Properties();
        // try-with-resources closes the stream even when load throws.
        try (FileInputStream fis = new FileInputStream(propFilename);) {
            props.load(fis);
        } catch (Exception e) {
            throw new PortalException(e.getLocalizedMessage());
        }
        if (props.containsKey(propName)) {
            propValue = props.getProperty(propName);
        } else {
            if (isRequired) {
                throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
            }
        }
        return propValue;
    }

    /**
     * Throws PROPERTY_NOT_FOUND only when the key is absent and isRequired is true; otherwise it
     * returns the stored value converted with toString. Both callers in the class pass true.
     */
    private String getRequiredProperty(EnhancedProperties properties, String propertyName, boolean isRequired) {
        if (!properties.containsKey(propertyName) && isRequired) {
            throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
        }
        return properties.getProperty(propertyName).toString();
    }

    /**
     * Prepares the HA settings in the shared content store for the chosen mode, then writes the
     * local monitor settings file. It runs as the install step of HAConfigModule, after
     * configurePortalHASite has set localHostName and the content store.
     */
    public void loadHAConfigProperties(JoinSiteRequest joinSiteRequest) throws Exception {
        MachineMode machineMode = joinSiteRequest.getMachineMode();

        // Get the ContentStore
        contentStore = getContentStore(joinSiteRequest);

        // A primary is accepted only while both the web server and the database on the default
        // port report running. Otherwise it throws PORTAL_NOT_RUNNING before anything is written.
        if (machineMode == MachineMode.PRIMARY) {
            // check server up and running
            if (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())
                    || !PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultDbPort)) {
                throw new PortalException(AdminLogCode.PORTAL_NOT_RUNNING);
            }

            // Create HA Config Properties File
            EnhancedProperties properties = new EnhancedProperties();
            // A new property set naming only the local host as primary is saved first. The set is
            // then read back from the store below rather than reusing this object.
            properties.setProperty(decodeString(20393, -2251), localHostName);
            contentStore.savePortalHAConfigProperties(properties);

            ConfigStore portalStore;
            try {
                portalStore = ConfigStoreFactory.getConfigStore();
            } catch (Exception e) {
                throw new PortalException(e.getLocalizedMessage());
            }

            // A null read-back means the store holds no HA config properties and raises
            // HA_CONFIG_PROP_NOT_FOUND. The set read here is the one saved again after the
            // credential step.
            properties = contentStore.getPortalHAConfigProperties();
            if (properties == null) {
                throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
            }
            // Check to see if the replication user exists
            if (portalStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION) == null) {
                // A missing replication credential is created once and stored in the config store.
                // Later runs find it and keep the existing name and password, which
                // configureDatabase reads back.
                long currentTimeMillis = System.currentTimeMillis();
                // The user name is a fixed prefix followed by the current time in milliseconds,
                // which keeps names from separate creations distinct.
                String replicationUserName = decodeString(20380, 15916) + currentTimeMillis;
                // The password is a freshly generated random AES key string. It is stored with the
                // user type REPLICATION so that lookups by that type find it.
                String replicationUserPassword = KeyGen.generateRandomAESKey();
                // create a new user object
                DatabaseUserCredential portalStoreUser = new DatabaseUserCredential();
                portalStoreUser.setUsername(replicationUserName);
                portalStoreUser.setPassword(replicationUserPassword);
                portalStoreUser.setUserType(DatabaseUserCredential.UserType.REPLICATION);
                // write to config store
                portalStore.putDatabaseUserCredential(portalStoreUser);
            }

            // Saves the HA properties again, then asks the site whether the database admin
            // credential matches. A mismatch raises INVALID_CREDENTIALS_FOR_DB, and updateHAConfig
            // unwinds the steps already installed.
            contentStore.savePortalHAConfigProperties(properties);
            verifyDbAdminCredential();

        } else if (machineMode == MachineMode.STANDBY) {
            // This machine must not already be part of the site
            EnhancedProperties properties = contentStore.getNodesProperties();

            // A standby reads the node properties. They must name exactly one primary and a
            // standby list that does not include it, or getMasterNode and getStandbyNodes throw.
            String masterNode = getMasterNode(properties);
            // For example, standbys "s1" and primary "m1" give "s1,m1". A host already present in
            // either role is rejected with JOIN_SITE_ALREADY_CONFIGURED.
            String nodes = getStandbyNodes(properties) + "," + masterNode;

            if (isInside(localHostName, nodes)) {
                throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
            }
        }


        // Runs in both modes. A monitor settings file in the local config folder is saved with two
        // integer values, 1 and 3, under two fixed keys, and the save rewrites any earlier content
        // of that file.
        String monitorConfigFile = PathFinder.getConfigDir() + File.separator + decodeString(20454, -22112);

        File monitoFile = new File(monitorConfigFile);

        PropertiesConfiguration config = new PropertiesConfiguration();

        config.setProperty(decodeString(20460, 1647), 1);
        config.setProperty(decodeString(20385, -13879), 3);

        config.save(monitoFile);
    }

    /**
     * Returns the single primary host from the node properties. A null set throws
     * MASTER_PROP_FILE_NOT_FOUND. A value that splits into more than one piece throws
     * MASTER_PROP_FILE_MORE_THAN_ONE_NODE. An empty value throws MASTER_PROP_FILE_EMPTY, because
     * splitting "" yields one empty piece. Surrounding blanks are trimmed only after these checks.
     */
    private String getMasterNode(EnhancedProperties properties) throws Exception {
        String ret = null;

        if (properties != null) {
            String massterServers = getRequiredProperty(properties, decodeString(20393, -2251), true);

            // String.split treats the separator from the table as a regular expression, and it
            // drops trailing empty pieces.
            String[] masterNodes = massterServers.split(decodeString(20390, -1819));

            // A value with more than one piece is rejected before the empty check, so a two-name
            // value never reaches trim.
            if (masterNodes.length > 1) {
                throw new PortalException(AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
            } else if (masterNodes[0].isEmpty()) {
                throw new PortalException(AdminLogCode.MASTER_PROP_FILE_EMPTY);
            } else {
                ret = masterNodes[0].trim();
            }

        } else {
            throw new PortalException(AdminLogCode.MASTER_PROP_FILE_NOT_FOUND);
        }


        return ret;
    }

    /**
     * Returns the raw standby list after checking that the primary entry is valid. The list must
     * be present and must not contain the primary. The value is returned without normalization,
     * and a null property set returns null without throwing.
     */
    private String getStandbyNodes(EnhancedProperties properties) throws Exception {
        String ret = null;
        String masterNode = null;
        if (properties != null) {

            masterNode = getMasterNode(properties);

            ret = getRequiredProperty(properties, decodeString(20368, 22885), true);

            // isInside resolves each listed name before comparing, so the primary is caught even
            // when it appears in the list under another name for the same host.
            if (isInside(masterNode, ret)) {
                throw new PortalException(AdminLogCode.MACHINE_ALREADY_ADDED_TO_SITE);
            }

        }


        return ret;
    }

    /**
     * Asks the site's system manager whether the stored database admin credential matches. A false
     * answer becomes INVALID_CREDENTIALS_FOR_DB, and other failures pass through unchanged.
     */
    private void verifyDbAdminCredential() throws Exception {
        try {
            if (!SiteManager.getInstance().getSystemManager().isDBAdminCredentialEqual()) {
                throw new PortalException(AdminLogCode.INVALID_CREDENTIALS_FOR_DB);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rejects an empty install path and one that does not exist on disk, each with its own log
     * code.
     */
    private void validatePortalHomeDir() throws Exception {
        String pathDir = PathFinder.getPortalHomeDir();

        if (pathDir.isEmpty()) {
            throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_EMPTY);
        }
        File dir = new File(pathDir);
        if (!dir.exists()) {
            throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_NOT_EXISTS);
        }
    }

    /**
     * Checks the data folder read in loadConfig in order: empty path, missing folder, then no
     * write access. The first failing check decides the error code.
     */
    private void validatePortalDataDir() throws Exception {
        String pathDir = portalDataDir;

        if (pathDir.isEmpty()) {
            throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_EMPTY);
        }
        File dir = new File(pathDir);
        if (!dir.exists()) {
            throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_NOT_EXISTS);
        }

        // Write access is tested through FileUtil on the path string after the existence check, so
        // a missing folder never reaches it.
        if (!FileUtil.canWrite(pathDir)) {
            throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_HAS_NO_WRITE_ACCESS);
        }
    }

    /**
     * Rejects a list that is empty after lowercase normalization with OTHER_MACHINES_NAMES_EMPTY.
     * A list whose first piece is empty, such as one beginning with the separator, gets
     * OTHER_MACHINES_NAMES_INVALID. Standby mode also requires the local host to appear in the
     * list.
     */
    private static void validateMachineNames(String otherMachines, MachineMode machineMode) throws Exception {
        if (StringUtil.normalize(otherMachines, StringUtil.LOWER).equalsIgnoreCase("")) {
            throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_EMPTY);
        }

        String[] names = otherMachines.split(decodeString(20390, -1819));

        if (names.length < 1 || names[0].equalsIgnoreCase("")) {
            throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_INVALID);
        }

        // Resolves the local host name here when the field is null, so the membership test below
        // has a name to compare.
        if (localHostName == null) {
            localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
        }

        // In standby mode the local host must be one of the listed machines, or
        // JOIN_SITE_MACHINE_NOT_IN_LIST is thrown.
        if (machineMode == MachineMode.STANDBY) {
            if (!isInside(localHostName, otherMachines)) {
                throw new PortalException(AdminLogCode.JOIN_SITE_MACHINE_NOT_IN_LIST);
            }
        }

    }

    /**
     * Writes the local host as primary into the HA config properties through setProperty.
     * contentStore must already be resolved, or setProperty throws.
     */
    private void saveMasterNode() throws Exception {
        setProperty(decodeString(20393, -2251), localHostName);
    }

    private void addLocalNodeToNodes() throws Exception {
        appendNodeProperty(localHostName, decodeString(20378, -7143));
    }

    /**
     * Plain TCP probe: true only if a connection completes within 5000 ms. Refused connections,
     * unknown hosts and timeouts all give false, and the socket is closed in the finally block
     * whatever happens.
     */
    private boolean isPortOpen(String ip, int port) {
        int connectionTimeoutInMillis = 5000;
        boolean isOpen = false;
        Socket socket = new Socket();
        try {
            socket.setReuseAddress(true);
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, connectionTimeoutInMillis);
            isOpen = socket.isConnected();
        } catch (Exception e) {

        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        return isOpen;
    }

    /**
     * Opens a real database connection to the given host once the port probe succeeds. The port
     * argument is used only for the probe. The URL takes its port and database name from the admin
     * properties.
     */
    private boolean canConnectToMaster(String ip, int port) {
        boolean canConnect = false;

        if (isPortOpen(ip, port)) {
            String dbPort = AdminProperties.get(decodeString(20399, -3102));
            String dbName = AdminProperties.get(decodeString(20478, 1201));
            // The URL is a fixed prefix, then host, ":", port, "/" and database name. For example,
            // host m1, port 7000 and name db give the prefix followed by "m1:7000/db".
            String dbUrl = decodeString(20431, -4620) + ip + ":" + dbPort + "/" + dbName;
            Connection c = null;
            ConfigStoreConnection cs = null;
            try {
                try {
                    cs = ConfigStoreFactory.getConfigStoreConnection();
                } catch (Exception e) {
                }

                // User name and password come from the local config store connection. If fetching
                // that connection failed, cs stays null and the resulting exception is caught
                // below and logged like any other connection failure.
                c = DriverManager.getConnection(dbUrl, cs.getString(decodeString(20397, 1860)),
                        cs.getString(decodeString(20462, 9213)));

                if (c != null) {
                    canConnect = true;
                }
            } catch (Exception e) {
                logger.debug(AdminLogCode.JOIN_SITE_FAILED_TO_CONNECT_TO_MASTER + e.getLocalizedMessage());
            } finally {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return canConnect;
    }

    /**
     * Waits for the primary's database to accept connections, retrying every 500 ms. Once a failed
     * attempt ends more than 30 s after the start, it throws JOIN_SITE_PRIMARYDB_DOWN. Each
     * attempt may wait up to 5 s on the socket, so the total can run past 30 s. A null property
     * set throws NODES_PROP_FILE_NOT_FOUND.
     */
    public void checkMasterHealth(EnhancedProperties nodesProps) throws Exception {
        if (nodesProps != null) {
            String masterNode = getMasterNode(nodesProps);
            long timeoutInMillis = 30000;
            long stopTime = System.currentTimeMillis() + timeoutInMillis;
            // The primary host comes from getMasterNode, so an invalid primary entry throws before
            // any polling starts.
            while (!canConnectToMaster(masterNode, defaultDbPort)) {
                if (System.currentTimeMillis() > stopTime) {
                    throw new PortalException(AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN);
                }
                Thread.sleep(500);
            }
        } else {
            throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
        }
    }

    /**
     * A blank host or a blank list gives false. Otherwise each name is resolved by
     * normalizeNodeList and compared with isHostIdentical, and the method returns true at the
     * first match.
     */
    public static boolean isInside(String hostname, String hostnames) throws Exception {
        boolean bRet = false;
        if (StringUtils.isAnyBlank(hostname, hostnames)) {
            return bRet;
        } else {
            String machines = hostnames;
            // Normalizing first means entries are compared as lowercase fully qualified names, and
            // empty pieces are left out of the list.
            machines = normalizeNodeList(machines);
            for (String machine : machines.split(decodeString(20391, -12818))) {
                if (StringUtils.isNotBlank(machine) && IPUtil.isHostIdentical(hostname, machine)) {
                    return true;
                }
            }
        }

        return bRet;
    }

    /**
     * Returns the normalized list without any entry identical to newHost, joined with commas. For
     * example, "a,b,a" without "a" gives "b". An empty input gives an empty result.
     */
    private static String addHostToList(String newHost, String otherMachines) throws Exception {

        String machines = otherMachines;

        machines = normalizeNodeList(machines);

        String result = "";

        String[] items = machines.split(decodeString(20390, -1819));

        // Order of the surviving entries is kept, and the first kept entry starts the result
        // without a leading comma.
        for (int i = 0; i < items.length; i++) {
            if (!IPUtil.isHostIdentical(items[i], newHost)) {
                if (result != "") {
                    result = result + "," + items[i];
                } else {
                    result = items[i];
                }
            }
        }

        return result;
    }

    private void appendNodeProperty(String machinename, String propertyName) throws Exception {
        String newNode = getHAConfigProperty(propertyName);

        newNode = normalizeNodeList(newNode);

        if (newNode.equalsIgnoreCase("")) {
            newNode = machinename;
        }
        if (!newNode.contains(machinename)) {
            newNode = newNode + "," + machinename;
        }
        setProperty(propertyName, newNode);
    }

    /**
     * Rewrites a list as lowercase fully qualified host names joined by commas, skipping empty
     * pieces. An entry equal to the table's local marker becomes the local host name, and any
     * other entry is resolved through getFQHostName. Blank input returns "".
     */
    private static String normalizeNodeList(String nodesList) throws Exception {
        String result = "";

        if (StringUtils.isBlank(nodesList)) return result;

        String[] items = nodesList.split(decodeString(20390, -1819));
        String localEntry;
        for (int i = 0; i < items.length; i++) {
            localEntry = items[i];
            if (!localEntry.equalsIgnoreCase("")) {
                // an entry equal to this marker stands for the local machine
                if (StringUtil.normalize(localEntry, StringUtil.LOWER).equalsIgnoreCase(decodeString(20404, 32042))) {
                    // Each entry needs a name lookup, so normalizing a long list can be slow when
                    // name resolution is slow.
                    localEntry = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
                } else {
                    localEntry = StringUtil.normalize(IPUtil.getFQHostName(localEntry), StringUtil.LOWER);
                }

                // The item at index 0 starts the result, and each later item is appended after a
                // comma.
                if (i == 0) result = localEntry;
                else result = result + "," + localEntry;
            }
        }

        return result;
    }

    /**
     * Runs the join steps in a fixed order: two validations, HA config, monitor config, the JDBC
     * URL update for join-site requests only, the database, the token config and the directory
     * edit. Each step is pushed before install, so a step that fails part-way is also uninstalled.
     * On any Throwable the stack is popped, newest first, and the original error is rethrown as a
     * PortalException carrying its message.
     */
    public void updateHAConfig(JoinSiteRequest joinSiteRequest) throws Exception {

        // Stack order gives reverse-order rollback. For example, a failure in
        // ConfigureDatabaseModule uninstalls it first, then the JDBC URL step if it ran, then
        // monitor config, HA config and the two validations.
        Stack<Module> modules = new Stack<Module>();
        try {
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_INSTALL);
            Module preInstallModule = new ValidatePortalInstall();
            preInstallModule.initialize(joinSiteRequest);
            // Pushing before install is deliberate: the rollback loop needs the module on the
            // stack even when its own install throws.
            modules.push(preInstallModule);
            preInstallModule.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_INSTALL);

            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_DATA);
            Module validatePortalDataModule = new ValidatePortalData();
            validatePortalDataModule.initialize(joinSiteRequest);
            modules.push(validatePortalDataModule);
            validatePortalDataModule.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_DATA);

            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_CREATE_HA_CONFIG);
            Module updateConfigModule = new HAConfigModule();
            updateConfigModule.initialize(joinSiteRequest);
            modules.push(updateConfigModule);
            updateConfigModule.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_HA_CONFIG_CREATED);

            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORE_MONITOR_CONFIG_MODULE);
            Module configMonitoringModule = new StoreMonitorConfigModule();
            configMonitoringModule.initialize(joinSiteRequest);
            modules.push(configMonitoringModule);
            configMonitoringModule.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORED_MONITOR_CONFIG_MODULE);

            //Only join site
            if (joinSiteRequest.getSiteMode() == SiteMode.JOINSITE) {
                // Only join-site requests rewrite the JDBC URL. Other site modes skip this step,
                // so a rollback has no URL to reset.
                logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATE_JDBC_URL);
                Module configJDBCURLModule = new UpdateJdbcUrlModule();
                configJDBCURLModule.initialize(joinSiteRequest);
                modules.push(configJDBCURLModule);
                configJDBCURLModule.install();
                logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATED_JDBC_URL);
            }

            // The database step comes after the HA config and monitor steps. configureDatabase
            // needs the replication credential that loadHAConfigProperties creates on a primary
            // and, on a standby, the node properties that name the primary.
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZE_DATABASE);
            Module configDatabase = new ConfigureDatabaseModule();
            configDatabase.initialize(joinSiteRequest);
            modules.push(configDatabase);
            configDatabase.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZED_DATABASE);

            logger.log(Level.INFO, AdminLogCode.JOIN_UPDATE_TOKEN_CONFIG);
            Module updateToken = new TokenConfigModule();
            updateToken.initialize(joinSiteRequest);
            modules.push(updateToken);
            updateToken.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_UPDATED_TOKEN_CONFIG);


            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDIT_DIRECTORY);
            Module editDirectory = new EditDirectoryModule();
            editDirectory.initialize(joinSiteRequest);
            modules.push(editDirectory);
            editDirectory.install();
            logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDITED_DIRECTORY);

        } catch (Throwable e) {
            logger.debug(e);
            try {
                // An exception from one uninstall leaves the loop, so modules still on the stack
                // are not uninstalled. That error is only logged at debug level.
                while (!modules.empty()) {
                    modules.pop().uninstall();
                }
            } catch (Exception e2) {
                logger.debug(decodeString(20444, -255));
                logger.debug(e2);
            }

            // The caller sees the failure that started the rollback, not a rollback error.
            throw new PortalException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns the local database to template settings. It promotes a standby copy to primary when
     * the init flag calls for it and stops the database. It then overwrites the file named by
     * pgHBfilename and a second file beside it with templates, fills a placeholder with the stored
     * password, and starts the database again. Every failure is logged at debug level and
     * swallowed, so rollback callers carry on.
     */
    private void restoreDatabaseFromTemplates(JoinSiteRequest joinSiteRequest) {
        try {
            String dbDir = joinSiteRequest.getDbDir();
            ConfigStoreConnection cs = ConfigStoreFactory.getConfigStoreConnection();
            String dbPass = cs.getString(decodeString(20422, 18187));
            String pgHBfilename = dbDir + File.separator + decodeString(20406, 5850);

            String recoverConfPath = dbInstallDir + File.separator + decodeString(20375, 27698) + File.separator + decodeString(20453, -8543);

            // The == comparison works because decodeString interns every result, so two calls that
            // yield the same text return the same object.
            if (checkDbInitFlag(dbDir) == decodeString(20428, -5028)) {
                promoteStandbyToPrimary(dbDir);
            }

            // The server is stopped before its files are overwritten, and it is started again
            // afterwards, once the new files are in place.
            if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultDbPort, dbPass)) {
                logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
                PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, defaultDbPort);
            }

            // Windows and other systems copy different template pairs. The second copy goes to the
            // same path plus a suffix from the table.
            if (OSUtil.isWindows()) {
                FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(20435, -30221), pgHBfilename, true);
                FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(20419, 25670), pgHBfilename + decodeString(20451, -28276), true);
            } else {
                FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(20440, -2203), pgHBfilename, true);
                FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(20398, 16247), pgHBfilename + decodeString(20451, -28276), true);
            }

            // Only one placeholder is replaced, with the database password from the config store
            // connection, and write saves the edited file back to the same path.
            TemplateEditor templateEditor = new TemplateEditor(pgHBfilename).replace(decodeString(20395, 15199), dbPass);

            templateEditor.write();
            if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultDbPort, dbPass)) {
                logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
                PostgresUtil.startServer(PathFinder.getDBHomeDir(), this.dbDir, recoverConfPath, defaultDbPort);
            }

        } catch (Exception e) {
            logger.debug(e);
        }

    }


    /**
     * Copies a template file over the web server's copy of the same file name, overwriting it. A
     * missing template raises FileNotFoundException with the source path in the message before
     * anything is copied.
     */
    private void copyWebAdaptorConfig() throws Exception {
        String webAdaptorConfigFile = decodeString(20471, 4674);
        String fullPath = PathFinder.getWebServerHomeDir() + File.separator + decodeString(20457, -27697) + File.separator + decodeString(20413, 22947) + File.separator + decodeString(20402, 19382) + File.separator + webAdaptorConfigFile;

        String source = PathFinder.getTemplateDir() + File.separator + webAdaptorConfigFile;

        Path sourcePath = Paths.get(source);

        if (!sourcePath.toFile().exists()) {
            throw new FileNotFoundException(decodeString(20476, 31177) + source + decodeString(20374, -11545));
        }
        FileUtil.copyFile(source, fullPath, true);
    }

    /**
     * Contract for one step of updateHAConfig. initialize receives the request before install,
     * install does the work and throws on failure, and uninstall undoes what install did.
     * uninstall may run for a module whose install failed part-way, so it has to cope with partial
     * work.
     */
    public interface Module {
        void initialize(JoinSiteRequest joinSiteRequest);

        void install();

        void uninstall();
    }

    /**
     * Check-only step. install fails if the install folder is empty or missing, and uninstall has
     * nothing to undo.
     */
    public class ValidatePortalInstall implements Module {

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {

        }

        @Override
        public void install() {
            try {
                validatePortalHomeDir();
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }
        }

        @Override
        public void uninstall() {

        }
    }

    /**
     * Check-only step for the data folder. The message of the underlying failure is kept, but the
     * original exception is not attached as a cause.
     */
    public class ValidatePortalData implements Module {

        @Override
        public void initialize(JoinSiteRequest portalProperties) {

        }

        @Override
        public void install() {
            try {
                validatePortalDataDir();
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }
        }

        @Override
        public void uninstall() {

        }

    }

    /**
     * Install prepares the HA configuration through loadHAConfigProperties. Uninstall deletes the
     * content store's HA config files for a primary, logging errors only. In every mode it then
     * deletes the local config file named by CONFIG_FILE_NAME if that file exists.
     */
    public class HAConfigModule implements Module {
        private JoinSiteRequest joinSiteRequest;
        private static final String CONFIG_FILE_NAME;

        // Decodes the name of the configuration file removed on uninstall
        static {
            // Builds the file name once per class load with key 106 and a mask that cycles every
            // seven chars. For example, position 3 uses mask 91, and 106 XOR 91 = 49.
            char[] chars = "".toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 63; break;
                    case 1: mask = 80; break;
                    case 2: mask = 64; break;
                    case 3: mask = 91; break;
                    case 4: mask = 53; break;
                    case 5: mask = 67; break;
                    default: mask = 2; break;
                }
                chars[index] = (char) (chars[index] ^ (106 ^ mask));
                index++;
            } while (index < chars.length);
            CONFIG_FILE_NAME = new String(chars).intern();
        }

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        /**
         * Wraps any failure in a PortalException that keeps the cause, after logging it at debug
         * level.
         */
        @Override
        public void install() {
            try {
                loadHAConfigProperties(joinSiteRequest);
            } catch (Exception ex) {
                logger.debug(ex);
                throw new PortalException(ex);
            }
        }

        @Override
        public void uninstall() {
            // The content store is resolved again from the request before its files are deleted,
            // which also overwrites the shared contentStore field.
            if (joinSiteRequest.getMachineMode() == MachineMode.PRIMARY) {
                try {
                    contentStore = getContentStore(joinSiteRequest);
                    contentStore.deleteHAConfigFiles();
                } catch (Exception e) {
                    logger.debug(e.getLocalizedMessage());
                }
            } else if (joinSiteRequest.getMachineMode() == MachineMode.STANDBY) {

            }

            // Resolved against the config folder at uninstall time. The result of File.delete is
            // not checked, and a missing file is simply skipped.
            String filename = PathFinder.getConfigDir() + File.separator + CONFIG_FILE_NAME;
            File file = new File(filename);
            try {
                if (file.exists()) file.delete();
            } catch (Exception ex) {
                throw ex;
            }

        }
    }

    /**
     * Install runs configureDatabase. Uninstall acts only for a standby: it stops the local
     * database and deletes the whole database folder. Failures are only logged, so the rest of the
     * rollback continues.
     */
    public class ConfigureDatabaseModule implements Module {

        private JoinSiteRequest joinSiteRequest;
        /**
         * Three-slot table and cache used only by decodeModuleString, filled by the static block
         * below.
         */
        private static final String[] encodedModuleStrings;
        private static final String[] decodedModuleStringCache;

        // Unpacks the encoded block into the table read by decodeModuleString
        static {
            String[] decoded = new String[3];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // Laid out like the outer table's first block: the first part is 28 chars, later
            // lengths are read from the char before each part, and the key is 89 with a seven-step
            // mask.
            int partLength = 28;
            int position = -1;
            while (true) {
                char[] chars = data.substring(++position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 52; break;
                        case 1: mask = 17; break;
                        case 2: mask = 57; break;
                        case 3: mask = 124; break;
                        case 4: mask = 5; break;
                        case 5: mask = 123; break;
                        default: mask = 39; break;
                    }
                    chars[index] = (char) (chars[index] ^ (89 ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                // Unlike the outer initializer, only one block is read: the loop ends as soon as
                // the data runs out.
                if ((position += partLength) >= dataLength) {
                    break;
                }
                partLength = data.charAt(position);
            }
            encodedModuleStrings = decoded;
            decodedModuleStringCache = new String[3];
        }

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        @Override
        public void install() {
            try {
                configureDatabase(joinSiteRequest);
            } catch (Exception e) {
                logger.debug(e);
                // Logs the exception and then a fixed message from this class's own table. The
                // rethrown PortalException keeps the cause.
                logger.debug(decodeModuleString(-31959, -25045));
                throw new PortalException(e.getLocalizedMessage(), e);
            }

        }

        @Override
        public void uninstall() {
            // A primary's database is left untouched on rollback; only a standby's local copy is
            // removed.
            if (joinSiteRequest.getMachineMode() != MachineMode.STANDBY) {
                return;
            }
            try {
                if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultDbPort)) {
                    logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
                    PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, defaultDbPort);
                }

                // A false result from deleteDir is turned into an exception so that the log
                // records the folder path between two fixed texts.
                if (!FileUtil.deleteDir(dbDir))
                    throw new Exception(decodeModuleString(-31960, 18759) + dbDir + decodeModuleString(-31957, 13370));
            } catch (Exception ex) {
                logger.debug(ex);
            }

        }

        /**
         * Same scheme as decodeString, with its own key mask and key byte table. The key picks a
         * slot, the first char picks a key byte, and the salt seeds two running XOR keys. Results
         * are interned and cached per slot.
         */
        private static String decodeModuleString(final int key, final int salt) {
            // For example, -31959 is 0xFFFF8329 as an int, so the XOR gives slot 0. -31960 gives 1
            // and -31957 gives 2, the three slots this class uses.
            final int stringKey = (key ^ 0xFFFF8329) & 0xFFFF;

            String result = decodedModuleStringCache[stringKey];
            if (result == null) {
                char[] buffer = encodedModuleStrings[stringKey].toCharArray();

                final int keyByte;
                // The low byte of the first stored char chooses the key byte from a fixed
                // 256-entry table. The selection happens before that char is itself unscrambled.
                switch (buffer[0] & 0xFF) {
                    case 0: keyByte = 177; break;
                    case 1: keyByte = 18; break;
                    case 2: keyByte = 248; break;
                    case 3: keyByte = 9; break;
                    case 4: keyByte = 206; break;
                    case 5: keyByte = 57; break;
                    case 6: keyByte = 80; break;
                    case 7: keyByte = 131; break;
                    case 8: keyByte = 85; break;
                    case 9: keyByte = 103; break;
                    case 10: keyByte = 232; break;
                    case 11: keyByte = 37; break;
                    case 12: keyByte = 46; break;
                    case 13: keyByte = 254; break;
                    case 14: keyByte = 48; break;
                    case 15: keyByte = 241; break;
                    case 16: keyByte = 62; break;
                    case 17: keyByte = 108; break;
                    case 18: keyByte = 83; break;
                    case 19: keyByte = 247; break;
                    case 20: keyByte = 182; break;
                    case 21: keyByte = 203; break;
                    case 22: keyByte = 152; break;
                    case 23: keyByte = 51; break;
                    case 24: keyByte = 87; break;
                    case 25: keyByte = 166; break;
                    case 26: keyByte = 250; break;
                    case 27: keyByte = 89; break;
                    case 28: keyByte = 73; break;
                    case 29: keyByte = 122; break;
                    case 30: keyByte = 106; break;
                    case 31: keyByte = 244; break;
                    case 32: keyByte = 3; break;
                    case 33: keyByte = 64; break;
                    case 34: keyByte = 53; break;
                    case 35: keyByte = 236; break;
                    case 36: keyByte = 2; break;
                    case 37: keyByte = 115; break;
                    case 38: keyByte = 105; break;
                    case 39: keyByte = 90; break;
                    case 40: keyByte = 230; break;
                    case 41: keyByte = 94; break;
                    case 42: keyByte = 76; break;
                    case 43: keyByte = 107; break;
                    case 44: keyByte = 154; break;
                    case 45: keyByte = 212; break;
                    case 46: keyByte = 79; break;
                    case 47: keyByte = 110; break;
                    case 48: keyByte = 188; break;
                    case 49: keyByte = 142; break;
                    case 50: keyByte = 179; break;
                    case 51: keyByte = 60; break;
                    case 52: keyByte = 139; break;
                    case 53: keyByte = 196; break;
                    case 54: keyByte = 133; break;
                    case 55: keyByte = 93; break;
                    case 56: keyByte = 184; break;
                    case 57: keyByte = 200; break;
                    case 58: keyByte = 10; break;
                    case 59: keyByte = 221; break;
                    case 60: keyByte = 240; break;
                    case 61: keyByte = 61; break;
                    case 62: keyByte = 195; break;
                    case 63: keyByte = 74; break;
                    case 64: keyByte = 219; break;
                    case 65: keyByte = 220; break;
                    case 66: keyByte = 27; break;
                    case 67: keyByte = 253; break;
                    case 68: keyByte = 96; break;
                    case 69: keyByte = 249; break;
                    case 70: keyByte = 22; break;
                    case 71: keyByte = 245; break;
                    case 72: keyByte = 114; break;
                    case 73: keyByte = 159; break;
                    case 74: keyByte = 55; break;
                    case 75: keyByte = 39; break;
                    case 76: keyByte = 121; break;
                    case 77: keyByte = 119; break;
                    case 78: keyByte = 210; break;
                    case 79: keyByte = 158; break;
                    case 80: keyByte = 129; break;
                    case 81: keyByte = 86; break;
                    case 82: keyByte = 13; break;
                    case 83: keyByte = 223; break;
                    case 84: keyByte = 124; break;
                    case 85: keyByte = 40; break;
                    case 86: keyByte = 99; break;
                    case 87: keyByte = 150; break;
                    case 88: keyByte = 222; break;
                    case 89: keyByte = 157; break;
                    case 90: keyByte = 0; break;
                    case 91: keyByte = 207; break;
                    case 92: keyByte = 31; break;
                    case 93: keyByte = 8; break;
                    case 94: keyByte = 233; break;
                    case 95: keyByte = 160; break;
                    case 96: keyByte = 82; break;
                    case 97: keyByte = 174; break;
                    case 98: keyByte = 193; break;
                    case 99: keyByte = 243; break;
                    case 100: keyByte = 88; break;
                    case 101: keyByte = 136; break;
                    case 102: keyByte = 156; break;
                    case 103: keyByte = 32; break;
                    case 104: keyByte = 217; break;
                    case 105: keyByte = 201; break;
                    case 106: keyByte = 171; break;
                    case 107: keyByte = 70; break;
                    case 108: keyByte = 153; break;
                    case 109: keyByte = 28; break;
                    case 110: keyByte = 118; break;
                    case 111: keyByte = 211; break;
                    case 112: keyByte = 44; break;
                    case 113: keyByte = 213; break;
                    case 114: keyByte = 35; break;
                    case 115: keyByte = 229; break;
                    case 116: keyByte = 144; break;
                    case 117: keyByte = 71; break;
                    case 118: keyByte = 165; break;
                    case 119: keyByte = 135; break;
                    case 120: keyByte = 95; break;
                    case 121: keyByte = 104; break;
                    case 122: keyByte = 145; break;
                    case 123: keyByte = 19; break;
                    case 124: keyByte = 186; break;
                    case 125: keyByte = 24; break;
                    case 126: keyByte = 112; break;
                    case 127: keyByte = 92; break;
                    case 128: keyByte = 130; break;
                    case 129: keyByte = 36; break;
                    case 130: keyByte = 169; break;
                    case 131: keyByte = 7; break;
                    case 132: keyByte = 116; break;
                    case 133: keyByte = 49; break;
                    case 134: keyByte = 209; break;
                    case 135: keyByte = 204; break;
                    case 136: keyByte = 68; break;
                    case 137: keyByte = 183; break;
                    case 138: keyByte = 185; break;
                    case 139: keyByte = 238; break;
                    case 140: keyByte = 29; break;
                    case 141: keyByte = 137; break;
                    case 142: keyByte = 151; break;
                    case 143: keyByte = 66; break;
                    case 144: keyByte = 252; break;
                    case 145: keyByte = 63; break;
                    case 146: keyByte = 199; break;
                    case 147: keyByte = 178; break;
                    case 148: keyByte = 12; break;
                    case 149: keyByte = 167; break;
                    case 150: keyByte = 218; break;
                    case 151: keyByte = 214; break;
                    case 152: keyByte = 54; break;
                    case 153: keyByte = 11; break;
                    case 154: keyByte = 91; break;
                    case 155: keyByte = 30; break;
                    case 156: keyByte = 226; break;
                    case 157: keyByte = 198; break;
                    case 158: keyByte = 4; break;
                    case 159: keyByte = 20; break;
                    case 160: keyByte = 162; break;
                    case 161: keyByte = 47; break;
                    case 162: keyByte = 170; break;
                    case 163: keyByte = 205; break;
                    case 164: keyByte = 123; break;
                    case 165: keyByte = 34; break;
                    case 166: keyByte = 101; break;
                    case 167: keyByte = 146; break;
                    case 168: keyByte = 164; break;
                    case 169: keyByte = 216; break;
                    case 170: keyByte = 148; break;
                    case 171: keyByte = 126; break;
                    case 172: keyByte = 168; break;
                    case 173: keyByte = 147; break;
                    case 174: keyByte = 227; break;
                    case 175: keyByte = 141; break;
                    case 176: keyByte = 69; break;
                    case 177: keyByte = 197; break;
                    case 178: keyByte = 234; break;
                    case 179: keyByte = 25; break;
                    case 180: keyByte = 58; break;
                    case 181: keyByte = 237; break;
                    case 182: keyByte = 77; break;
                    case 183: keyByte = 67; break;
                    case 184: keyByte = 235; break;
                    case 185: keyByte = 127; break;
                    case 186: keyByte = 140; break;
                    case 187: keyByte = 181; break;
                    case 188: keyByte = 50; break;
                    case 189: keyByte = 52; break;
                    case 190: keyByte = 72; break;
                    case 191: keyByte = 43; break;
                    case 192: keyByte = 246; break;
                    case 193: keyByte = 187; break;
                    case 194: keyByte = 175; break;
                    case 195: keyByte = 14; break;
                    case 196: keyByte = 84; break;
                    case 197: keyByte = 149; break;
                    case 198: keyByte = 97; break;
                    case 199: keyByte = 1; break;
                    case 200: keyByte = 125; break;
                    case 201: keyByte = 15; break;
                    case 202: keyByte = 42; break;
                    case 203: keyByte = 38; break;
                    case 204: keyByte = 161; break;
                    case 205: keyByte = 242; break;
                    case 206: keyByte = 81; break;
                    case 207: keyByte = 128; break;
                    case 208: keyByte = 155; break;
                    case 209: keyByte = 75; break;
                    case 210: keyByte = 117; break;
                    case 211: keyByte = 194; break;
                    case 212: keyByte = 26; break;
                    case 213: keyByte = 120; break;
                    case 214: keyByte = 138; break;
                    case 215: keyByte = 255; break;
                    case 216: keyByte = 215; break;
                    case 217: keyByte = 191; break;
                    case 218: keyByte = 224; break;
                    case 219: keyByte = 16; break;
                    case 220: keyByte = 98; break;
                    case 221: keyByte = 6; break;
                    case 222: keyByte = 173; break;
                    case 223: keyByte = 59; break;
                    case 224: keyByte = 78; break;
                    case 225: keyByte = 202; break;
                    case 226: keyByte = 134; break;
                    case 227: keyByte = 17; break;
                    case 228: keyByte = 56; break;
                    case 229: keyByte = 143; break;
                    case 230: keyByte = 192; break;
                    case 231: keyByte = 163; break;
                    case 232: keyByte = 23; break;
                    case 233: keyByte = 225; break;
                    case 234: keyByte = 189; break;
                    case 235: keyByte = 231; break;
                    case 236: keyByte = 111; break;
                    case 237: keyByte = 5; break;
                    case 238: keyByte = 113; break;
                    case 239: keyByte = 100; break;
                    case 240: keyByte = 45; break;
                    case 241: keyByte = 33; break;
                    case 242: keyByte = 102; break;
                    case 243: keyByte = 41; break;
                    case 244: keyByte = 208; break;
                    case 245: keyByte = 251; break;
                    case 246: keyByte = 180; break;
                    case 247: keyByte = 239; break;
                    case 248: keyByte = 109; break;
                    case 249: keyByte = 132; break;
                    case 250: keyByte = 228; break;
                    case 251: keyByte = 176; break;
                    case 252: keyByte = 172; break;
                    case 253: keyByte = 21; break;
                    case 254: keyByte = 190; break;
                    default: keyByte = 65; break;
                }

                // accum starts as the salt's low byte minus the key byte, wrapped into 0 to 255.
                // For example, salt -25045 is 0x9E2B in 16 bits, so its low byte is 43; a key byte
                // of 50 would give -7, which wraps to 249.
                int accum = (salt & 0xFF) - keyByte;
                if (accum < 0)
                    accum += 0x100;

                // accum2 uses the salt's high byte in the same way. For salt -25045 that byte is
                // 158 before the key byte is subtracted.
                int accum2 = ((salt & 0xFFFF) >>> 8) - keyByte;
                if (accum2 < 0)
                    accum2 += 0x100;

                // Even positions use accum and odd positions use accum2. After each char, its key
                // is rotated right by 3 bits within a byte and then XORed with the char just
                // produced, so every char depends on the earlier ones in its half. For example, 1
                // rotated this way becomes 32.
                for (int i = 0; i < buffer.length; i++)
                    if (i % 2 == 0) {
                        buffer[i] ^= accum;
                        accum = ((accum >>> 3) | (accum << 5)) & 0xFF;
                        accum ^= buffer[i];
                        accum &= 0xFF;
                    } else {
                        buffer[i] ^= accum2;
                        accum2 = ((accum2 >>> 3) | (accum2 << 5)) & 0xFF;
                        accum2 ^= buffer[i];
                        accum2 &= 0xFF;
                    }

                // Interned and cached, so repeat calls return the same object without unscrambling
                // again.
                result = new String(buffer).intern();
                decodedModuleStringCache[stringKey] = result;
            }

            return result;
        }
    }

    /**
     * Install records this machine as primary or standby in the shared node properties. Uninstall
     * does nothing, so a rollback leaves the node properties as written.
     */
    public class StoreMonitorConfigModule implements Module {
        private JoinSiteRequest joinSiteRequest;

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        @Override
        public void install() {

            try {
                storeMonitoringConfig(joinSiteRequest);
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }
        }

        @Override
        public void uninstall() {

        }


    }

    /**
     * Install points the config store connection at the new database location and rechecks the
     * admin credential. Uninstall calls resetJdbcUrl, which swallows its own errors.
     */
    public class UpdateJdbcUrlModule implements Module {

        private JoinSiteRequest joinSiteRequest;

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        /**
         * Both calls share one try, so a credential mismatch after a successful URL update still
         * fails the step, and rollback then resets the URL.
         */
        @Override
        public void install() {
            try {
                updateJdbcUrl(joinSiteRequest);
                verifyDbAdminCredential();
            } catch (Exception e) {
                logger.debug(e);
                throw new PortalException(e.getLocalizedMessage(), e);
            }

        }

        @Override
        public void uninstall() {
            resetJdbcUrl(joinSiteRequest);
        }

    }

    /**
     * Install sets the path of the server directory named by DIRECTORY_NAME to the request's
     * content store JSON value. Uninstall does nothing, so the new path stays after a rollback.
     */
    public class EditDirectoryModule implements Module {

        private JoinSiteRequest joinSiteRequest;
        private static final String DIRECTORY_NAME;

        // Decodes the name of the server directory to edit
        static {
            char[] chars = "".toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 17; break;
                    case 1: mask = 126; break;
                    case 2: mask = 34; break;
                    case 3: mask = 50; break;
                    case 4: mask = 28; break;
                    case 5: mask = 49; break;
                    default: mask = 12; break;
                }
                // Same per-char scheme with key 58. For example, position 1 uses mask 126, and 58
                // XOR 126 = 68.
                chars[index] = (char) (chars[index] ^ (58 ^ mask));
                index++;
            } while (index < chars.length);
            DIRECTORY_NAME = new String(chars).intern();
        }

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        @Override
        public void install() {
            try {
                String jsonProps = joinSiteRequest.getContentStoreJson();

                editDirectory(jsonProps, DIRECTORY_NAME);
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }
        }

        @Override
        public void uninstall() {

        }
    }

    /**
     * Only a standby re-applies the site's token configuration locally. For a primary, install
     * does nothing, and uninstall does nothing in either mode.
     */
    public class TokenConfigModule implements Module {

        private JoinSiteRequest joinSiteRequest;

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        @Override
        public void install() {
            try {
                MachineMode machineMode = joinSiteRequest.getMachineMode();

                if (machineMode == MachineMode.STANDBY) {
                    updateTokenConfig();
                }
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }

        }

        @Override
        public void uninstall() {

        }
    }

    public class WebAdaptorModule implements Module {
        private JoinSiteRequest joinSiteRequest;

        @Override
        public void initialize(JoinSiteRequest joinSiteRequest) {
            this.joinSiteRequest = joinSiteRequest;
        }

        @Override
        public void install() {
            try {
                MachineMode machineMode = joinSiteRequest.getMachineMode();

                if (machineMode == MachineMode.STANDBY) {
                }
            } catch (Exception ex) {
                throw new PortalException(ex.getLocalizedMessage());
            }
        }

        @Override
        public void uninstall() {

        }
    }

    /**
     * Returns one of two table strings, depending on whether a marker file exists in the database
     * folder. restoreDatabaseFromTemplates compares the result with a third table entry.
     */
    private String checkDbInitFlag(String dbDir) throws Exception {
        File readLockFile = new File(dbDir, decodeString(20377, 11714));

        if (readLockFile.exists()) {
            return decodeString(20465, 14543);
        }
        return decodeString(20388, 24384);

    }

    private void promoteStandbyToPrimary(String dbDir) throws Exception {
        ConfigUtil.promoteStandbyToPrimary(dbDir);
    }

    /**
     * Writes the node properties in the content store. A primary saves a new set naming itself as
     * primary with an empty standby list. A standby adds itself to the existing standby list and
     * is rejected if already present. For example, "s1" on host s2 becomes "s1,s2", and an empty
     * list becomes "s2".
     */
    public void storeMonitoringConfig(JoinSiteRequest joinSiteRequest) throws Exception {
        MachineMode machineMode = joinSiteRequest.getMachineMode();

        contentStore = getContentStore(joinSiteRequest);

        // Read for both modes. A primary ignores this set and saves a new one instead.
        EnhancedProperties props = contentStore.getNodesProperties();


        if (machineMode == MachineMode.PRIMARY) {
            EnhancedProperties primaryProps = new EnhancedProperties();

            primaryProps.setProperty(decodeString(20393, -2251), localHostName);
            primaryProps.setProperty(decodeString(20378, -7143), "");
            contentStore.saveNodesProperties(primaryProps);
        }
        if (machineMode == MachineMode.STANDBY) {

            // getStandbyNodes also validates the stored primary, and it throws when the standby
            // key is missing.
            String standBy = getStandbyNodes(props);
            if (standBy.isEmpty()) {
                standBy = localHostName;
            } else if (isInside(localHostName, standBy)) {
                throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
            } else {
                standBy = standBy + "," + localHostName;
            }


            // The existing set is updated in place, so its other keys, including the primary, are
            // saved back unchanged.
            props.setProperty(decodeString(20378, -7143), standBy);
            contentStore.saveNodesProperties(props);
        }
    }

    /**
     * Polls the web server every 500 ms for up to 300000 ms (60 * 1000 * 5) before touching the
     * site. It then requires a configured site and a server directory with the given name. The new
     * path is applied on this machine only, through editDirectoryLocal.
     */
    public void editDirectory(String directoryPath, String name) throws Exception {
        // Wait until tomcat is up
        long timeoutInMillis = 60 * 1000 * 5;
        long stopTime = System.currentTimeMillis() + timeoutInMillis;
        while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()))
            if (System.currentTimeMillis() > stopTime) {
                throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
            } else {
                Thread.sleep(500);
            }

        // The site manager singleton is used only after the web server responds, because
        // assertSiteConfigured and the lookup go through it.
        SiteManager siteManager = SiteManager.getInstance();
        siteManager.assertSiteConfigured();

        ServerDirectory serverDirectory = siteManager.getSystemManager().getServerDirectory(name);
        if (serverDirectory == null) {
            // An unknown directory name throws UNABLE_TO_FIND_SERVER_DIRECTORY before any change
            // is made.
            throw new PortalException(AdminLogCode.UNABLE_TO_FIND_SERVER_DIRECTORY);
        }
        serverDirectory.setDirectoryPath(directoryPath);
        siteManager.getSystemManager().editDirectoryLocal(serverDirectory);
    }

    /**
     * Same five-minute wait as editDirectory, then requires a configured site and passes the
     * properties to the system manager. The timeout is checked only between polls, so the last
     * poll can happen just after the limit.
     */
    public void updateSystemProperties(SystemProperties props) throws Exception {
        // Wait until tomcat is up
        long timeoutInMillis = 60 * 1000 * 5;
        long stopTime = System.currentTimeMillis() + timeoutInMillis;
        while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()))
            if (System.currentTimeMillis() > stopTime) {
                throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
            } else {
                Thread.sleep(500);
            }

        SiteManager siteManager = SiteManager.getInstance();
        siteManager.assertSiteConfigured();

        siteManager.getSystemManager().updateSystemProperties(props);

    }

    /**
     * Reads the site-wide token configuration and writes it back through the local update call,
     * copying the current settings onto this machine.
     */
    public void updateTokenConfig() throws Exception {
        SiteManager siteManager = SiteManager.getInstance();
        TokenConfig tokenConfig = siteManager.getSiteSecurityManager().getTokenConfiguration();
        siteManager.getSiteSecurityManager().updateTokenConfigurationLocal(tokenConfig);

    }

    /**
     * For join-site requests only, rewrites the config store connection to point at a database
     * folder under dbDir and writes it to disk. The site manager then drops and reopens its
     * connections, so later steps use the new URL. The content store is resolved only if not
     * already set.
     */
    public void updateJdbcUrl(JoinSiteRequest joinSiteRequest) throws Exception {
        SiteMode siteMode = joinSiteRequest.getSiteMode();

        if (contentStore == null) {
            contentStore = getContentStore(joinSiteRequest);
        }

        if (siteMode == SiteMode.JOINSITE) {

            // The folder is a fixed sub-folder of dbDir, passed as an absolute path to the URL
            // update.
            File dbFolder = new File(this.dbDir + File.separator + decodeString(20459, 226));

            HAConfigUtil.updateHAJdbcUrl(configStoreConnection, dbFolder.getAbsolutePath(), contentStore);

            ConfigStoreFactory.writeConnectionToDisk(configStoreConnection);

            // Refresh the connection
            SiteManager siteManager = SiteManager.getInstance();
            // Cleanup runs before the refresh; connections are reopened only after the new
            // settings are on disk.
            siteManager.cleanup();
            siteManager.refreshConfigStoreConnections();
        }
    }

    private void setPropertyInFile(String fileName, String propertyName, String propertyValue) {
        try {
            EnhancedProperties props = new EnhancedProperties(fileName);
            if (!props.containsKey(propertyName)) {
                new Exception(decodeString(20355, 24601) + propertyName + decodeString(20394, 1906) + fileName + decodeString(20468, 12442));
            }
            props.setProperty(propertyName, propertyValue);
            props.save();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets up the local database for replication in the requested mode, then waits until the
     * database port accepts connections. Failures inside the try are wrapped in a PortalException,
     * and the connection and statement are closed in every case.
     */
    public void configureDatabase(JoinSiteRequest joinSiteRequest) throws SecurityException, Exception {
        MachineMode machineMode = joinSiteRequest.getMachineMode();
        ConfigStore configStore = ConfigStoreFactory.getConfigStore();

        //Retrieve the replication user credentials
        DatabaseUserCredential replicationUser = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
        // Without a replication credential the method logs at SEVERE and throws the same code,
        // before any waiting or database work.
        if (replicationUser == null) {
            logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
            throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
        }
        contentStore = getContentStore(joinSiteRequest);
        EnhancedProperties props = contentStore.getNodesProperties();

        String replicationUserName = replicationUser.getUsername();

        // 60 * 1000 * 5 = 300000 ms, polled every 500 ms. A timeout throws
        // FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT.
        long timeoutInMillis = 60 * 1000 * 5;
        long stopTime = System.currentTimeMillis() + timeoutInMillis;
        while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()))
            if (System.currentTimeMillis() > stopTime) {
                throw new PortalException(AdminLogCode.FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT);
            } else {
                Thread.sleep(500);
            }

        // The port is parsed from the admin properties outside the try. A non-numeric value
        // therefore throws NumberFormatException unwrapped.
        int dbPort = Integer.parseInt(AdminProperties.get(decodeString(20386, 20282)));

        String replicationPassword = replicationUser.getPassword();

        String backUpDir = ConfigUtil.getDBBaseBackupDir();
        String walArchiveDir = ConfigUtil.getWalArchiveDir();

        String pgHBfilename = dbDir + File.separator + decodeString(20406, 5850);

        String recoverConfPath = dbInstallDir + File.separator + decodeString(20375, 27698) + File.separator + decodeString(20453, -8543);

        Connection connection = null;
        PreparedStatement stmt = null;
        try {

            if (machineMode == MachineMode.PRIMARY) {
                // A primary needs write access to dbDir. The error message is the folder path
                // followed by fixed text.
                if (!FileUtil.canWrite(dbDir)) {
                    throw new Exception(dbDir + decodeString(20441, 16696));
                }
                // Records the local host as primary in the HA properties before the statements
                // run. contentStore was resolved just above, so setProperty's precondition holds.
                saveMasterNode();


                File databaseDirectory = new File(dbDir);
                if (databaseDirectory.exists() || databaseDirectory.list().length > 0) {
                    connection = createConnection();
                    // Two statements run in order on one connection from createConnection, each
                    // closed before the next is prepared. The user name is appended to the first,
                    // and the name and password are placed between fixed fragments in the second.
                    stmt = connection.prepareStatement(decodeString(20467, 24016) + replicationUserName);
                    stmt.executeUpdate();
                    stmt.close();

                    stmt = connection.prepareStatement(decodeString(20373, 14684) + replicationUserName + decodeString(20359, 3683) + replicationPassword + decodeString(20447, -32525));
                    stmt.executeUpdate();
                    stmt.close();
                }

            } else if (machineMode == MachineMode.STANDBY) {

                String ipMaster = null;
                ipMaster = getMasterNode(props);
                // A standby whose host is the recorded primary is rejected as already configured,
                // before its database is touched.
                if (IPUtil.isHostIdentical(localHostName, ipMaster)) {
                    throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
                }

                // The standby's database is configured from the shared content store and a fresh
                // config store connection, using the folders from loadConfig and the port read
                // above.
                HAConfigUtil.configureStandbyDatabase(ConfigStoreFactory.getConfigStoreConnection(), contentStore, dbDir, dbInstallDir, dbPort, false);
            }

            // Both modes update the database configuration files in dbDir from the install folder
            // after the mode-specific work.
            ConfigUtil.updatePGSQLConf(dbDir, dbInstallDir);

            // Fixed 10 s pause before the first port probe.
            Thread.sleep(10 * 1000);

            long dbTimeoutInMillis = 5 * 60 * 1000;
            long sdtopTime = System.currentTimeMillis() + dbTimeoutInMillis;

            // The port is probed first and then the method sleeps 5 s before checking the time.
            // After 300000 ms it throws FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT, and the last
            // probe can land up to one sleep past the limit.
            while (!isPortOpen(localHostName, defaultDbPort)) {
                Thread.sleep(5000);
                if (System.currentTimeMillis() > sdtopTime) {
                    throw new PortalException(AdminLogCode.FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT);
                }
            }


        } catch (Exception e) {
            throw new PortalException(e);
        } finally {

            // The connection is closed before the statement. Both helpers accept null and ignore
            // close errors, so cleanup never hides the original exception.
            closeConnection(connection);
            closeQuietly(stmt, null);

        }

    }

    private String prepareDbDirectory(int maxThries) throws Exception {
        int defaultPort = Integer.parseInt(AdminProperties.get(decodeString(20386, 20282)));

        String dbBackupDir = dbDir + System.currentTimeMillis();
        try {
            if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultPort)) {
                logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
                PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, defaultPort);

                long timeoutInMillis = 60 * 5 * 1000;
                long stopTime = System.currentTimeMillis() + timeoutInMillis;
                while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultPort)) {
                    if (System.currentTimeMillis() > stopTime) {
                        new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
                    }
                    Thread.sleep(1000);
                }
            }

            File databaseDirectory = new File(dbDir);

            if (databaseDirectory.exists()) {
                if (databaseDirectory.list().length > 0) {
                    if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultPort)) {
                        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, defaultPort);

                        long timeoutInMillis = 60 * 5 * 1000;
                        long stopTime = System.currentTimeMillis() + timeoutInMillis;
                        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, defaultPort)) {
                            if (System.currentTimeMillis() > stopTime) {
                                new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
                            }
                            Thread.sleep(1000);
                        }
                    }
                    if (!FileUtil.deleteDir(dbDir)) {
                        throw new Exception(decodeString(20464, -4496) + dbDir + decodeString(20400, -25349));
                    }

                }
            }
        } catch (Exception e) {
            maxThries -= 1;
            if (maxThries > 0) {
                Thread.sleep(5000);
                prepareDbDirectory(maxThries);
            }
        }
        return dbBackupDir;
    }


    /**
     * Registers the driver class read in loadConfig and opens a connection with the stored URL,
     * user and password. Any failure becomes a RuntimeException wrapping the cause. The caller
     * must close the connection, which configureDatabase does in its finally block.
     */
    private Connection createConnection() {
        try {
            Class.forName(jdbcDriverClass);
            return DriverManager.getConnection(configStoreUrl, dbUser, dbPassword);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null-tolerant, and an SQLException on close is ignored.
     */
    private void closeConnection(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Closes the result set before the statement. Each is optional, and SQLExceptions are ignored.
     */
    private void closeQuietly(PreparedStatement ps, ResultSet rs) {

        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            }
        }

    }

    /**
     * Needs a resolved content store, otherwise it throws with a fixed message. It also needs
     * existing HA properties, otherwise HA_CONFIG_PROP_NOT_FOUND. An absent key returns null, so
     * callers have to handle null.
     */
    public String getHAConfigProperty(String propName) throws Exception {

        if (contentStore == null) {
            throw new PortalException(decodeString(20470, 30984));
        }

        EnhancedProperties props = contentStore.getPortalHAConfigProperties();

        if (props == null) {
            throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
        }

        // A present value is returned through toString, so a non-string value is turned into text.
        if (props.containsKey(propName)) {
            return props.getProperty(propName).toString();
        }
        return null;
    }

    /**
     * Read-modify-write of the whole HA property set: it loads the set, changes one key and saves
     * the full set back. Preconditions are the same as for getHAConfigProperty.
     */
    public void setProperty(String propName, String value) throws RuntimeException {

        if (contentStore == null) {
            throw new PortalException(decodeString(20418, -3315));
        }

        EnhancedProperties props = contentStore.getPortalHAConfigProperties();
        if (props == null) {
            throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
        }
        props.setProperty(propName, value);
        contentStore.savePortalHAConfigProperties(props);
    }

    /**
     * Points the config store connection back at a fixed URL and writes it both to its default
     * location and to a file in the request's database folder. It then updates an XML file under
     * the runtime folder. All exceptions are caught and dropped, so as an uninstall step it never
     * interrupts the rollback.
     */
    public void resetJdbcUrl(JoinSiteRequest joinSiteRequest) {
        try {
            String dbDirPass = joinSiteRequest.getDbDir();

            ConfigStoreConnection cs = ConfigStoreFactory.getConfigStoreConnection();
            String jdbcUrl = decodeString(20439, 6063);
            String dbName = decodeString(20421, -3779);
            // The fixed URL replaces the value stored under a key from the table before either
            // write.
            cs.put(decodeString(20461, 19822), jdbcUrl);

            ConfigStoreFactory.writeConnectionToDisk(cs);

            ConfigStoreFactory.writeConnectionToDisk(cs, (new File(dbDirPass + File.separator + decodeString(20469, -32513))).getAbsolutePath());

            // The XML path is the runtime folder followed by four fixed folder names and the file
            // name held in dbName.
            String filePath = PathFinder.getRuntimeDir() + File.separator + decodeString(20381, 10797) + File.separator + decodeString(20450, 9137) + File.separator + decodeString(20448, 15242) + File.separator + decodeString(20402, 19382) + File.separator + dbName;

            Document document = XMLUtil.openXMLDocument(filePath);

            if (document == null) {
                throw new FileNotFoundException(decodeString(20445, -10617) + filePath + decodeString(20408, 23713));
            }

            boolean isDirty = false;

            // The query is evaluated as a NODESET. The instanceof test also rejects null, so a
            // failed query simply changes nothing.
            Object o = XMLUtil.runXPathQuery(decodeString(20434, 6005), document, XPathConstants.NODESET);
            if (o != null && o instanceof NodeList) {
                NodeList list = (NodeList) o;
                for (int i = 0; i < list.getLength(); i++) {
                    Element node = (Element) list.item(i);
                    String editable = node.getAttribute(decodeString(20477, 20781));

                    // DOM getAttribute returns "" for a missing attribute, so only nodes whose
                    // marker attribute has a non-empty value get the URL attribute set.
                    if (editable != null && !editable.equalsIgnoreCase("")) {
                        node.setAttribute(decodeString(20423, -26098), jdbcUrl);
                        isDirty = true;
                    }
                }
            }

            // The file is rewritten only when at least one node changed. Otherwise a
            // FileNotFoundException is raised, which the catch below absorbs.
            if (isDirty) {
                XMLUtil.writeXMLDocument(document, filePath);
            } else {
                throw new FileNotFoundException(decodeString(20392, -14783) + filePath + decodeString(20374, -11545));
            }

        } catch (Exception ex) {

        }


    }

    /**
     * Rewrites the local database file named by pgHBfilename from templates, filling in the
     * database user, the replication user and the local and standby host names, and restarts the
     * database around the change. On any failure it calls restoreDatabaseFromTemplates, then
     * rethrows wrapped in a PortalException.
     */
    public void unlockPostgressDB(JoinSiteRequest joinSiteRequest) {

        try {
            String machineName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
            ConfigStoreConnection cs = ConfigStoreFactory.getConfigStoreConnection();

            // A missing replication credential is logged at SEVERE and thrown. That exception is
            // then caught below, so the template restore still runs.
            DatabaseUserCredential replicationUser = ConfigStoreFactory.getConfigStore().getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
            if (replicationUser == null) {
                logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
                throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
            }

            String replicationUserName = replicationUser.getUsername();

            // The database is stopped only if it reports ready, and at the end it is started only
            // if it does not.
            if (DBUtil.isDatabaseReady(cs)) {
                DBUtil.stopDatabase(cs, PathFinder.getDBHomeDir(), dbDir);
            }

            String recoverConfPath = dbInstallDir + File.separator + decodeString(20458, -19051) + File.separator + decodeString(20424, -14313);
            String pgHBfilename = dbDir + File.separator + decodeString(20455, 8158);

            // Windows and other systems copy different template pairs. On both, the second copy
            // goes beside the first with a suffix.
            if (OSUtil.isWindows()) {
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(20416, 21802) + File.separator + decodeString(20389, -7149), pgHBfilename, true);
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(20414, -20560) + File.separator + decodeString(20415, 6626), pgHBfilename + decodeString(20410, -17110), true);
            } else {
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(20414, -20560) + File.separator + decodeString(20438, -264), pgHBfilename, true);
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(20414, -20560) + File.separator + decodeString(20426, 22284), pgHBfilename + decodeString(20451, -28276), true);
            }
            // Resolves the content store only if no earlier step set it. It is not used by the
            // rest of this method.
            if (contentStore == null) {
                contentStore = getContentStore(joinSiteRequest);
            }
            String standByNode = joinSiteRequest.getMachineName();

            // masterNode here holds the IP of the local host, not a value from the node
            // properties.
            String masterNode = IPUtil.getIPFromHost(machineName);

            String standByNodeIp = IPUtil.getIPFromHost(standByNode);

            // Four placeholders are always replaced: the database user read in loadConfig, the
            // replication user name, and the normalized local and standby names. Two more are
            // filled only when the IP lookups return non-empty values.
            TemplateEditor templateEditor = new TemplateEditor(pgHBfilename).replace(decodeString(20425, 13318), this.dbUser)
                    .replace(decodeString(20433, -2816), replicationUserName)
                    .replace(decodeString(20356, 23007), ConfigUtil.normalizePGClientIP(machineName))
                    .replace(decodeString(20432, 1962), ConfigUtil.normalizePGClientIP(standByNode));

            if (!StringUtils.isEmpty(masterNode)) {
                templateEditor = templateEditor.replace(decodeString(20436, -24923), ConfigUtil.normalizePGClientIP(masterNode));
            }

            if (!StringUtils.isEmpty(standByNodeIp)) {
                templateEditor = templateEditor.replace(decodeString(20407, -31153), ConfigUtil.normalizePGClientIP(standByNodeIp));
            }

            // The edited template is written back to the file named by pgHBfilename before the
            // database is started again.
            templateEditor.write();

            if (!DBUtil.isDatabaseReady(cs)) {
                DBUtil.startDatabase(cs, PathFinder.getDBHomeDir(), dbDir, recoverConfPath);
            }

        } catch (Exception ex) {
            // Restores the template settings before rethrowing, so a failed edit does not leave a
            // half-written file in use.
            restoreDatabaseFromTemplates(joinSiteRequest);
            throw new PortalException(ex);
        }

    }

    /**
     * Undoes a primary setup. It restores the database templates, with errors swallowed there,
     * resets the JDBC URL through the site manager using the request's database folder, and
     * restores the web adaptor config file. The temporary backup folder is deleted in finally
     * whether or not these steps succeed.
     */
    public void rollBackPrimaryHA(JoinSiteRequest joinSiteRequest) {
        try {
            restoreDatabaseFromTemplates(joinSiteRequest);
            SiteManager siteManager = SiteManager.getInstance();
            ConfigStoreConnection cs = ConfigStoreFactory.getConfigStoreConnection();
            siteManager.resetJdbcUrl(cs, joinSiteRequest.getDbDir());
            copyWebAdaptorConfig();
        } catch (Exception ex) {
            throw new PortalException(ex);
        } finally {
            // clean up
            ConfigUtil.deleteTempPortalBackupDirectory();
        }

    }


    /**
     * Prefers the store already attached to the request. Otherwise it builds one from the
     * request's JSON through validateAndCreateStore. The result is also stored in contentStore,
     * which later steps read.
     */
    public ContentStore getContentStore(JoinSiteRequest joinSiteRequest) throws Exception {

        // reuse the content store of the request if it has one
        contentStore = joinSiteRequest.getContentStore();
        // The request's store is assigned to the field before the null test. When the request has
        // neither a store nor JSON, the field is left null and the Exception below is thrown.
        if (contentStore != null) return contentStore;
        String storeJson = joinSiteRequest.getContentStoreJson();
        if (storeJson == null) throw new Exception(decodeString(20383, 13725));
        // create a new contentStore
        contentStore = ConfigUtil.validateAndCreateStore(decodeString(20357, 18944), storeJson);
        return contentStore;
    }

    /**
     * Static setter for the shared log code array read by getLogCodes.
     */
    public static void setLogCodes(AdminLogCode[] logCodes) {
        PortalHAHelper.logCodes = logCodes;
    }

    public static AdminLogCode[] getLogCodes() {
        return logCodes;
    }

    /**
     * Returns the plain text of one table slot, unscrambling it on first use and caching it
     * afterwards. The key selects the slot, and the salt seeds two running XOR keys.
     */
    private static String decodeString(final int key, final int salt) {
        // For example, 20384 is 0x4FA0, and XOR with 0x4FF7 gives 0x57, slot 87. 20479 gives slot
        // 8. The result must stay below the table size of 118.
        final int stringKey = (key ^ 0x4FF7) & 0xFFFF;

        // A null slot means not yet unscrambled. A filled slot returns at once.
        String result = decodedStringCache[stringKey];
        if (result == null) {
            char[] buffer = encodedStrings[stringKey].toCharArray();

            final int keyByte;
            // The low byte of the first stored char chooses the key byte from a fixed 256-entry
            // table. That char is selected on before it is itself unscrambled.
            switch (buffer[0] & 0xFF) {
                case 0: keyByte = 81; break;
                case 1: keyByte = 140; break;
                case 2: keyByte = 90; break;
                case 3: keyByte = 220; break;
                case 4: keyByte = 54; break;
                case 5: keyByte = 129; break;
                case 6: keyByte = 31; break;
                case 7: keyByte = 128; break;
                case 8: keyByte = 152; break;
                case 9: keyByte = 213; break;
                case 10: keyByte = 172; break;
                case 11: keyByte = 229; break;
                case 12: keyByte = 89; break;
                case 13: keyByte = 179; break;
                case 14: keyByte = 135; break;
                case 15: keyByte = 99; break;
                case 16: keyByte = 114; break;
                case 17: keyByte = 201; break;
                case 18: keyByte = 88; break;
                case 19: keyByte = 203; break;
                case 20: keyByte = 17; break;
                case 21: keyByte = 147; break;
                case 22: keyByte = 52; break;
                case 23: keyByte = 116; break;
                case 24: keyByte = 222; break;
                case 25: keyByte = 105; break;
                case 26: keyByte = 111; break;
                case 27: keyByte = 49; break;
                case 28: keyByte = 68; break;
                case 29: keyByte = 118; break;
                case 30: keyByte = 241; break;
                case 31: keyByte = 187; break;
                case 32: keyByte = 20; break;
                case 33: keyByte = 122; break;
                case 34: keyByte = 207; break;
                case 35: keyByte = 1; break;
                case 36: keyByte = 227; break;
                case 37: keyByte = 124; break;
                case 38: keyByte = 109; break;
                case 39: keyByte = 223; break;
                case 40: keyByte = 39; break;
                case 41: keyByte = 232; break;
                case 42: keyByte = 56; break;
                case 43: keyByte = 50; break;
                case 44: keyByte = 243; break;
                case 45: keyByte = 150; break;
                case 46: keyByte = 29; break;
                case 47: keyByte = 226; break;
                case 48: keyByte = 70; break;
                case 49: keyByte = 40; break;
                case 50: keyByte = 136; break;
                case 51: keyByte = 58; break;
                case 52: keyByte = 161; break;
                case 53: keyByte = 14; break;
                case 54: keyByte = 254; break;
                case 55: keyByte = 91; break;
                case 56: keyByte = 231; break;
                case 57: keyByte = 33; break;
                case 58: keyByte = 141; break;
                case 59: keyByte = 188; break;
                case 60: keyByte = 84; break;
                case 61: keyByte = 64; break;
                case 62: keyByte = 74; break;
                case 63: keyByte = 249; break;
                case 64: keyByte = 167; break;
                case 65: keyByte = 26; break;
                case 66: keyByte = 110; break;
                case 67: keyByte = 126; break;
                case 68: keyByte = 41; break;
                case 69: keyByte = 119; break;
                case 70: keyByte = 225; break;
                case 71: keyByte = 184; break;
                case 72: keyByte = 216; break;
                case 73: keyByte = 195; break;
                case 74: keyByte = 194; break;
                case 75: keyByte = 151; break;
                case 76: keyByte = 67; break;
                case 77: keyByte = 156; break;
                case 78: keyByte = 107; break;
                case 79: keyByte = 245; break;
                case 80: keyByte = 92; break;
                case 81: keyByte = 185; break;
                case 82: keyByte = 35; break;
                case 83: keyByte = 153; break;
                case 84: keyByte = 182; break;
                case 85: keyByte = 55; break;
                case 86: keyByte = 228; break;
                case 87: keyByte = 101; break;
                case 88: keyByte = 76; break;
                case 89: keyByte = 170; break;
                case 90: keyByte = 176; break;
                case 91: keyByte = 117; break;
                case 92: keyByte = 215; break;
                case 93: keyByte = 123; break;
                case 94: keyByte = 204; break;
                case 95: keyByte = 37; break;
                case 96: keyByte = 186; break;
                case 97: keyByte = 212; break;
                case 98: keyByte = 83; break;
                case 99: keyByte = 44; break;
                case 100: keyByte = 61; break;
                case 101: keyByte = 175; break;
                case 102: keyByte = 24; break;
                case 103: keyByte = 72; break;
                case 104: keyByte = 120; break;
                case 105: keyByte = 149; break;
                case 106: keyByte = 103; break;
                case 107: keyByte = 79; break;
                case 108: keyByte = 160; break;
                case 109: keyByte = 53; break;
                case 110: keyByte = 252; break;
                case 111: keyByte = 171; break;
                case 112: keyByte = 19; break;
                case 113: keyByte = 127; break;
                case 114: keyByte = 32; break;
                case 115: keyByte = 230; break;
                case 116: keyByte = 59; break;
                case 117: keyByte = 86; break;
                case 118: keyByte = 75; break;
                case 119: keyByte = 85; break;
                case 120: keyByte = 28; break;
                case 121: keyByte = 192; break;
                case 122: keyByte = 21; break;
                case 123: keyByte = 134; break;
                case 124: keyByte = 43; break;
                case 125: keyByte = 219; break;
                case 126: keyByte = 178; break;
                case 127: keyByte = 217; break;
                case 128: keyByte = 196; break;
                case 129: keyByte = 166; break;
                case 130: keyByte = 206; break;
                case 131: keyByte = 199; break;
                case 132: keyByte = 121; break;
                case 133: keyByte = 250; break;
                case 134: keyByte = 246; break;
                case 135: keyByte = 205; break;
                case 136: keyByte = 106; break;
                case 137: keyByte = 69; break;
                case 138: keyByte = 113; break;
                case 139: keyByte = 3; break;
                case 140: keyByte = 180; break;
                case 141: keyByte = 51; break;
                case 142: keyByte = 234; break;
                case 143: keyByte = 209; break;
                case 144: keyByte = 115; break;
                case 145: keyByte = 131; break;
                case 146: keyByte = 25; break;
                case 147: keyByte = 66; break;
                case 148: keyByte = 200; break;
                case 149: keyByte = 224; break;
                case 150: keyByte = 73; break;
                case 151: keyByte = 158; break;
                case 152: keyByte = 48; break;
                case 153: keyByte = 255; break;
                case 154: keyByte = 45; break;
                case 155: keyByte = 63; break;
                case 156: keyByte = 93; break;
                case 157: keyByte = 233; break;
                case 158: keyByte = 12; break;
                case 159: keyByte = 165; break;
                case 160: keyByte = 164; break;
                case 161: keyByte = 130; break;
                case 162: keyByte = 154; break;
                case 163: keyByte = 144; break;
                case 164: keyByte = 2; break;
                case 165: keyByte = 15; break;
                case 166: keyByte = 36; break;
                case 167: keyByte = 9; break;
                case 168: keyByte = 108; break;
                case 169: keyByte = 5; break;
                case 170: keyByte = 65; break;
                case 171: keyByte = 77; break;
                case 172: keyByte = 240; break;
                case 173: keyByte = 38; break;
                case 174: keyByte = 214; break;
                case 175: keyByte = 173; break;
                case 176: keyByte = 4; break;
                case 177: keyByte = 248; break;
                case 178: keyByte = 23; break;
                case 179: keyByte = 34; break;
                case 180: keyByte = 104; break;
                case 181: keyByte = 6; break;
                case 182: keyByte = 189; break;
                case 183: keyByte = 163; break;
                case 184: keyByte = 148; break;
                case 185: keyByte = 100; break;
                case 186: keyByte = 145; break;
                case 187: keyByte = 211; break;
                case 188: keyByte = 142; break;
                case 189: keyByte = 42; break;
                case 190: keyByte = 139; break;
                case 191: keyByte = 94; break;
                case 192: keyByte = 57; break;
                case 193: keyByte = 138; break;
                case 194: keyByte = 155; break;
                case 195: keyByte = 183; break;
                case 196: keyByte = 162; break;
                case 197: keyByte = 210; break;
                case 198: keyByte = 242; break;
                case 199: keyByte = 168; break;
                case 200: keyByte = 7; break;
                case 201: keyByte = 190; break;
                case 202: keyByte = 181; break;
                case 203: keyByte = 202; break;
                case 204: keyByte = 221; break;
                case 205: keyByte = 237; break;
                case 206: keyByte = 157; break;
                case 207: keyByte = 98; break;
                case 208: keyByte = 137; break;
                case 209: keyByte = 80; break;
                case 210: keyByte = 22; break;
                case 211: keyByte = 198; break;
                case 212: keyByte = 174; break;
                case 213: keyByte = 13; break;
                case 214: keyByte = 132; break;
                case 215: keyByte = 253; break;
                case 216: keyByte = 236; break;
                case 217: keyByte = 0; break;
                case 218: keyByte = 11; break;
                case 219: keyByte = 244; break;
                case 220: keyByte = 71; break;
                case 221: keyByte = 218; break;
                case 222: keyByte = 251; break;
                case 223: keyByte = 208; break;
                case 224: keyByte = 238; break;
                case 225: keyByte = 193; break;
                case 226: keyByte = 247; break;
                case 227: keyByte = 62; break;
                case 228: keyByte = 159; break;
                case 229: keyByte = 197; break;
                case 230: keyByte = 235; break;
                case 231: keyByte = 143; break;
                case 232: keyByte = 78; break;
                case 233: keyByte = 8; break;
                case 234: keyByte = 47; break;
                case 235: keyByte = 112; break;
                case 236: keyByte = 177; break;
                case 237: keyByte = 146; break;
                case 238: keyByte = 96; break;
                case 239: keyByte = 87; break;
                case 240: keyByte = 169; break;
                case 241: keyByte = 46; break;
                case 242: keyByte = 27; break;
                case 243: keyByte = 95; break;
                case 244: keyByte = 16; break;
                case 245: keyByte = 102; break;
                case 246: keyByte = 30; break;
                case 247: keyByte = 191; break;
                case 248: keyByte = 82; break;
                case 249: keyByte = 239; break;
                case 250: keyByte = 10; break;
                case 251: keyByte = 125; break;
                case 252: keyByte = 97; break;
                case 253: keyByte = 18; break;
                case 254: keyByte = 133; break;
                default: keyByte = 60; break;
            }

            // For example, salt -16744 is 0xBE98 in 16 bits. Its low byte, 152, seeds accum and
            // its high byte, 190, seeds accum2, each minus the key byte and wrapped into 0 to 255.
            int accum = (salt & 0xFF) - keyByte;
            if (accum < 0)
                accum += 0x100;

            int accum2 = ((salt & 0xFFFF) >>> 8) - keyByte;
            if (accum2 < 0)
                accum2 += 0x100;

            // Even positions use accum and odd positions use accum2. Each key is rotated right by
            // 3 bits within a byte and then XORed with the char just produced, so a changed char
            // alters every later char in its half.
            for (int i = 0; i < buffer.length; i++)
                if (i % 2 == 0) {
                    buffer[i] ^= accum;
                    accum = ((accum >>> 3) | (accum << 5)) & 0xFF;
                    accum ^= buffer[i];
                    accum &= 0xFF;
                } else {
                    buffer[i] ^= accum2;
                    accum2 = ((accum2 >>> 3) | (accum2 << 5)) & 0xFF;
                    accum2 ^= buffer[i];
                    accum2 &= 0xFF;
                }

            // Interned and cached, so every later call for this key returns the same object.
            result = new String(buffer).intern();
            decodedStringCache[stringKey] = result;
        }

        return result;
    }

}
