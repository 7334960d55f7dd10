/*
 * Turns the local portal machine into the primary or a standby member of a high-availability site,
 * driven by a JoinSiteRequest. The constructor reads the database connection settings and the
 * data, database, backup and Postgres directories. configurePortalHASite checks hosts against the
 * node properties kept in the content store, then calls updateHAConfig, which runs a fixed chain
 * of Module objects that call back into this helper. Each module is pushed on a stack before it
 * installs, and on any failure the stack is unwound through uninstall in reverse order. The
 * contentStore field and the static localHostName must be set by an entry point before the
 * property helpers run.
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

public class PortalHAHelper
{
  public static final String MASTER_NODE = "master.node";
  public static final String MASTER = "master";
  public static final String STANDBY = "standby";
  public static final String DB_SNAPSHOT_COMMANDNAME = "createstandbydb";
  public static final String REPLICATION_USER = "replication.user";
  public static final String REPLICATION_PASSWORD = "replication.password";
  public static final String REPLICATION_PASSWORD_ENCRYPTED = "replication.password.encrypted";
  public static final String DB_ADMIN_USER = "db.admin.user";
  public static final String DB_ADMIN_PASSWORD = "db.admin.password";
  public static final String CONTENT_DIRECTORY = "content.dir";
  public static final String RECOVERY_FILE = "recovery.conf";
  public static final String RECOVERY_DONE_FILE = "recovery.done";
  public static final String RECOVERY_SIGNAL_FILE = "recovery.signal";
  public static final String STANDBY_SIGNAL_FILE = "standby.signal";
  public static final String POSTGRESQL_AUTO_FILE = "postgresql.auto.conf";
  public static final String LOAD_BALANCER_URL = "loadBalancer.url";
  public static final String WEBADAPTORS_CONFIG = "webAdaptorsConfig";
  public static final String PRIVATE_PORTAL_URL = "privatePortalURL";
  public static final String INDEXSERVER_RMI_PASSWORD = "indexserver.rmi.password";
  public static final String INDEXSERVER_RMI_PASSWORD_ENCRYPTED = "indexserver.rmi.password.encrypted";
  public static final String STANDBY_NODES = "standby.nodes";
  public static final String TOOL_NAME = "portalha";
  public static final String TOKEN_CONFIG = "tokenConfig";

  // Encoded string table; entries are decoded on first use by decodeString
  private static final String[] encodedStrings;
  /**
   * Cache parallel to encodedStrings, one slot per entry. A null slot means decodeString has not
   * yet decoded that entry; once a slot is set, it is returned as is.
   */
  private static final String[] decodedStrings;

  static {
    // Two unpackStrings runs fill one table of 118 slots. The second run starts writing at the
    // count returned by the first, so their entries sit in consecutive slots.
    String[] strings = new String[118];
    int count = unpackStrings("", 4, 37, strings, 0);
    unpackStrings("", 6, 2, strings, count);
    encodedStrings = strings;
    decodedStrings = new String[118];
  }

  private static final Cryptographer cryptographer = new Cryptographer();

  /**
   * Static, so the lowercase fully qualified host name stored by configurePortalHASite is seen by
   * every instance and by the static validateMachineNames. Methods that write node or HA
   * properties use it as this machine's identity, so configurePortalHASite has to run before them
   * in the same process.
   */
  private static String localHostName = "";
  /**
   * JDBC settings for the site's own database. loadSettings copies them from the config store
   * connection, and only openMasterConnection uses them.
   */
  private String dbUrl = "";
  private String dbDriverClass = "";
  private String dbUser = "";
  private String dbPassword = "";

  /**
   * Obtained once in loadSettings and never null after the constructor returns. updateJdbcUrl
   * rewrites it in place and persists it.
   */
  private ConfigStoreConnection configStoreConnection = null;

  /**
   * Data directory read from the config file. It is required, so loadSettings fails when its key
   * is missing; the other three directories fall back to subdirectories of it.
   */
  private String dataDir = "";
  private String dbDir = "";
  private String pgHomeDir = "";
  private String dataBackupDir = "";
  /**
   * Set from the request by getContentStore. getHAConfigProperty and setProperty throw while it is
   * null, so a method that takes a request must run before them.
   */
  private ContentStore contentStore = null;

  /**
   * Local database port; the database checks in this class pass the same value, 7654, directly.
   */
  private static final int dbPort = 7654;

  private static Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
      PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());

  /**
   * Fails with SiteNotInitializedException from loadSettings when no config store connection
   * exists, so an instance can only be created on a machine whose site is initialized.
   */
  public PortalHAHelper()
    throws Exception
  {
    loadSettings();
  }

  private void loadSettings() throws Exception {
    // Any error obtaining the connection is dropped here, so a missing connection and a failing
    // lookup both surface as the same SiteNotInitializedException below.
    try {
      configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
    } catch (Exception ignored) {
    }
    if (configStoreConnection == null) {
      throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED);
    }
    // The four JDBC values come from the config store connection, under keys held in the string
    // table.
    dbUrl = configStoreConnection.getString(decodeString(29628, -13709));
    dbDriverClass = configStoreConnection.getString(decodeString(29680, 6485));
    dbUser = configStoreConnection.getString(decodeString(29655, -31687));
    dbPassword = configStoreConnection.getString(decodeString(29641, 29386));

    // readFileProperty reloads this file for every key, so each of the four lookups below parses
    // it afresh. Only the data directory is required; the others return null when absent.
    String configFile = PathFinder.getConfigDir() + File.separator + decodeString(29623, -27681);
    dataDir = readFileProperty(configFile, decodeString(29675, 1910), true);
    dataBackupDir = readFileProperty(configFile, decodeString(29694, -28864), false);
    // When the backup setting is absent, a fixed-named subdirectory of dataDir is used, so the
    // backup path moves with the data directory.
    if (dataBackupDir == null)
      dataBackupDir = dataDir + File.separator + decodeString(29586, 29271);

    // Same fallback for the database directory. configurePortalHASite later copies this value into
    // the request, and the Postgres start and stop calls use it.
    dbDir = readFileProperty(configFile, decodeString(29574, 22864), false);
    if (dbDir == null)
      dbDir = (dataDir + File.separator + decodeString(29602, -24379));

    // Same fallback for the Postgres home, which locates the configuration passed when the
    // database starts.
    pgHomeDir = readFileProperty(configFile, decodeString(29681, 30088), false);
    if (pgHomeDir == null)
      pgHomeDir = (dataDir + File.separator + decodeString(29589, 32032));
  }

  /**
   * Checks the request against the site's recorded nodes, works out the host list to store, and
   * runs updateHAConfig. Every exception, PortalException included, is logged at debug level and
   * wrapped in a new PortalException, so callers see one exception type.
   */
  public void configurePortalHASite(JoinSiteRequest request)
  {
    try
    {
      MachineMode machineMode = request.getMachineMode();
      contentStore = getContentStore(request);
      String masterHostName = request.getMachineName();
      // Stored in the shared static before any check, because validateMachineNames and the
      // property writers compare against it.
      localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);

      // A primary may proceed when no master is recorded, or when the recorded master is this
      // machine and the site has at most one portal machine. A master recorded for another host
      // always rejects the request, as does this host being master of a site with more than one
      // machine.
      if (machineMode == MachineMode.PRIMARY) {
        validateMachineNames(masterHostName, machineMode);
        // Read here for the master value; hasMasterNode fetches the same properties again for its
        // own check.
        EnhancedProperties nodes = contentStore.getNodesProperties();
        if (hasMasterNode(contentStore)) {
          String maserNode = nodes.getString(decodeString(29609, 18453));
          if (IPUtil.isHostIdentical(maserNode, localHostName)) {
            if (isPortalHA())
              throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS);
          } else
            throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS_JOINS);
        }
      }
      else if (machineMode == MachineMode.STANDBY)
      {
        // A standby joins through the shared content store, so that store is validated before any
        // host list is read from it.
        contentStore.validateSharedContent();
        String standbyNodesList = getHAConfigProperty(decodeString(29688, 15232));
        String maserNode = getHAConfigProperty(decodeString(29609, 18453));
        String hosts = "";
        // Hosts are joined with commas, master first. mergeHostList then removes every entry
        // identical to the local host, so a standby passes the other members of the site, not
        // itself, as the request's nodes.
        if (StringUtils.isEmpty(standbyNodesList)) {
          hosts = maserNode;
        } else {
          hosts = maserNode + "," + standbyNodesList;
        }

        masterHostName = mergeHostList(localHostName, hosts);
      }

      // For a primary this is the machine name from the request as given; for a standby it is the
      // merged list from above. dbDir travels with the request, so restoreDbDirectory and
      // resetJdbcUrl can read it back with getDbDir.
      request.setNodes(masterHostName);
      request.setDbDir(dbDir);
      updateHAConfig(request);
    } catch (Exception e) {
      logger.debug(e);
      throw new PortalException(e);
    }
  }

  /**
   * True only when the config store exists and lists more than one portal machine. A null store, a
   * null machine list or a single machine gives false.
   */
  public static boolean isPortalHA()
    throws Exception
  {
    boolean isPortalHA = false;
    ConfigStore configStore = ConfigStoreFactory.getConfigStore();
    if (configStore != null) {
      ArrayList portalMachines = configStore.getAllPortalMachines();
      if ((portalMachines != null) &&
        (portalMachines.size() > 1)) {
        isPortalHA = true;
      }
    }

    return isPortalHA;
  }

  /**
   * Needs both the HA config and the node properties to exist, and the node properties to contain
   * the master key. The key's value is not examined, so an empty value still counts as a master.
   */
  private static boolean hasMasterNode(ContentStore contentStore)
    throws Exception
  {
    boolean hasMaster = false;
    EnhancedProperties haConfig = contentStore.getPortalHAConfigProperties();
    EnhancedProperties thisNode = contentStore.getNodesProperties();

    if ((haConfig != null) &&
      (thisNode != null) &&
      (thisNode.containsKey(decodeString(29609, 18453)))) {
      hasMaster = true;
    }

    return hasMaster;
  }

  /**
   * Loads the whole file on each call. A read failure becomes a PortalException carrying the
   * original message. A missing key throws PROPERTY_NOT_FOUND only when required is true;
   * otherwise the result is null.
   */
  private String readFileProperty(String file, String key, boolean required)
  {
    Properties props = new Properties();
    try (FileInputStream propsInput = new FileInputStream(file)) {
      props.load(propsInput);
    } catch (Exception e) {
      throw new PortalException(e.getLocalizedMessage());
    }
    if ((!props.containsKey(key)) &&
      (required)) {
      throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
    }

    return props.getProperty(key);
  }

  /**
   * Throws PROPERTY_NOT_FOUND when a required key is absent; otherwise returns the stored value
   * converted with toString.
   */
  private String getRequiredProperty(EnhancedProperties props, String key, boolean required)
  {
    if ((!props.containsKey(key)) &&
      (required)) {
      throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
    }

    return props.getProperty(key).toString();
  }

  /**
   * Prepares the HA configuration before the database step. A primary must have its web server and
   * database already running; it records itself as master, makes sure a replication credential
   * exists and checks the database admin credentials. A standby is refused if it is already among
   * the site's nodes. Both modes then write a small properties file in the config directory.
   */
  public void loadHAConfigProperties(JoinSiteRequest request)
    throws Exception
  {
    MachineMode machineMode = request.getMachineMode();
    contentStore = getContentStore(request);

    if (machineMode == MachineMode.PRIMARY) {
      // Both servers are checked before anything is written, so a stopped portal fails without
      // changing the content store.
      if ((!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) ||
        (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, 7654))) {
        throw new PortalException(AdminLogCode.PORTAL_NOT_RUNNING);
      }
      EnhancedProperties nodesProperties = new EnhancedProperties();
      // Records this machine as master, using the shared localHostName that configurePortalHASite
      // sets before it reaches this step.
      nodesProperties.setProperty(decodeString(29609, 18453), localHostName);
      contentStore.savePortalHAConfigProperties(nodesProperties);
      ConfigStore configStore = null;
      try {
        configStore = ConfigStoreFactory.getConfigStore();
      } catch (Exception e2) {
        throw new PortalException(e2.getLocalizedMessage());
      }

      EnhancedProperties props = contentStore.getPortalHAConfigProperties();
      if (props == null) {
        throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
      }
      DatabaseUserCredential databaseUser = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);

      // The credential is created once and then reused; a later run finds it and leaves it
      // unchanged. Example: at 1234567890123 ms the user name is the table prefix followed by
      // 1234567890123, with a fresh random AES key as its password.
      if (databaseUser == null) {
        long currentTimeMillis = System.currentTimeMillis();
        String userName = decodeString(29611, -4114) + currentTimeMillis;
        String password = KeyGen.generateRandomAESKey();
        DatabaseUserCredential databaseUserCredential = new DatabaseUserCredential();
        databaseUserCredential.setUsername(userName);
        databaseUserCredential.setPassword(password);
        databaseUserCredential.setUserType(DatabaseUserCredential.UserType.REPLICATION);
        configStore.putDatabaseUserCredential(databaseUserCredential);
      }
      contentStore.savePortalHAConfigProperties(props);
      // Runs last, so a credential mismatch is reported only after the HA properties and
      // replication credential are saved. HAConfigModule.uninstall then deletes the HA config
      // files for a primary.
      checkDbAdminCredentials();
    } else if (machineMode == MachineMode.STANDBY) {
      EnhancedProperties nodesProps = contentStore.getNodesProperties();
      String masterNode = getMasterNode(nodesProps);
      String otherNodes = getOtherNodes(nodesProps);
      // Combines the standby list and the master into one comma-joined string, so a single
      // isInside call covers every recorded node.
      String allNodes = otherNodes + "," + masterNode;
      if (isInside(localHostName, allNodes)) {
        throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
      }
    }
    String configFile = PathFinder.getConfigDir() + File.separator + decodeString(29638, -27206);
    File file = new File(configFile);
    // PropertiesConfiguration.save writes just these two integer settings to the file.
    // HAConfigModule.uninstall deletes a named file in the same config directory on rollback.
    PropertiesConfiguration props = new PropertiesConfiguration();
    props.setProperty(decodeString(29651, 29585), 1);
    props.setProperty(decodeString(29571, 5412), 3);
    props.save(file);
  }

  /**
   * Returns the single master host, trimmed. Null properties, a missing key, a value that splits
   * into more than one host, and an empty first piece are each rejected with their own code. An
   * empty value splits into one empty piece, so it reaches the MASTER_PROP_FILE_EMPTY check rather
   * than the count check.
   */
  private String getMasterNode(EnhancedProperties nodesProperties)
    throws Exception
  {
    if (nodesProperties == null) {
      throw new PortalException(AdminLogCode.MASTER_PROP_FILE_NOT_FOUND);
    }
    String[] masterNodes = getRequiredProperty(nodesProperties, decodeString(29609, 18453), true)
        .split(decodeString(29612, -30812));

    if (masterNodes.length > 1) {
      throw new PortalException(AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
    }
    if (masterNodes[0].isEmpty()) {
      throw new PortalException(AdminLogCode.MASTER_PROP_FILE_EMPTY);
    }
    return masterNodes[0].trim();
  }

  /**
   * Returns the raw standby list, or null when the properties are null. The master is checked
   * first, and a list that already contains the master is rejected, since one machine cannot hold
   * both roles.
   */
  private String getOtherNodes(EnhancedProperties nodesProperties)
    throws Exception
  {
    String otherNodes = null;
    if (nodesProperties != null) {
      String masterNode = getMasterNode(nodesProperties);
      otherNodes = getRequiredProperty(nodesProperties, decodeString(29666, -6121), true);
      if (isInside(masterNode, otherNodes)) {
        throw new PortalException(AdminLogCode.MACHINE_ALREADY_ADDED_TO_SITE);
      }
    }
    return otherNodes;
  }

  /**
   * Delegates to the system manager. Any difference between the stored and actual admin
   * credentials stops the join with INVALID_CREDENTIALS_FOR_DB.
   */
  private void checkDbAdminCredentials()
    throws Exception
  {
    if (!SiteManager.getInstance().getSystemManager().isDBAdminCredentialEqual()) {
      throw new PortalException(AdminLogCode.INVALID_CREDENTIALS_FOR_DB);
    }
  }

  /**
   * Rejects an empty or non-existent portal install directory. It runs as the first module, so
   * later steps can assume the install is present.
   */
  private void validatePortalHome()
    throws Exception
  {
    String portalHomeDir = PathFinder.getPortalHomeDir();
    if (portalHomeDir.isEmpty()) {
      throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_EMPTY);
    }
    File portalHome = new File(portalHomeDir);
    if (!portalHome.exists())
      throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_NOT_EXISTS);
  }

  /**
   * Checks in order that dataDir is non-empty, exists and is writable; the first failing check
   * decides the error code.
   */
  private void validatePortalData()
    throws Exception
  {
    if (dataDir.isEmpty()) {
      throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_EMPTY);
    }
    File portalData = new File(dataDir);
    if (!portalData.exists())
      throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_NOT_EXISTS);
    if (!FileUtil.canWrite(dataDir))
      throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_HAS_NO_WRITE_ACCESS);
  }

  /**
   * Static check of the host list from the request. A blank list, or a list whose first piece is
   * empty, is rejected; for STANDBY the local host must also appear in the list.
   */
  private static void validateMachineNames(String masterHostName, MachineMode machineMode)
    throws Exception
  {
    if (StringUtil.normalize(masterHostName, StringUtil.LOWER).equalsIgnoreCase("")) {
      throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_EMPTY);
    }
    String[] machineNameList = masterHostName.split(decodeString(29613, 18572));
    if ((machineNameList.length < 1) || (machineNameList[0].equalsIgnoreCase(""))) {
      throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_INVALID);
    }
    if (localHostName == null) {
      localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
    }
    if (machineMode == MachineMode.STANDBY) {
      if (!isInside(localHostName, masterHostName))
        throw new PortalException(AdminLogCode.JOIN_SITE_MACHINE_NOT_IN_LIST);
    }
  }

  /**
   * Writes this machine as master into the HA config properties through setProperty, so
   * contentStore must already be set. configureDatabase calls it for a primary.
   */
  private void setMasterNodeProperty() throws Exception
  {
    setProperty(decodeString(29609, 18453), localHostName);
  }

  /**
   * Adds this machine to the standby list kept in the HA config properties, relying on
   * addHostToProperty's presence check.
   */
  private void registerLocalNode() throws Exception
  {
    addHostToProperty(localHostName, decodeString(29688, 15232));
  }

  /**
   * Plain TCP probe: a connection within 5000 ms means open. Any exception, including a timeout or
   * an unresolvable host, gives false, and the socket is closed in finally whatever the outcome.
   */
  private boolean isPortOpen(String host, int port)
  {
    Socket socket = new Socket();

    boolean isPortOpened = false;
    try {
      socket.setReuseAddress(true);
      socket.connect(new InetSocketAddress(host, port), 5000);
      isPortOpened = socket.isConnected();
    } catch (Exception e) {
      isPortOpened = false;
    }
    finally
    {
      try
      {
        socket.close(); } catch (Exception ee) {
      }
    }
    return isPortOpened;
  }

  /**
   * Works in two stages: the TCP port must answer, then a real JDBC login must succeed against the
   * database name and port from AdminProperties, using credentials from the config store. The
   * dbPort argument is used only for the TCP probe; the URL takes its port from AdminProperties.
   */
  private boolean isMasterDbReachable(String masterNode, int dbPort)
  {
    boolean isPortOpened = false;
    if (isPortOpen(masterNode, dbPort)) {
      String portalDbPort = AdminProperties.get(decodeString(29569, 22514));
      String portalDbName = AdminProperties.get(decodeString(29603, -30831));
      String url = decodeString(29690, 6351) + masterNode + ":" + portalDbPort + "/" + portalDbName;

      Connection connection = null;
      ConfigStoreConnection configStoreConnection = null;
      try {
        try {
          // A failed lookup leaves configStoreConnection null, and the getString calls below then
          // throw. The outer catch logs that, and the method returns false.
          configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
        }
        catch (Exception e)
        {
        }
        connection = DriverManager.getConnection(url, configStoreConnection.getString(decodeString(29636, 19539)),
            configStoreConnection.getString(decodeString(29617, 8097)));

        // Only a returned connection counts. The finally block closes it straight away, since the
        // login itself is the test.
        if (connection != null)
          isPortOpened = true;
      }
      catch (Exception e) {
        logger.debug(AdminLogCode.JOIN_SITE_FAILED_TO_CONNECT_TO_MASTER + e.getLocalizedMessage());
      }
      finally
      {
        try
        {
          connection.close(); } catch (Exception ee) {
        }
      }
    }
    return isPortOpened;
  }

  /**
   * Polls isMasterDbReachable about every 500 ms until it succeeds or 30 seconds have passed. The
   * deadline is checked only after a failed probe, and each probe can take up to the 5-second
   * connect timeout, so the total wait can run a few seconds past 30.
   */
  public void checkMasterHealth(EnhancedProperties nodesProps)
    throws Exception
  {
    if (nodesProps != null) {
      String masterNode = getMasterNode(nodesProps);
      long timeToWaitInMillis = System.currentTimeMillis() + 30000L;

      while (!isMasterDbReachable(masterNode, 7654)) {
        if (System.currentTimeMillis() > timeToWaitInMillis) {
          throw new PortalException(AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN);
        }
        Thread.sleep(500L);
      }
    } else {
      throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
    }
  }

  /**
   * A blank host or list gives false. The list is first normalized to lowercase fully qualified
   * names, then each non-blank entry is compared with IPUtil.isHostIdentical, so an alias or
   * address can match the name it resolves to.
   */
  public static boolean isInside(String hostname, String hostnames) throws Exception {
    boolean result = false;
    if (StringUtils.isAnyBlank(new CharSequence[] { hostname, hostnames })) {
      return result;
    }
    hostnames = normalizeHostList(hostnames);
    String[] ls = hostnames.split(decodeString(29613, 18572));
    for (int n = 0; n < ls.length; n++) {
      String addr = ls[n];
      if ((StringUtils.isNotBlank(addr)) && (IPUtil.isHostIdentical(hostname, addr))) {
        return true;
      }
    }
    return result;
  }

  // Returns the normalized list without the entries matching the given host
  private static String mergeHostList(String hostname, String lst) throws Exception
  {
    // Normalizing first resolves each entry to its lowercase fully qualified name, so the local
    // host is removed whether the list held its short name or its full name. Kept entries are
    // joined with commas in their original order.
    lst = normalizeHostList(lst);
    String result = "";
    String[] ls = lst.split(decodeString(29613, 18572));
    for (int n = 0; n < ls.length; n++)
    {
      if (IPUtil.isHostIdentical(ls[n], hostname))
        continue;
      if (result != "")
        result = result + "," + ls[n];
      else
        result = ls[n];
    }

    return result;
  }

  /**
   * Reads the property, normalizes it and appends hostname unless it is already present; an absent
   * or blank property yields just hostname. The result is written back through setProperty, which
   * saves the whole HA property set.
   */
  private void addHostToProperty(String hostname, String propName) throws Exception
  {
    String lst = normalizeHostList(getHAConfigProperty(propName));
    if (lst.equalsIgnoreCase("")) {
      lst = hostname;
    }

    // A substring test on the normalized list. When the list was empty, hostname was assigned
    // above and this test passes, so hostname is not appended twice.
    if (!lst.contains(hostname)) {
      lst = lst + "," + hostname;
    }

    setProperty(propName, lst);
  }

  /**
   * Resolves each non-empty entry to a lowercase fully qualified name. One particular value from
   * the string table is replaced by the local machine's name instead of being looked up. Blank
   * input returns an empty string, and output entries are comma-joined.
   */
  private static String normalizeHostList(String lst)
    throws Exception
  {
    String result = "";
    if (StringUtils.isBlank(lst))
      return result;
    String[] ls = lst.split(decodeString(29613, 18572));
    for (int n = 0; n < ls.length; n++) {
      String host = ls[n];
      if (!host.equalsIgnoreCase(""))
      {
        if (StringUtil.normalize(host, StringUtil.LOWER).equalsIgnoreCase(decodeString(29604, -29265)))
        {
          host = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
        }
        else
        {
          host = StringUtil.normalize(IPUtil.getFQHostName(host), StringUtil.LOWER);
        }

        if (n == 0)
          result = host;
        else {
          result = result + "," + host;
        }
      }
    }
    return result;
  }

  /**
   * Runs the join steps as Module objects in a fixed order: validate install, validate data, HA
   * config, node monitoring config, JDBC URL (join-site mode only), database, token config, then
   * server directory. Each step is initialized with the request and logged before and after
   * install.
   */
  public void updateHAConfig(JoinSiteRequest request) throws Exception {
    Stack<Module> installedInstallers = new Stack<>();
    try {
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_INSTALL, new String[0]);
      Module installer = new ValidatePortalInstall();
      installer.initialize(request);
      // Pushed before install, so a module whose install fails is itself uninstalled during
      // rollback; every module's uninstall must cope with a partial install.
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_INSTALL, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_DATA, new String[0]);
      installer = new ValidatePortalData();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_DATA, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_CREATE_HA_CONFIG, new String[0]);
      installer = new HAConfigModule();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_HA_CONFIG_CREATED, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORE_MONITOR_CONFIG_MODULE, new String[0]);
      installer = new StoreMonitorConfigModule();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORED_MONITOR_CONFIG_MODULE, new String[0]);

      // Only JOINSITE requests switch the JDBC URL. For other site modes this module is neither
      // installed nor pushed, so rollback never resets the URL.
      if (request.getSiteMode() == SiteMode.JOINSITE) {
        logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATE_JDBC_URL, new String[0]);
        installer = new UpdateJdbcUrlModule();
        installer.initialize(request);
        installedInstallers.push(installer);
        installer.install();
        logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATED_JDBC_URL, new String[0]);
      }

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZE_DATABASE, new String[0]);
      installer = new ConfigureDatabaseModule();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZED_DATABASE, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_UPDATE_TOKEN_CONFIG, new String[0]);
      installer = new TokenConfigModule();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_UPDATED_TOKEN_CONFIG, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDIT_DIRECTORY, new String[0]);
      installer = new EditDirectoryModule();
      installer.initialize(request);
      installedInstallers.push(installer);
      installer.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDITED_DIRECTORY, new String[0]);
    }
    catch (Throwable e) {
      logger.debug(e);
      // Undo the installed steps in reverse order
      try {
        // Pops modules in reverse install order. An exception from one uninstall ends the loop, so
        // modules still on the stack below it are not uninstalled; that exception is only logged.
        while (!installedInstallers.empty())
          ((Module)installedInstallers.pop()).uninstall();
      } catch (Exception e2) {
        logger.debug(decodeString(29621, 20190));
        logger.debug(e2);
      }
      throw new PortalException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Puts the local database back into service from the directory named in the request. It promotes
   * the database when the marker check matches, stops a running server, copies the OS-specific
   * pair of templates into the directory, fills in the primary database user and starts the server
   * again. Every exception is logged at debug level and swallowed, so callers continue regardless.
   */
  private void restoreDbDirectory(JoinSiteRequest request)
  {
    try
    {
      String dbDir = request.getDbDir();

      ConfigStoreConnection configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
      String primaryDbUser = configStoreConnection.getString(decodeString(29655, -31687));
      String templateRecoveryFile = dbDir + File.separator + decodeString(29606, 4942);
      String dbDirectory = pgHomeDir + File.separator + decodeString(29590, -19078) + File.separator + decodeString(29652, -1405);

      if (getDataMarker(dbDir) == decodeString(29660, -122))
      {
        promoteStandby(dbDir);
      }

      // The server must be down while its files are replaced; the same running check guards the
      // start call below.
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, 7654, primaryDbUser)) {
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, 7654);
      }

      // Windows and other systems use different template files. In both cases the second copy goes
      // to the first target's name plus a suffix from the string table, and both copies overwrite.
      if (OSUtil.isWindows()) {
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(29624, -23188), templateRecoveryFile, true);

        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(29594, 25601), templateRecoveryFile + decodeString(29656, 17807), true);
      }
      else
      {
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(29659, 11459), templateRecoveryFile, true);

        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(29689, 8332), templateRecoveryFile + decodeString(29682, 18558), true);
      }

      TemplateEditor postgresConfigEditor = new TemplateEditor(templateRecoveryFile);

      // Only one placeholder is replaced here, with the primary database user from the config
      // store; write saves the edited file back in place.
      TemplateEditor editor = postgresConfigEditor.replace(decodeString(29610, -4756), primaryDbUser);

      editor.write();

      if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, 7654, primaryDbUser)) {
        logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE, new String[0]);
        // The start call uses the field dbDir rather than the local read from the request.
        // configurePortalHASite stores the field's value in the request, so the two agree for
        // requests prepared there.
        PostgresUtil.startServer(PathFinder.getDBHomeDir(), this.dbDir, dbDirectory, 7654);
      }
    }
    catch (Exception e)
    {
      logger.debug(e);
    }
  }

  /**
   * Copies one template file from the template directory into a fixed subpath of the web server
   * home, overwriting what is there. A missing template stops with a FileNotFoundException naming
   * its path.
   */
  private void copyWebServerTemplate()
    throws Exception
  {
    String fileName = decodeString(29626, -20438);
    String outputFilePath = PathFinder.getWebServerHomeDir() + File.separator + decodeString(29601, -7633) + File.separator
        + decodeString(29595, -31784) + File.separator + decodeString(29604, -29265) + File.separator + fileName;

    String templateFile = PathFinder.getTemplateDir() + File.separator + fileName;
    File templateFileObj = Paths.get(templateFile).toFile();
    if (!templateFileObj.exists())
      throw new FileNotFoundException(decodeString(29662, -14179) + templateFile + decodeString(29642, 9834));
    FileUtil.copyFile(templateFile, outputFilePath, true);
  }

  /**
   * Writes the node properties that list which machine is master and which are standbys. A primary
   * replaces them with a fresh set naming itself and an empty standby list; a standby appends
   * itself to the existing list.
   */
  public void storeMonitoringConfig(JoinSiteRequest request)
    throws Exception
  {
    MachineMode machineMode = request.getMachineMode();
    contentStore = getContentStore(request);
    EnhancedProperties nodeProp = contentStore.getNodesProperties();

    if (machineMode == MachineMode.PRIMARY)
    {
      EnhancedProperties props = new EnhancedProperties();
      props.setProperty(decodeString(29687, -24350), localHostName);
      props.setProperty(decodeString(29688, 15232), "");
      // A new property set is built rather than editing the stored one, so only these two keys are
      // passed to saveNodesProperties.
      contentStore.saveNodesProperties(props);
    }

    if (machineMode == MachineMode.STANDBY)
    {
      // getOtherNodes also refuses when the master already appears among the standbys. Example:
      // stored list b.example with local host c.example gives b.example,c.example; local host
      // b.example is refused as already configured.
      String standbyNodesList = getOtherNodes(nodeProp);
      if (standbyNodesList.isEmpty()) {
        standbyNodesList = localHostName;
      }
      else {
        if (isInside(localHostName, standbyNodesList))
        {
          throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
        }
        standbyNodesList = standbyNodesList + "," + localHostName;
      }
      nodeProp.setProperty(decodeString(29688, 15232), standbyNodesList);
      contentStore.saveNodesProperties(nodeProp);
    }
  }

  /**
   * Looks for a marker file inside the given directory and returns one of two string-table values,
   * depending on whether the file exists; the parameter is used as a directory path.
   */
  private String getDataMarker(String propsFile)
    throws Exception
  {
    String mode = "";

    File markerFile = new File(propsFile, decodeString(29679, -20289));

    if (markerFile.exists())
      mode = decodeString(29672, -4479);
    else {
      mode = decodeString(29648, 6971);
    }
    return mode;
  }

  /**
   * Delegates promotion of the database in dbDir to ConfigUtil.
   */
  private void promoteStandby(String dbDir)
    throws Exception
  {
    ConfigUtil.promoteStandbyToPrimary(dbDir);
  }

  /**
   * Waits up to 300000 ms (five minutes), polling every 500 ms, for the web server, since the
   * directory edit goes through the running site manager. It then requires a configured site,
   * finds the named server directory, changes its path and applies the edit on this machine only.
   * An unknown name gives UNABLE_TO_FIND_SERVER_DIRECTORY.
   */
  public void editDirectory(String directoryPath, String name)
    throws Exception
  {
    long timeToWaitInMillis = System.currentTimeMillis() + 300000L;
    while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
      if (System.currentTimeMillis() > timeToWaitInMillis) {
        throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
      }
      Thread.sleep(500L);
    }

    SiteManager manager = SiteManager.getInstance();
    manager.assertSiteConfigured();
    ServerDirectory directory = manager.getSystemManager().getServerDirectory(name);
    if (directory == null) {
      throw new PortalException(AdminLogCode.UNABLE_TO_FIND_SERVER_DIRECTORY);
    }
    directory.setDirectoryPath(directoryPath);
    manager.getSystemManager().editDirectoryLocal(directory);
  }

  /**
   * Same five-minute wait for the web server as editDirectory, then applies the given system
   * properties through the system manager.
   */
  public void updateSystemProperties(SystemProperties properties)
    throws Exception
  {
    long timeToWaitInMillis = System.currentTimeMillis() + 300000L;
    while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
      if (System.currentTimeMillis() > timeToWaitInMillis) {
        throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
      }
      Thread.sleep(500L);
    }

    SiteManager manager = SiteManager.getInstance();
    manager.assertSiteConfigured();
    manager.getSystemManager().updateSystemProperties(properties);
  }

  /**
   * Reads the site's token configuration and reapplies it locally; TokenConfigModule calls this
   * only on a standby.
   */
  public void updateTokenConfig() throws Exception
  {
    SiteManager siteManager = SiteManager.getInstance();
    TokenConfig tokenConfig = siteManager.getSiteSecurityManager().getTokenConfiguration();
    siteManager.getSiteSecurityManager().updateTokenConfigurationLocal(tokenConfig);
  }

  /**
   * For JOINSITE only, rewrites the config store connection from the JDBC properties file in dbDir
   * and the content store, and saves it to disk. It then cleans up the site manager and refreshes
   * its config store connections, so later steps use the new URL. Other site modes only set
   * contentStore.
   */
  public void updateJdbcUrl(JoinSiteRequest request)
    throws Exception
  {
    SiteMode siteMode = request.getSiteMode();
    if (this.contentStore == null) {
      this.contentStore = getContentStore(request);
    }
    if (siteMode == SiteMode.JOINSITE)
    {
      File jdbcPropFile = new File(this.dbDir + File.separator + decodeString(29631, -10074));
      HAConfigUtil.updateHAJdbcUrl(this.configStoreConnection, jdbcPropFile.getAbsolutePath(), this.contentStore);
      ConfigStoreFactory.writeConnectionToDisk(this.configStoreConnection);
      SiteManager siteManager = SiteManager.getInstance();
      siteManager.cleanup();
      siteManager.refreshConfigStoreConnections();
    }
  }

  /**
   * Loads the properties file, sets the key and saves it; any failure is wrapped in a
   * RuntimeException.
   */
  private void setPropertyInFile(String file, String key, String value)
  {
    try {
      EnhancedProperties properties = new EnhancedProperties(file);
      if (!properties.containsKey(key)) {
        new Exception(decodeString(29584, -5514) + key + decodeString(29670, 31841) + file + decodeString(29629, 3461));
      }

      properties.setProperty(key, value);
      properties.save();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets up replication for the local database, and needs an existing replication credential,
   * which HAConfigModule arranges for a primary. After waiting up to five minutes for the web
   * server, a primary runs the replication user statements against its own database, while a
   * standby is configured from the site's shared settings. The Postgres configuration is then
   * updated, and the local database port must open within five minutes.
   */
  public void configureDatabase(JoinSiteRequest request)
    throws SecurityException, Exception
  {
    Connection connection = null;
    PreparedStatement prepStatement = null;

    MachineMode machineMode = request.getMachineMode();

    ConfigStore configStore = ConfigStoreFactory.getConfigStore();

    DatabaseUserCredential dbuc = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);

    // Logged at SEVERE and thrown with the same parameterized code, naming the REPLICATION user
    // type.
    if (dbuc == null) {
      logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(new Object[] { DatabaseUserCredential.UserType.REPLICATION }), new String[0]);

      throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(new Object[] { DatabaseUserCredential.UserType.REPLICATION }));
    }

    contentStore = getContentStore(request);
    EnhancedProperties nodesProperties = contentStore.getNodesProperties();

    String username = dbuc.getUsername();

    long timeToWaitInMillis = System.currentTimeMillis() + 300000L;

    while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
      if (System.currentTimeMillis() > timeToWaitInMillis) {
        throw new PortalException(AdminLogCode.FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT);
      }
      Thread.sleep(500L);
    }

    // Parsed before the try block, so a non-numeric setting escapes as a NumberFormatException
    // instead of being wrapped in a PortalException.
    int portalDbPort = Integer.parseInt(AdminProperties.get(decodeString(29585, -27893)));

    String password = dbuc.getPassword();

    ConfigUtil.getDBBaseBackupDir();
    ConfigUtil.getWalArchiveDir();
    String standbyDbDir = dbDir + File.separator + decodeString(29658, 8878);
    String pgHomeConfigDir = pgHomeDir + File.separator + decodeString(29677, -14894) + File.separator + decodeString(29637, 15056);

    try
    {
      if (machineMode == MachineMode.PRIMARY)
      {
        // A primary must be able to write its database directory; the error message is dbDir
        // followed by text from the string table.
        if (!FileUtil.canWrite(dbDir)) {
          throw new Exception(dbDir + decodeString(29692, 16637));
        }
        // The master key is written before any SQL runs, so it stays set even when the statements
        // below fail; HAConfigModule's uninstall removes the HA config files for a primary.
        setMasterNodeProperty();
        File dataDir = new File(dbDir);
        // Recreate the replication user on the primary database
        if (dataDir.exists() || dataDir.list().length > 0) {
          connection = openMasterConnection();
          // Both statements are built from the replication username, the second also from its
          // password, and they run in sequence on a connection from openMasterConnection. Each is
          // closed after running, and the finally block closes whatever is left.
          prepStatement = connection.prepareStatement(decodeString(29646, -140) + username);
          prepStatement.executeUpdate();
          prepStatement.close();
          prepStatement = connection.prepareStatement(decodeString(29635, -23989) + username + decodeString(29685, -13417)
              + password + decodeString(29657, -20287));
          prepStatement.executeUpdate();
          prepStatement.close();
        }
      }
      else if (machineMode == MachineMode.STANDBY)
      {
        String masterNode = getMasterNode(nodesProperties);
        // A standby whose host is the recorded master is refused, since that machine already holds
        // the primary role.
        if (IPUtil.isHostIdentical(localHostName, masterNode)) {
          throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
        }
        // Fetches a fresh config store connection and hands it, with the content store, database
        // directory, Postgres home and port, to HAConfigUtil for the standby setup.
        HAConfigUtil.configureStandbyDatabase(ConfigStoreFactory.getConfigStoreConnection(), this.contentStore, this.dbDir, this.pgHomeDir, portalDbPort, false);
      }

      // Both modes update the Postgres configuration, pause 10 seconds, then poll the local port
      // every 5 seconds. The deadline is checked after each sleep, so the wait ends at the first
      // check past five minutes.
      ConfigUtil.updatePGSQLConf(this.dbDir, this.pgHomeDir);
      Thread.sleep(10000L);

      long timeToWaitInMillis1 = System.currentTimeMillis() + 300000L;
      while (!isPortOpen(localHostName, 7654)) {
        Thread.sleep(5000L);
        if (System.currentTimeMillis() > timeToWaitInMillis1)
          throw new PortalException(AdminLogCode.FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT);
      }
    }
    catch (Exception ex)
    {
      // Every failure, PortalException included, is rewrapped; finally still closes the connection
      // and the statement.
      throw new PortalException(ex);
    } finally {
      closeConnection(connection);
      closeStatement(prepStatement, null);
    }
  }

  /**
   * Stops the database if it is running, waiting up to five minutes at one-second intervals, then
   * deletes dbDir. The returned name is dbDir with the current millisecond count appended; nothing
   * is created at that path here. A missing or empty directory returns early.
   */
  private String clearDatabaseDir(int numRetries) throws Exception
  {
    int portalDbPort = Integer.parseInt(AdminProperties.get(decodeString(29585, -27893)));

    String backupDbDir = this.dbDir + System.currentTimeMillis();
    try
    {
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort)) {
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort);
        long timeToWaitInMillis = System.currentTimeMillis() + 300000L;
        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort)) {
          if (System.currentTimeMillis() > timeToWaitInMillis) {
            new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
          }
          Thread.sleep(1000L);
        }
      }

      File dataDir = new File(this.dbDir);
      if (!dataDir.exists()) {
        return backupDbDir;
      }
      if (dataDir.list().length <= 0) {
        return backupDbDir;
      }

      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort))
      {
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort);
        long timeToWaitInMillis = System.currentTimeMillis() + 300000L;
        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDir, portalDbPort)) {
          if (System.currentTimeMillis() > timeToWaitInMillis) {
            new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
          }
          Thread.sleep(1000L);
        }
      }

      // A failed delete raises an exception that falls into the retry logic below.
      if (!FileUtil.deleteDir(this.dbDir))
        throw new Exception(decodeString(29643, -27327) + this.dbDir + decodeString(29627, 9250));
    } catch (Exception e) {
      // Retries after five seconds with one fewer attempt. Example: with numRetries 3, the first
      // attempt fails and retries with 2, that fails and retries with 1, that fails and stops with
      // retriesLeft 0, so three attempts in total. The name returned is this call's, not the
      // retry's.
      int retriesLeft = numRetries - 1;
      if (retriesLeft > 0) {
        Thread.sleep(5000L);
        clearDatabaseDir(retriesLeft);
      }
    }

    return backupDbDir;
  }

  /**
   * Loads the configured driver class, then connects with the site's JDBC settings. Any failure
   * becomes a RuntimeException, which configureDatabase's catch wraps in a PortalException.
   */
  private Connection openMasterConnection()
  {
    try
    {
      Class.forName(this.dbDriverClass);
      return DriverManager.getConnection(this.dbUrl, this.dbUser, this.dbPassword);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Closes quietly; a null connection is skipped.
   */
  private void closeConnection(Connection connection) {
    if (connection != null)
      try {
        connection.close();
      }
      catch (SQLException localSQLException)
      {
      }
  }

  /**
   * Closes the result set before the statement; either may be null, and close errors are ignored.
   */
  private void closeStatement(PreparedStatement statement, ResultSet resultSet) {
    if (resultSet != null)
      try {
        resultSet.close();
      } catch (SQLException localSQLException) {
      }
    if (statement != null)
      try {
        statement.close();
      }
      catch (SQLException localSQLException)
      {
      }
  }

  /**
   * Reads one HA config property by name. A null contentStore or a missing HA config throws; an
   * absent key returns null, and a present one returns its toString.
   */
  public String getHAConfigProperty(String propName)
    throws Exception
  {
    String value;
    if (this.contentStore == null) {
      throw new PortalException(decodeString(29614, 11546));
    }
    EnhancedProperties props = this.contentStore.getPortalHAConfigProperties();
    if (props == null) {
      throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
    }
    value = null;
    if (props.containsKey(propName)) {
      value = props.getProperty(propName).toString();
    }
    return value;
  }

  /**
   * Loads the whole HA config property set, changes one key and saves every key back; a null
   * contentStore or a missing HA config throws first.
   */
  public void setProperty(String propName, String value) throws RuntimeException
  {
    if (this.contentStore == null) {
      throw new PortalException(decodeString(29671, 16973));
    }
    EnhancedProperties props = this.contentStore.getPortalHAConfigProperties();
    if (props == null) {
      throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
    }
    props.setProperty(propName, value);
    this.contentStore.savePortalHAConfigProperties(props);
  }

  /**
   * Restores the JDBC URL to a fixed value from the string table. It stores the value in the
   * config store connection, writes the connection to its default location and to a file in the
   * request's dbDir, then sets it on matching elements of an XML file under the runtime directory.
   * All exceptions are swallowed, so rollback through UpdateJdbcUrlModule never fails here.
   */
  public void resetJdbcUrl(JoinSiteRequest request)
  {
    try
    {
      String dbDir = request.getDbDir();
      ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
      String jdbcUrl = decodeString(29607, -7737);
      String jdbcUrlFile = decodeString(29669, -18444);
      connection.put(decodeString(29620, 14806), jdbcUrl);

      ConfigStoreFactory.writeConnectionToDisk(connection);
      File jdbcUrlProp = new File(dbDir + File.separator + decodeString(29653, -5333));
      ConfigStoreFactory.writeConnectionToDisk(connection, jdbcUrlProp.getAbsolutePath());

      String webappPropertiesFile = PathFinder.getRuntimeDir() + File.separator + decodeString(29570, -16865) + File.separator
          + decodeString(29625, 21169) + File.separator + decodeString(29664, -27048) + File.separator
          + decodeString(29615, 22125) + File.separator + jdbcUrlFile;

      Document document = XMLUtil.openXMLDocument(webappPropertiesFile);
      if (document == null) {
        throw new FileNotFoundException(decodeString(29674, -24311) + webappPropertiesFile + decodeString(29647, 28096));
      }

      // Only elements with a non-empty value in the first attribute get the URL written into the
      // second. If none match, the file is not written, and the exception thrown is swallowed by
      // the catch below.
      boolean updated = false;
      Object node = XMLUtil.runXPathQuery(decodeString(29605, -10895), document, XPathConstants.NODESET);
      if ((node != null) && ((node instanceof NodeList))) {
        NodeList nodes = (NodeList)node;
        for (int i = 0; i < nodes.getLength(); i++) {
          Element element = (Element)nodes.item(i);

          String enctype = element.getAttribute(decodeString(29593, -8257));
          if ((enctype == null) || (enctype.equalsIgnoreCase(""))) {
            continue;
          }

          element.setAttribute(decodeString(29622, 1887), jdbcUrl);
          updated = true;
        }
      }

      if (updated)
        XMLUtil.writeXMLDocument(document, webappPropertiesFile);
      else
        throw new FileNotFoundException(decodeString(29693, 31762) + webappPropertiesFile + decodeString(29642, 9834));
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Regenerates a configuration file in dbDir from templates, filling in the database user, the
   * replication user and the normalized client addresses of the local machine and of the request's
   * machine. The database is stopped during the change and started afterwards. Any failure runs
   * restoreDbDirectory and is rethrown as a PortalException.
   */
  public void unlockPostgressDB(JoinSiteRequest request) {
    try {
      String machineName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);

      String backupDbDir = dbDir;
      ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
      ConfigStore configStore = ConfigStoreFactory.getConfigStore();

      DatabaseUserCredential dbuc = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);

      if (dbuc == null) {
        logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(new Object[] { DatabaseUserCredential.UserType.REPLICATION }), new String[0]);

        throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(new Object[] { DatabaseUserCredential.UserType.REPLICATION }));
      }
      String replicationUser = dbuc.getUsername();
      // The database is stopped only when DBUtil reports it ready, and started at the end only
      // when it is not ready, so an already stopped database still gets started.
      if (DBUtil.isDatabaseReady(connection)) {
        DBUtil.stopDatabase(connection, PathFinder.getDBHomeDir(), backupDbDir);
      }
      String portalPostgresConfig = pgHomeDir + File.separator + decodeString(29677, -14894) + File.separator + decodeString(29637, 15056);

      String portalDbFile = backupDbDir + File.separator + decodeString(29658, 8878);
      if (OSUtil.isWindows()) {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(29695, 31300) + File.separator + decodeString(29608, -14530), portalDbFile, true);

        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(29686, 17529) + File.separator + decodeString(29684, 5653), portalDbFile + decodeString(29682, 18558), true);
      }
      else
      {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(29686, 17529) + File.separator + decodeString(29650, 1357), portalDbFile, true);

        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(29686, 17529) + File.separator + decodeString(29591, 30018), portalDbFile + decodeString(29682, 18558), true);
      }

      if (this.contentStore == null) {
        this.contentStore = getContentStore(request);
      }

      // replUser holds the request's machine name. The local and remote IP lookups may return
      // empty, in which case their placeholders are left unchanged below.
      String replUser = request.getMachineName();
      String localIP = IPUtil.getIPFromHost(machineName);
      String remoteIP = IPUtil.getIPFromHost(replUser);

      TemplateEditor postgresConfigEditor = new TemplateEditor(portalDbFile);
      postgresConfigEditor = postgresConfigEditor.replace(decodeString(29676, 3567), this.dbUser)
          .replace(decodeString(29673, 21714), replicationUser)
          .replace(decodeString(29678, -26003), ConfigUtil.normalizePGClientIP(machineName))
          .replace(decodeString(29644, 9920), ConfigUtil.normalizePGClientIP(replUser));

      if (!StringUtils.isEmpty(localIP)) {
        postgresConfigEditor = postgresConfigEditor.replace(decodeString(29667, 31016), ConfigUtil.normalizePGClientIP(localIP));
      }

      if (!StringUtils.isEmpty(remoteIP)) {
        postgresConfigEditor = postgresConfigEditor.replace(decodeString(29575, 17486), ConfigUtil.normalizePGClientIP(remoteIP));
      }
      postgresConfigEditor.write();
      if (!DBUtil.isDatabaseReady(connection))
        DBUtil.startDatabase(connection, PathFinder.getDBHomeDir(), backupDbDir, portalPostgresConfig);
    } catch (Exception e) {
      restoreDbDirectory(request);
      throw new PortalException(e);
    }
  }

  /**
   * Undoes the primary HA setup: restores the database directory, has the site manager reset the
   * JDBC URL for the request's dbDir and copies the web server template back. Failures from the
   * last two are wrapped in a PortalException, and the temporary portal backup directory is
   * deleted in every case.
   */
  public void rollBackPrimaryHA(JoinSiteRequest request)
  {
    try
    {
      restoreDbDirectory(request);
      SiteManager.getInstance().resetJdbcUrl(ConfigStoreFactory.getConfigStoreConnection(), request.getDbDir());
      copyWebServerTemplate();
    } catch (Exception e) {
      throw new PortalException(e);
    }
    finally {
      ConfigUtil.deleteTempPortalBackupDirectory();
    }
  }

  /**
   * Prefers the store the request already holds; otherwise builds one from the request's JSON
   * through ConfigUtil, and a null JSON throws. The field is overwritten with the request's store
   * on every call, so a store built earlier from JSON is rebuilt on the next call.
   */
  public ContentStore getContentStore(JoinSiteRequest request) throws Exception {
    if ((this.contentStore = request.getContentStore()) != null) {
      return this.contentStore;
    }

    String contentStoreJson = request.getContentStoreJson();
    if (contentStoreJson == null)
      throw new Exception(decodeString(29596, -28272));
    this.contentStore = ConfigUtil.validateAndCreateStore(decodeString(29600, -5487), contentStoreJson);

    return this.contentStore;
  }

  // Splits length-prefixed chunks out of a packed string and stores them in the table
  private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
    // Reads chunks in sequence: the first is firstLength chars long, and each later chunk's length
    // is the char just after the previous chunk. Example: firstLength 4 reads positions 0 to 3;
    // the char at 4 gives the next length, and that chunk starts at 5.
    int length = packed.length();
    int chunkLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        // The mask cycles through seven fixed values by index and is combined with key; XOR-ing
        // twice with the same value restores a char.
        switch (index % 7) {
          case 0: mask = 53; break;
          case 1: mask = 118; break;
          case 2: mask = 69; break;
          case 3: mask = 75; break;
          case 4: mask = 114; break;
          case 5: mask = 37; break;
          default: mask = 43; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      // The method returns the number of table slots filled so far, letting a second call continue
      // after the first.
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = packed.charAt(position);
    }
  }

  /**
   * Maps id to a slot with XOR 0x73f2 and decodes that slot on first use. Two running keys
   * alternate over even and odd positions; each starts as a byte of key minus a seed chosen by the
   * first char's low byte, wrapped into 0..255. Example: key 0x1234 with seed 60 gives even 0x34 -
   * 60 = -8, wrapped to 248, and odd 0x12 - 60 = -42, wrapped to 214.
   */
  private static String decodeString(int id, int key) {
    int index = (id ^ 0x73f2) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int seed = stringSeed(chars[0] & 0xff);
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          // After each char the key rotates right by three bits within a byte and is XOR-ed with
          // the decoded char. Example: 248 rotates to 31 before the XOR, since its low three bits
          // are zero.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interned and cached, so later calls for the same slot return the stored string without
      // decoding again.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Fixed lookup from a byte value 0..255 to a seed. Unlisted values give 10, which with the
   * caller's 0xff mask means only 255.
   */
  private static int stringSeed(int value) {
    switch (value) {
      case 0: return 9;
      case 1: return 251;
      case 2: return 244;
      case 3: return 156;
      case 4: return 117;
      case 5: return 141;
      case 6: return 96;
      case 7: return 120;
      case 8: return 228;
      case 9: return 172;
      case 10: return 137;
      case 11: return 219;
      case 12: return 160;
      case 13: return 22;
      case 14: return 242;
      case 15: return 211;
      case 16: return 103;
      case 17: return 89;
      case 18: return 83;
      case 19: return 3;
      case 20: return 86;
      case 21: return 127;
      case 22: return 159;
      case 23: return 215;
      case 24: return 245;
      case 25: return 243;
      case 26: return 191;
      case 27: return 81;
      case 28: return 200;
      case 29: return 223;
      case 30: return 203;
      case 31: return 21;
      case 32: return 92;
      case 33: return 118;
      case 34: return 24;
      case 35: return 67;
      case 36: return 201;
      case 37: return 110;
      case 38: return 18;
      case 39: return 163;
      case 40: return 27;
      case 41: return 30;
      case 42: return 2;
      case 43: return 126;
      case 44: return 235;
      case 45: return 111;
      case 46: return 42;
      case 47: return 162;
      case 48: return 5;
      case 49: return 112;
      case 50: return 147;
      case 51: return 248;
      case 52: return 72;
      case 53: return 169;
      case 54: return 132;
      case 55: return 0;
      case 56: return 91;
      case 57: return 35;
      case 58: return 181;
      case 59: return 197;
      case 60: return 133;
      case 61: return 50;
      case 62: return 199;
      case 63: return 29;
      case 64: return 85;
      case 65: return 19;
      case 66: return 142;
      case 67: return 167;
      case 68: return 153;
      case 69: return 220;
      case 70: return 234;
      case 71: return 4;
      case 72: return 70;
      case 73: return 47;
      case 74: return 32;
      case 75: return 97;
      case 76: return 121;
      case 77: return 192;
      case 78: return 6;
      case 79: return 140;
      case 80: return 61;
      case 81: return 59;
      case 82: return 174;
      case 83: return 247;
      case 84: return 90;
      case 85: return 98;
      case 86: return 214;
      case 87: return 229;
      case 88: return 48;
      case 89: return 177;
      case 90: return 125;
      case 91: return 249;
      case 92: return 8;
      case 93: return 28;
      case 94: return 119;
      case 95: return 143;
      case 96: return 168;
      case 97: return 210;
      case 98: return 180;
      case 99: return 101;
      case 100: return 113;
      case 101: return 75;
      case 102: return 175;
      case 103: return 173;
      case 104: return 20;
      case 105: return 204;
      case 106: return 166;
      case 107: return 93;
      case 108: return 182;
      case 109: return 36;
      case 110: return 250;
      case 111: return 100;
      case 112: return 79;
      case 113: return 26;
      case 114: return 221;
      case 115: return 171;
      case 116: return 78;
      case 117: return 134;
      case 118: return 40;
      case 119: return 77;
      case 120: return 1;
      case 121: return 233;
      case 122: return 255;
      case 123: return 149;
      case 124: return 138;
      case 125: return 52;
      case 126: return 226;
      case 127: return 196;
      case 128: return 37;
      case 129: return 64;
      case 130: return 33;
      case 131: return 122;
      case 132: return 205;
      case 133: return 216;
      case 134: return 193;
      case 135: return 7;
      case 136: return 194;
      case 137: return 94;
      case 138: return 84;
      case 139: return 60;
      case 140: return 74;
      case 141: return 164;
      case 142: return 155;
      case 143: return 157;
      case 144: return 252;
      case 145: return 51;
      case 146: return 14;
      case 147: return 65;
      case 148: return 188;
      case 149: return 49;
      case 150: return 25;
      case 151: return 13;
      case 152: return 161;
      case 153: return 56;
      case 154: return 146;
      case 155: return 184;
      case 156: return 231;
      case 157: return 106;
      case 158: return 53;
      case 159: return 236;
      case 160: return 39;
      case 161: return 198;
      case 162: return 58;
      case 163: return 76;
      case 164: return 31;
      case 165: return 69;
      case 166: return 23;
      case 167: return 115;
      case 168: return 202;
      case 169: return 116;
      case 170: return 187;
      case 171: return 43;
      case 172: return 88;
      case 173: return 128;
      case 174: return 123;
      case 175: return 253;
      case 176: return 209;
      case 177: return 57;
      case 178: return 165;
      case 179: return 44;
      case 180: return 170;
      case 181: return 87;
      case 182: return 212;
      case 183: return 213;
      case 184: return 34;
      case 185: return 254;
      case 186: return 82;
      case 187: return 66;
      case 188: return 237;
      case 189: return 135;
      case 190: return 224;
      case 191: return 225;
      case 192: return 136;
      case 193: return 38;
      case 194: return 12;
      case 195: return 190;
      case 196: return 17;
      case 197: return 11;
      case 198: return 179;
      case 199: return 99;
      case 200: return 227;
      case 201: return 195;
      case 202: return 45;
      case 203: return 152;
      case 204: return 55;
      case 205: return 104;
      case 206: return 102;
      case 207: return 41;
      case 208: return 105;
      case 209: return 158;
      case 210: return 241;
      case 211: return 129;
      case 212: return 148;
      case 213: return 16;
      case 214: return 63;
      case 215: return 95;
      case 216: return 151;
      case 217: return 239;
      case 218: return 183;
      case 219: return 130;
      case 220: return 71;
      case 221: return 107;
      case 222: return 108;
      case 223: return 114;
      case 224: return 139;
      case 225: return 46;
      case 226: return 218;
      case 227: return 73;
      case 228: return 131;
      case 229: return 207;
      case 230: return 80;
      case 231: return 144;
      case 232: return 232;
      case 233: return 176;
      case 234: return 109;
      case 235: return 238;
      case 236: return 206;
      case 237: return 54;
      case 238: return 178;
      case 239: return 240;
      case 240: return 150;
      case 241: return 145;
      case 242: return 68;
      case 243: return 246;
      case 244: return 230;
      case 245: return 62;
      case 246: return 154;
      case 247: return 222;
      case 248: return 124;
      case 249: return 208;
      case 250: return 217;
      case 251: return 186;
      case 252: return 15;
      case 253: return 185;
      case 254: return 189;
      default: return 10;
    }
  }

  /**
   * Server-directory step: install calls editDirectory with the request's content store JSON as
   * the new path of the directory whose name is built in the static block. Uninstall does nothing,
   * so a rollback leaves an applied directory edit in place.
   */
  public class EditDirectoryModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;
    /**
     * Built once when the class loads, by XOR-ing each char with 53 and a mask cycling through
     * seven values.
     */
    private static final String directoryName;

    static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: mask = 32; break;
          case 1: mask = 124; break;
          case 2: mask = 80; break;
          case 3: mask = 89; break;
          case 4: mask = 50; break;
          case 5: mask = 68; break;
          default: mask = 11; break;
        }
        chars[index] = (char) (chars[index] ^ (53 ^ mask));
      }
      directoryName = new String(chars).intern();
    }

    public EditDirectoryModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        String contentFolder = this.request.getContentStoreJson();

        // editDirectory waits for the web server, so this step can block for up to five minutes
        // before failing.
        PortalHAHelper.this.editDirectory(contentFolder, directoryName);
      }
      catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  /**
   * Database step wrapping configureDatabase; a failure is logged with a message from this class's
   * own table and rethrown with its cause. Uninstall acts only on a standby, stopping the local
   * database and deleting dbDir; for a primary nothing is undone.
   */
  public class ConfigureDatabaseModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;
    private static final String[] encodedMessages;
    private static final String[] decodedMessages;

    static {
      // Same chunk scheme as unpackStrings, with a first chunk of 28 chars and key 4, filling a
      // table of three entries.
      String[] messages = new String[3];
      int count = 0;
      String packed = "";
      int length = packed.length();
      int chunkLength = 28;
      int position = -1;
      while (true) {
        position++;
        char[] chars = packed.substring(position, position + chunkLength).toCharArray();
        for (int index = 0; index < chars.length; index++) {
          int mask;
          switch (index % 7) {
            case 0: mask = 97; break;
            case 1: mask = 67; break;
            case 2: mask = 41; break;
            case 3: mask = 115; break;
            case 4: mask = 110; break;
            case 5: mask = 24; break;
            default: mask = 43; break;
          }
          chars[index] = (char) (chars[index] ^ (4 ^ mask));
        }
        messages[count++] = new String(chars).intern();
        position += chunkLength;
        if (position >= length) {
          break;
        }
        chunkLength = packed.charAt(position);
      }
      encodedMessages = messages;
      decodedMessages = new String[3];
    }

    public ConfigureDatabaseModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        PortalHAHelper.this.configureDatabase(this.request);
      } catch (Exception e) {
        PortalHAHelper.logger.debug(e);
        PortalHAHelper.logger.debug(decodeMessage(27400, 25335));
        throw new PortalException(e.getLocalizedMessage(), e);
      }
    }

    @Override
    public void uninstall()
    {
      // Rollback removes the database directory only on a standby; a primary's database is left as
      // it was.
      if (this.request.getMachineMode() != MachineMode.STANDBY) {
        return;
      }
      try
      {
        if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), PortalHAHelper.this.dbDir, 7654)) {
          PortalHAHelper.logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
          PostgresUtil.stopServer(PathFinder.getDBHomeDir(), PortalHAHelper.this.dbDir, 7654);
        }
        // A failed delete becomes an exception that the catch below logs at debug level; rollback
        // continues either way.
        if (!FileUtil.deleteDir(PortalHAHelper.this.dbDir))
          throw new Exception(decodeMessage(27402, -30243) + PortalHAHelper.this.dbDir + decodeMessage(27401, -14488));
      }
      catch (Exception e)
      {
        PortalHAHelper.logger.debug(e);
      }
    }

    /**
     * Same lazy decoding as decodeString, with its own slot mapping by XOR 0x6b08 and seeds from
     * messageSeed.
     */
    private static String decodeMessage(int id, int key) {
      int index = (id ^ 0x6b08) & 0xffff;
      if (decodedMessages[index] == null) {
        char[] chars = encodedMessages[index].toCharArray();
        int seed = messageSeed(chars[0] & 0xff);
        int evenKey = (key & 0xff) - seed;
        if (evenKey < 0) {
          evenKey += 256;
        }
        int oddKey = ((key & 0xffff) >>> 8) - seed;
        if (oddKey < 0) {
          oddKey += 256;
        }
        for (int position = 0; position < chars.length; position++) {
          if (position % 2 == 0) {
            chars[position] = (char) (chars[position] ^ evenKey);
            evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
          } else {
            chars[position] = (char) (chars[position] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
          }
        }
        decodedMessages[index] = new String(chars).intern();
      }
      return decodedMessages[index];
    }

    /**
     * Seed lookup for decodeMessage; 255 falls to the default of 245.
     */
    private static int messageSeed(int value) {
      switch (value) {
        case 0: return 117;
        case 1: return 59;
        case 2: return 235;
        case 3: return 47;
        case 4: return 102;
        case 5: return 100;
        case 6: return 32;
        case 7: return 244;
        case 8: return 230;
        case 9: return 154;
        case 10: return 150;
        case 11: return 165;
        case 12: return 186;
        case 13: return 72;
        case 14: return 112;
        case 15: return 109;
        case 16: return 153;
        case 17: return 233;
        case 18: return 203;
        case 19: return 33;
        case 20: return 65;
        case 21: return 76;
        case 22: return 138;
        case 23: return 178;
        case 24: return 51;
        case 25: return 52;
        case 26: return 144;
        case 27: return 99;
        case 28: return 61;
        case 29: return 64;
        case 30: return 81;
        case 31: return 202;
        case 32: return 247;
        case 33: return 38;
        case 34: return 124;
        case 35: return 2;
        case 36: return 149;
        case 37: return 105;
        case 38: return 37;
        case 39: return 120;
        case 40: return 210;
        case 41: return 91;
        case 42: return 84;
        case 43: return 127;
        case 44: return 222;
        case 45: return 111;
        case 46: return 46;
        case 47: return 35;
        case 48: return 88;
        case 49: return 21;
        case 50: return 92;
        case 51: return 36;
        case 52: return 241;
        case 53: return 205;
        case 54: return 193;
        case 55: return 78;
        case 56: return 164;
        case 57: return 30;
        case 58: return 119;
        case 59: return 152;
        case 60: return 188;
        case 61: return 140;
        case 62: return 209;
        case 63: return 85;
        case 64: return 6;
        case 65: return 66;
        case 66: return 231;
        case 67: return 145;
        case 68: return 26;
        case 69: return 183;
        case 70: return 136;
        case 71: return 107;
        case 72: return 216;
        case 73: return 62;
        case 74: return 27;
        case 75: return 252;
        case 76: return 201;
        case 77: return 101;
        case 78: return 206;
        case 79: return 106;
        case 80: return 190;
        case 81: return 196;
        case 82: return 181;
        case 83: return 240;
        case 84: return 175;
        case 85: return 224;
        case 86: return 199;
        case 87: return 248;
        case 88: return 97;
        case 89: return 142;
        case 90: return 217;
        case 91: return 75;
        case 92: return 180;
        case 93: return 31;
        case 94: return 134;
        case 95: return 9;
        case 96: return 60;
        case 97: return 24;
        case 98: return 14;
        case 99: return 132;
        case 100: return 125;
        case 101: return 218;
        case 102: return 232;
        case 103: return 242;
        case 104: return 42;
        case 105: return 34;
        case 106: return 23;
        case 107: return 17;
        case 108: return 0;
        case 109: return 143;
        case 110: return 215;
        case 111: return 122;
        case 112: return 223;
        case 113: return 10;
        case 114: return 135;
        case 115: return 171;
        case 116: return 211;
        case 117: return 19;
        case 118: return 15;
        case 119: return 227;
        case 120: return 148;
        case 121: return 161;
        case 122: return 159;
        case 123: return 110;
        case 124: return 49;
        case 125: return 184;
        case 126: return 189;
        case 127: return 214;
        case 128: return 243;
        case 129: return 225;
        case 130: return 255;
        case 131: return 158;
        case 132: return 163;
        case 133: return 151;
        case 134: return 103;
        case 135: return 77;
        case 136: return 213;
        case 137: return 162;
        case 138: return 141;
        case 139: return 219;
        case 140: return 176;
        case 141: return 58;
        case 142: return 254;
        case 143: return 50;
        case 144: return 22;
        case 145: return 8;
        case 146: return 128;
        case 147: return 48;
        case 148: return 179;
        case 149: return 130;
        case 150: return 194;
        case 151: return 82;
        case 152: return 228;
        case 153: return 173;
        case 154: return 177;
        case 155: return 139;
        case 156: return 71;
        case 157: return 56;
        case 158: return 68;
        case 159: return 229;
        case 160: return 63;
        case 161: return 53;
        case 162: return 239;
        case 163: return 45;
        case 164: return 160;
        case 165: return 25;
        case 166: return 123;
        case 167: return 18;
        case 168: return 174;
        case 169: return 40;
        case 170: return 126;
        case 171: return 208;
        case 172: return 94;
        case 173: return 226;
        case 174: return 131;
        case 175: return 204;
        case 176: return 116;
        case 177: return 12;
        case 178: return 238;
        case 179: return 28;
        case 180: return 207;
        case 181: return 114;
        case 182: return 197;
        case 183: return 98;
        case 184: return 170;
        case 185: return 69;
        case 186: return 187;
        case 187: return 198;
        case 188: return 185;
        case 189: return 220;
        case 190: return 236;
        case 191: return 86;
        case 192: return 73;
        case 193: return 74;
        case 194: return 172;
        case 195: return 57;
        case 196: return 93;
        case 197: return 5;
        case 198: return 182;
        case 199: return 16;
        case 200: return 157;
        case 201: return 253;
        case 202: return 249;
        case 203: return 87;
        case 204: return 212;
        case 205: return 166;
        case 206: return 146;
        case 207: return 20;
        case 208: return 44;
        case 209: return 156;
        case 210: return 250;
        case 211: return 7;
        case 212: return 90;
        case 213: return 246;
        case 214: return 13;
        case 215: return 29;
        case 216: return 4;
        case 217: return 113;
        case 218: return 200;
        case 219: return 83;
        case 220: return 118;
        case 221: return 237;
        case 222: return 96;
        case 223: return 11;
        case 224: return 192;
        case 225: return 147;
        case 226: return 80;
        case 227: return 108;
        case 228: return 133;
        case 229: return 137;
        case 230: return 169;
        case 231: return 195;
        case 232: return 89;
        case 233: return 234;
        case 234: return 1;
        case 235: return 43;
        case 236: return 95;
        case 237: return 79;
        case 238: return 67;
        case 239: return 54;
        case 240: return 115;
        case 241: return 41;
        case 242: return 129;
        case 243: return 70;
        case 244: return 155;
        case 245: return 221;
        case 246: return 251;
        case 247: return 55;
        case 248: return 191;
        case 249: return 3;
        case 250: return 104;
        case 251: return 39;
        case 252: return 121;
        case 253: return 167;
        case 254: return 168;
        default: return 245;
      }
    }
  }

  /**
   * HA configuration step wrapping loadHAConfigProperties. On uninstall, a primary deletes the
   * content store's HA config files, logging any error, and both modes delete the named file from
   * the config directory when it exists; the result of delete is not checked.
   */
  public class HAConfigModule
    implements PortalHAHelper.Module
  {
    /**
     * Decoded once at class load, with the seven-value mask and key 4.
     */
    private static final String configFileName;
    private JoinSiteRequest request = null;

    static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: mask = 17; break;
          case 1: mask = 127; break;
          case 2: mask = 116; break;
          case 3: mask = 95; break;
          case 4: mask = 92; break;
          case 5: mask = 91; break;
          default: mask = 118; break;
        }
        chars[index] = (char) (chars[index] ^ (4 ^ mask));
      }
      configFileName = new String(chars).intern();
    }

    public HAConfigModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        PortalHAHelper.this.loadHAConfigProperties(this.request);
      }
      catch (Exception e) {
        PortalHAHelper.logger.debug(e);
        throw new PortalException(e);
      }
    }

    @Override
    public void uninstall()
    {
      if (this.request.getMachineMode() == MachineMode.PRIMARY) {
        try {
          // getContentStore is called again, so the store comes from this module's own request.
          PortalHAHelper.this.contentStore = PortalHAHelper.this.getContentStore(this.request);
          PortalHAHelper.this.contentStore.deleteHAConfigFiles();
        }
        catch (Exception e) {
          PortalHAHelper.logger.debug(e.getLocalizedMessage());
        }
      }
      else if (this.request.getMachineMode() == MachineMode.STANDBY) {
      }
      String configFile = PathFinder.getConfigDir() +
        File.separator + configFileName;
      File file = new File(configFile);

      if (file.exists())
        file.delete();
    }
  }

  /**
   * Node-monitoring step wrapping storeMonitoringConfig. Uninstall does nothing, so the node
   * properties it wrote remain after a rollback.
   */
  public class StoreMonitorConfigModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;

    public StoreMonitorConfigModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        PortalHAHelper.this.storeMonitoringConfig(this.request);
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  /**
   * JDBC step, pushed only for JOINSITE requests. Install switches the URL, then checks the
   * database admin credentials through the site manager that updateJdbcUrl just refreshed.
   * Uninstall calls resetJdbcUrl, which swallows its own errors.
   */
  public class UpdateJdbcUrlModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;

    public UpdateJdbcUrlModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        PortalHAHelper.this.updateJdbcUrl(this.request);
        PortalHAHelper.this.checkDbAdminCredentials();
      }
      catch (Exception e) {
        PortalHAHelper.logger.debug(e);
        throw new PortalException(e.getLocalizedMessage(), e);
      }
    }

    @Override
    public void uninstall()
    {
      PortalHAHelper.this.resetJdbcUrl(this.request);
    }
  }

  /**
   * Data-directory check step; it ignores the request and changes nothing, so uninstall has
   * nothing to undo.
   */
  public class ValidatePortalData
    implements PortalHAHelper.Module
  {
    public ValidatePortalData()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request) {
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.validatePortalData();
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  /**
   * Install-directory check step, run first; like ValidatePortalData it needs no request and has
   * nothing to undo.
   */
  public class ValidatePortalInstall
    implements PortalHAHelper.Module
  {
    public ValidatePortalInstall()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request) {
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.validatePortalHome();
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  /**
   * Token step: only a standby reapplies the site's token configuration locally. A primary
   * installs nothing, and uninstall is empty for both.
   */
  public class TokenConfigModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;

    public TokenConfigModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try {
        MachineMode machineMode = this.request.getMachineMode();
        if (machineMode == MachineMode.STANDBY)
          PortalHAHelper.this.updateTokenConfig();
      }
      catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  public class WebAdaptorModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request = null;

    public WebAdaptorModule()
    {
    }

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try
      {
        if (this.request.getMachineMode() == MachineMode.STANDBY) {
        }
      }
      catch (Exception e)
      {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall()
    {
    }
  }

  /**
   * Contract for one join step: initialize receives the request before install, and install
   * signals failure by throwing. uninstall is called in reverse order during rollback, including
   * for the step whose install failed, so it must tolerate a partial install.
   */
  public static abstract interface Module
  {
    public abstract void initialize(JoinSiteRequest request);

    public abstract void install();

    public abstract void uninstall();
  }
}
