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
  public static final String STANDBY_NODES = "standby.nodes";
  public static final String TOOL_NAME = "portalha";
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

  // Decoded at class initialisation; not referenced in this class.
  private static final String KEY_ALPHA;
  private static final String KEY_BRAVO;
  private static final String KEY_CHARLIE;
  private static final String KEY_DELTA;
  private static final String KEY_ECHO;
  private static final String KEY_FOXTROT;
  private static final String KEY_GOLF;
  private static final String KEY_HOTEL;
  private static final String KEY_INDIA;
  private static final String KEY_JULIETT;
  private static final String KEY_KILO;
  private static final String KEY_LIMA;
  private static final int DB_PORT = 7654;
  private static final String KEY_NOVEMBER;
  private static final String KEY_OSCAR;
  private static final String KEY_PAPA;
  private static final String KEY_QUEBEC;
  private static final String KEY_ROMEO;
  public static final String TOKEN_CONFIG = "tokenConfig";
  private static final String KEY_SIERRA;
  private static final String KEY_TANGO;
  private static final String KEY_UNIFORM;
  private static final String KEY_VICTOR;
  private static final String KEY_WHISKEY;
  private static final String KEY_XRAY;
  private static final String KEY_YANKEE;
  private static final String KEY_ZULU;
  private static final Cryptographer cryptographer;
  private static String localHostName;
  private String connectionUrl = "";
  private String driverClassName = "";
  private String dbUser = "";
  private String dbPassword = "";
  private ConfigStoreConnection configConnection = null;
  private String portalDataDir = "";
  private String dbDataDir = "";
  private String dbBinDir = "";
  private String contentDir = "";
  private ContentStore contentStore = null;
  private static Logger logger;
  private static int[] guardFlags;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table used by decodeString, then sets up the constants.
  static {
    String[] encoded = new String[121];
    int count = 0;
    setGuardFlags(null);
    String data = "";
    int length = "".length();
    char chunkLength = '\u0007';
    int position = -1;
    int key = 61;
    boolean secondBlock = false;
    int[] masks = { 6, 56, 26, 46, 5, 33, 15 };
    while (true) {
      position++;
      char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
      int index = 0;
      while (index < chars.length) {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      }
      encoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < length) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      data = "";
      length = "".length();
      chunkLength = '\u0004';
      position = -1;
      key = 54;
    }
    encodedStrings = encoded;
    decodedStrings = new String[121];
    KEY_HOTEL = decodeString(-8755, -19352);
    KEY_INDIA = decodeString(-8825, -17746);
    KEY_LIMA = decodeString(-8798, 15352);
    KEY_UNIFORM = decodeString(-8763, 29997);
    KEY_OSCAR = decodeString(-8792, -3852);
    KEY_YANKEE = decodeString(-8804, 30282);
    KEY_VICTOR = decodeString(-8806, 28276);
    KEY_ZULU = decodeString(-8756, 6618);
    KEY_TANGO = decodeString(-8711, 18401);
    KEY_ROMEO = decodeString(-8828, 27721);
    KEY_ALPHA = decodeString(-8719, 15677);
    KEY_GOLF = decodeString(-8726, -3367);
    KEY_FOXTROT = decodeString(-8827, 31863);
    KEY_XRAY = decodeString(-8723, -9864);
    KEY_CHARLIE = decodeString(-8795, 24847);
    KEY_QUEBEC = decodeString(-8745, -8052);
    KEY_JULIETT = decodeString(-8780, -32125);
    KEY_ECHO = decodeString(-8781, 12799);
    KEY_DELTA = decodeString(-8716, 30857);
    KEY_KILO = decodeString(-8727, 27813);
    KEY_PAPA = decodeString(-8803, -13338);
    KEY_WHISKEY = decodeString(-8816, 31237);
    KEY_BRAVO = decodeString(-8715, 18220);
    KEY_NOVEMBER = decodeString(-8802, -20831);
    KEY_SIERRA = decodeString(-8712, 31883);
    cryptographer = new Cryptographer();
    localHostName = "";
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  public PortalHAHelper()
    throws Exception
  {
    initConfig();
  }

  private void initConfig()
    throws Exception
  {
    try
    {
      this.configConnection = ConfigStoreFactory.getConfigStoreConnection();
    }
    catch (Exception exception) {
    }
    try { if (this.configConnection == null)
      {
        throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED);
      }
    }
    catch (Exception e)
    {
      throw asException(e);
    }
    this.connectionUrl = this.configConnection.getString(decodeString(-8730, -2418));
    this.driverClassName = this.configConnection.getString(decodeString(-8801, 10330));
    this.dbUser = this.configConnection.getString(decodeString(-8718, 16422));
    this.dbPassword = this.configConnection.getString(decodeString(-8768, 3316));

    String file = PathFinder.getConfigDir() + File.separator + decodeString(-8731, 20525);
    try {
      this.portalDataDir = readProperty(file, decodeString(-8794, -25822), true);
      this.contentDir = readProperty(file, decodeString(-8714, -25692), false);
      if (this.contentDir == null)
        this.contentDir = (this.portalDataDir + File.separator + decodeString(-8744, -30356));
    }
    catch (Exception e)
    {
      throw asException(e);
    }
    try {
      this.dbDataDir = readProperty(file, decodeString(-8737, 19728), false);
      if (this.dbDataDir == null)
        this.dbDataDir = (this.portalDataDir + File.separator + decodeString(-8809, -28195));
    }
    catch (Exception e)
    {
      throw asException(e);
    }
    try {
      this.dbBinDir = readProperty(file, decodeString(-8766, -24884), false);
      if (this.dbBinDir == null)
        this.dbBinDir = (this.portalDataDir + File.separator + decodeString(-8810, 14084));
    }
    catch (Exception e)
    {
      throw asException(e);
    }
  }

  public void configurePortalHASite(JoinSiteRequest request) {
    int[] guardArray = getGuardFlags();
    try {
      MachineMode machineMode = request.getMachineMode();
      this.contentStore = getContentStore(request);
      String machineName = request.getMachineName();
      localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      if (machineMode == MachineMode.PRIMARY) {
        validateMachineNames(machineName, machineMode);
        EnhancedProperties props = this.contentStore.getNodesProperties();
        if (hasMasterNodeConfig(this.contentStore)) {
          String masterIP = props.getString(decodeString(-8819, 12922));
          if (!IPUtil.isHostIdentical(masterIP, localHostName)) {
            throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS_JOINS);
          }
          if (isPortalHA()) {
            throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS);
          }
        }
      }
      else if (machineMode == MachineMode.STANDBY) {
        this.contentStore.validateSharedContent();
        String standbyNodes = getHAConfigProperty(decodeString(-8790, 24643));
        String masterNode = getHAConfigProperty(decodeString(-8725, -21422));
        String nodes;
        if ((StringUtils.isEmpty(standbyNodes)) && (guardArray == null))
          nodes = masterNode;
        else
          nodes = masterNode + "," + standbyNodes;
        machineName = buildNodeList(localHostName, nodes);
      }

      request.setNodes(machineName);
      request.setDbDir(this.dbDataDir);
      updateHAConfig(request);
    } catch (Exception e) {
      logger.debug(e);
      throw new PortalException(e);
    }
  }

  public static boolean isPortalHA()
    throws Exception
  {
    boolean returnVal = false;
    ConfigStore cs = ConfigStoreFactory.getConfigStore();
    if (cs != null) {
      ArrayList machines = cs.getAllPortalMachines();
      try { if ((machines != null) && (machines.size() > 1))
          returnVal = true; } catch (Exception e) { throw asException(e); }
    }

    return returnVal;
  }

  private static boolean hasMasterNodeConfig(ContentStore store)
    throws Exception
  {
    boolean flag = false;
    EnhancedProperties haProps = store.getPortalHAConfigProperties();
    EnhancedProperties props = store.getNodesProperties();
    try { if ((haProps != null) && (props != null) && 
        (props.containsKey(decodeString(-8725, -21422))))
        flag = true;  } catch (Exception e) { throw asException(e); }

    return flag;
  }

  private String readProperty(String file, String propName, boolean flag)
  {
    FileInputStream fis = null;
    Properties props = new Properties();
    try
    {
      fis = new FileInputStream(file);
      props.load(fis);
    }
    catch (Exception e) {
      throw new PortalException(e.getLocalizedMessage());
    }
    try
    {
      if ((!props.containsKey(propName)) && (flag))
        throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
    }
    finally {
      if (fis != null) try {
          fis.close();
        } catch (Exception exception) {
        }
    }
    return props.getProperty(propName);
  }

  private String getRequiredProperty(EnhancedProperties props, String propName, boolean flag)
  {
    try
    {
      if ((!props.containsKey(propName)) && (flag))
        throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
      return props.getProperty(propName).toString();
    }
    catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public void loadHAConfigProperties(JoinSiteRequest request) throws Exception
  {
    MachineMode machinePrivilege = request.getMachineMode();
    this.contentStore = getContentStore(request);
    String jsonString = request.getContentStoreJson();

    if (machinePrivilege == MachineMode.PRIMARY) {
      try {
        if ((!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) || (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDataDir, DB_PORT)))
        {
          throw new PortalException(AdminLogCode.PORTAL_NOT_RUNNING);
        }
      }
      catch (Exception e) {
        throw asException(e);
      }

      EnhancedProperties haProps = new EnhancedProperties();
      haProps.setProperty(decodeString(-8752, -6771), ConfigUtil.encryptContentStoreJson(jsonString));
      haProps.setProperty(decodeString(-8725, -21422), localHostName);
      this.contentStore.savePortalHAConfigProperties(haProps);

      ConfigStore cs = null;
      try {
        cs = ConfigStoreFactory.getConfigStore();
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }

      haProps = this.contentStore.getPortalHAConfigProperties();
      try { if (haProps == null)
          throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND); } catch (Exception e) { throw asException(e); }

      DatabaseUserCredential dbCredential = cs.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
      if (dbCredential == null) {
        long millisNow = System.currentTimeMillis();
        String replicationUser = decodeString(-8811, 6645) + millisNow;
        String replicationPassword = KeyGen.generateRandomAESKey();

        dbCredential = new DatabaseUserCredential();
        dbCredential.setUsername(replicationUser);
        dbCredential.setPassword(replicationPassword);
        dbCredential.setUserType(DatabaseUserCredential.UserType.REPLICATION);
        cs.putDatabaseUserCredential(dbCredential);
      }

      try
      {
        this.contentStore.savePortalHAConfigProperties(haProps);
        checkDbAdminCredential();
      } catch (Exception e) {
        throw asException(e);
      }
    }
    else if (machinePrivilege == MachineMode.STANDBY) {
      EnhancedProperties props = this.contentStore.getNodesProperties();
      String masterNode = getMasterNode(props);
      String standbyNodes = getStandbyNodes(props) + "," + masterNode;
      try {
        if (isInside(localHostName, standbyNodes)) {
          throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
        }
      }
      catch (Exception e) {
        throw asException(e);
      }
    }

    String file = PathFinder.getConfigDir() + File.separator + decodeString(-8815, 10499);
    File haConfigFile = new File(file);
    PropertiesConfiguration configuration = new PropertiesConfiguration();
    configuration.setProperty(decodeString(-8785, 31948), Integer.valueOf(1));
    configuration.setProperty(decodeString(-8793, 1542), Integer.valueOf(3));
    configuration.save(haConfigFile);
  }

  private String getMasterNode(EnhancedProperties nodeProps)
    throws Exception
  {
    if (nodeProps != null) {
      String nodesVal = getRequiredProperty(nodeProps, decodeString(-8725, -21422), true);
      String[] hostVals = nodesVal.split(decodeString(-8741, 22845));
      try { if (hostVals.length > 1) {
          throw new PortalException(AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
        }
        if (hostVals[0].isEmpty()) {
          throw new PortalException(AdminLogCode.MASTER_PROP_FILE_EMPTY);
        }
      } catch (Exception e) { throw asException(e); }
      return hostVals[0].trim();
    }
    throw new PortalException(AdminLogCode.MASTER_PROP_FILE_NOT_FOUND);
  }

  private String getStandbyNodes(EnhancedProperties nodeProps)
    throws Exception
  {
    String standbyVal = null;

    if (nodeProps != null) {
      String masterNode = getMasterNode(nodeProps);
      standbyVal = getRequiredProperty(nodeProps, decodeString(-8708, 24586), true);
      try { if (isInside(masterNode, standbyVal))
          throw new PortalException(AdminLogCode.MACHINE_ALREADY_ADDED_TO_SITE);  }
      catch (Exception e) {
        throw asException(e);
      }
    }
    return standbyVal;
  }

  private void checkDbAdminCredential()
    throws Exception
  {
    try
    {
      if (!SiteManager.getInstance().getSystemManager().isDBAdminCredentialEqual())
        throw new PortalException(AdminLogCode.INVALID_CREDENTIALS_FOR_DB);
    }
    catch (Exception e) {
      throw asException(e);
    }
  }

  private void checkPortalInstall()
    throws Exception
  {
    String portalInstallDir = PathFinder.getPortalHomeDir();
    try { if (portalInstallDir.isEmpty())
        throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_EMPTY); } catch (Exception e) {
      throw asException(e);
    }
    try { if (!new File(portalInstallDir).exists())
        throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_NOT_EXISTS);  } 
        catch (Exception e) {
      throw asException(e);
    }
  }

  private void checkPortalDataDir()
    throws Exception
  {
    try
    {
      if (this.portalDataDir.isEmpty())
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_EMPTY);
    }
    catch (Exception e) {
      throw asException(e);
    }
    try { if (!new File(this.portalDataDir).exists())
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_NOT_EXISTS); } catch (Exception e) {
      throw asException(e);
    }
    try { if (!FileUtil.canWrite(this.portalDataDir))
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_HAS_NO_WRITE_ACCESS);  } 
        catch (Exception e) {
      throw asException(e);
    }
  }

  private static void validateMachineNames(String otherMachineNames, MachineMode privilege) throws Exception
  {
    if (StringUtil.normalize(otherMachineNames, StringUtil.LOWER).equalsIgnoreCase(""))
      throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_EMPTY);
    String[] hostNames = otherMachineNames.split(decodeString(-8765, -1007));
    if ((hostNames.length < 1) || (hostNames[0].equalsIgnoreCase("")))
      throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_INVALID);
    if (localHostName == null)
      localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
    if ((privilege == MachineMode.STANDBY) && (!isInside(localHostName, otherMachineNames)))
      throw new PortalException(AdminLogCode.JOIN_SITE_MACHINE_NOT_IN_LIST);
  }

  private void saveMasterNode()
    throws Exception
  {
    setProperty(decodeString(-8725, -21422), localHostName);
  }

  private void addLocalHostToStandbys()
    throws Exception
  {
    addHostToNodes(localHostName, decodeString(-8708, 24586));
  }

  private boolean isHostReachable(String hostName, int port)
  {
    Socket sock = new Socket();
    boolean isReachable = false;
    try
    {
      sock.setReuseAddress(true);
      sock.connect(new InetSocketAddress(hostName, port), 5000);
      isReachable = sock.isConnected();
    }
    catch (Exception localException)
    {
    }
    finally
    {
      try {
        sock.close();
      } catch (Exception localException1) {
      }
    }
    return isReachable;
  }

  private boolean canConnectToMaster(String hostName, int port) {
    boolean returnVal = false;
    if (isHostReachable(hostName, port))
    {
      String dbPort = AdminProperties.get(decodeString(-8814, -30324));
      String dbName = AdminProperties.get(decodeString(-8748, 8176));

      String connectionUrl = decodeString(-8749, 29229) + hostName + ":" + dbPort + "/" + dbName;
      ConfigStoreConnection connection = null;
      Connection conn = null;
      try
      {
        try
        {
          connection = ConfigStoreFactory.getConfigStoreConnection();
        }
        catch (Exception localException)
        {
        }
        conn = DriverManager.getConnection(connectionUrl, connection.getString(decodeString(-8739, -20319)), connection.getString(decodeString(-8826, -18)));

        if (conn != null)
          returnVal = true;
      }
      catch (Exception e) {
        logger.debug(AdminLogCode.JOIN_SITE_FAILED_TO_CONNECT_TO_MASTER + e.getLocalizedMessage());
      } finally {
        try {
          conn.close();
        } catch (Exception localException1) {
        }
      }
    }
    return returnVal;
  }

  public void checkMasterHealth(EnhancedProperties props) throws Exception {
    int[] guardArray = getGuardFlags();
    if (props != null) {
      String nodesVal = getMasterNode(props);
      long waitFor = 30000L;
      long masterDBCheckTime = System.currentTimeMillis() + waitFor;
      while (!canConnectToMaster(nodesVal, DB_PORT))
      {
        if (System.currentTimeMillis() > masterDBCheckTime)
          throw new PortalException(AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN);
        Thread.sleep(500L);
        if (guardArray != null)
          break;
      }
      if (guardArray == null)
        return;
    }
    throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
  }

  public static boolean isInside(String machineName, String otherMachineNames)
    throws Exception
  {
    int[] guardArray = getGuardFlags();
    boolean foundFlag = false;
    if (StringUtils.isAnyBlank(new CharSequence[] { machineName, otherMachineNames }))
      return foundFlag;
    otherMachineNames = normalizeHostNames(otherMachineNames);
    String[] hostNames = otherMachineNames.split(decodeString(-8741, 22845));
    for (int i = 0; i < hostNames.length; i++)
    {
      String currentHostName = hostNames[i];
      if ((StringUtils.isNotBlank(currentHostName)) && (IPUtil.isHostIdentical(machineName, currentHostName)))
        return true;
      if (guardArray != null)
        break;
    }
    return foundFlag;
  }

  private static String buildNodeList(String localMachineName, String otherMachineNames) throws Exception
  {
    otherMachineNames = normalizeHostNames(otherMachineNames);
    int[] guardArray = getGuardFlags();
    String nodesListVal = "";

    String[] previousNodes = otherMachineNames.split(decodeString(-8741, 22845));
    for (int i = 0; i < previousNodes.length; i++) {
      if (!IPUtil.isHostIdentical(previousNodes[i], localMachineName))
      {
        if (nodesListVal == "") {
          nodesListVal = previousNodes[i];
          if (guardArray != null)
            nodesListVal += "," + previousNodes[i];
        }
        else
          nodesListVal += "," + previousNodes[i];
      }
      if (guardArray != null)
        break;
    }
    return nodesListVal;
  }

  private void addHostToNodes(String hostName, String nodesType) throws Exception
  {
    String allNodes = normalizeHostNames(getHAConfigProperty(nodesType));
    if (allNodes.equalsIgnoreCase("")) {
      allNodes = hostName;
    }
    if (!allNodes.contains(hostName))
      allNodes = allNodes + "," + hostName;
    setProperty(nodesType, allNodes);
  }

  private static String normalizeHostNames(String hostNames)
    throws Exception
  {
    int[] guardArray = getGuardFlags();
    String nodesListVal = "";
    if (StringUtils.isBlank(hostNames))
      return nodesListVal;
    String[] previousNodes = hostNames.split(decodeString(-8741, 22845));

    for (int i = 0; i < previousNodes.length; i++) {
      String currentHost = previousNodes[i];
      if ((currentHost.equalsIgnoreCase("")) && (guardArray == null))
        continue;
      if (StringUtil.normalize(currentHost, StringUtil.LOWER).equalsIgnoreCase(decodeString(-8784, -27057))) {
        currentHost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
        if (guardArray != null)
          currentHost = StringUtil.normalize(IPUtil.getFQHostName(currentHost), StringUtil.LOWER);
      }
      else
        currentHost = StringUtil.normalize(IPUtil.getFQHostName(currentHost), StringUtil.LOWER);

      if (i == 0) {
        nodesListVal = currentHost;
        if (guardArray != null)
          nodesListVal += "," + currentHost;
      }
      else
        nodesListVal += "," + currentHost;
      if (guardArray != null)
        break;
    }

    return nodesListVal;
  }

  public void updateHAConfig(JoinSiteRequest request) throws Exception
  {
    PortalHAHelper.Module currentModule = null;
    int[] guardArray = getGuardFlags();
    Stack installedModules = new Stack();
    try
    {
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_INSTALL, new String[0]);
      currentModule = new ValidatePortalInstall();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_INSTALL, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_DATA, new String[0]);
      currentModule = new ValidatePortalData();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_DATA, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_CREATE_HA_CONFIG, new String[0]);
      currentModule = new HAConfigModule();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_HA_CONFIG_CREATED, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORE_MONITOR_CONFIG_MODULE, new String[0]);
      currentModule = new StoreMonitorConfigModule();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORED_MONITOR_CONFIG_MODULE, new String[0]);

      if (request.getSiteMode() == SiteMode.JOINSITE) {
        logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATE_JDBC_URL, new String[0]);
        currentModule = new UpdateJdbcUrlModule();
        currentModule.initialize(request);
        installedModules.push(currentModule);
        currentModule.install();
        logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATED_JDBC_URL, new String[0]);
      }
      
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZE_DATABASE, new String[0]);
      currentModule = new ConfigureDatabaseModule();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZED_DATABASE, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_UPDATE_TOKEN_CONFIG, new String[0]);
      currentModule = new TokenConfigModule();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_UPDATED_TOKEN_CONFIG, new String[0]);

      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDIT_DIRECTORY, new String[0]);
      currentModule = new EditDirectoryModule();
      currentModule.initialize(request);
      installedModules.push(currentModule);
      currentModule.install();
      logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDITED_DIRECTORY, new String[0]);
    }
    catch (Throwable throwable)
    {
      logger.debug(throwable);
      try {
        // Roll back the installed modules, last installed first.
        while (!installedModules.empty()) {
          currentModule = (PortalHAHelper.Module)installedModules.pop();
          currentModule.uninstall();
          if (guardArray != null) {
            int counter = AdminLogCode.getCounter();
            counter++;
            AdminLogCode.setCounter(counter);
            break;
          }
        }
      } catch (Exception localException1) {
        logger.debug(decodeString(-8736, 2151));
        logger.debug(localException1);
      }
      throw new PortalException(throwable.getLocalizedMessage(), throwable);
    }
  }

  private void restartDatabase(JoinSiteRequest request)
  {
    int[] guardArray = getGuardFlags();
    try {
      String dbDir = request.getDbDir();
      String runtimeDbUser = ConfigStoreFactory.getConfigStoreConnection().getString(decodeString(-8718, 16422));
      String destinationPostgresConfig = dbDir + File.separator + decodeString(-8762, -7384);

      String newBinDir = this.dbBinDir + File.separator + decodeString(-8720, -27492) + File.separator + decodeString(-8821, 31543);

      if (checkDbDirMarker(dbDir) == decodeString(-8797, -24255))
        prepareDbDir(dbDir);
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, DB_PORT, runtimeDbUser))
      {
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, DB_PORT);
      }

      boolean windows = OSUtil.isWindows();
      if (windows) {
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-8722, 10919), destinationPostgresConfig, true);
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-8812, 630), destinationPostgresConfig + decodeString(-8729, 10551), true);
      }
      if ((!windows) || (guardArray != null)) {
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-8813, 23163), destinationPostgresConfig, true);
        FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-8789, 17126), destinationPostgresConfig + decodeString(-8729, 10551), true);
      }

      TemplateEditor postgressConfEditor = new TemplateEditor(destinationPostgresConfig).replace(decodeString(-8751, -13028), runtimeDbUser);
      postgressConfEditor.write();
      if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, DB_PORT, runtimeDbUser))
      {
        logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE, new String[0]);
        PostgresUtil.startServer(PathFinder.getDBHomeDir(), this.dbDataDir, newBinDir, DB_PORT);
      }
    } catch (Exception e) {
      logger.debug(e);
    }
  }

  private void restoreBackupFiles()
    throws Exception
  {
    String tcServerHtmlFile = decodeString(-8743, 3743);
    String tcServerHomeDir = PathFinder.getWebServerHomeDir();
    String tcServerHtmlPath = tcServerHomeDir + File.separator + decodeString(-8717, 12537) + File.separator + decodeString(-8799, -6622) + File.separator + decodeString(-8784, -27057) + File.separator + tcServerHtmlFile;

    FileUtil.copyFile(ConfigUtil.getTempPortalBackupDirectory() + File.separator + tcServerHtmlFile, tcServerHtmlPath, true);
  }

  public interface Module
  {
    void initialize(JoinSiteRequest request);

    void install();

    void uninstall();
  }

  public class ValidatePortalInstall implements PortalHAHelper.Module {
    @Override
    public void initialize(JoinSiteRequest request) {
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.checkPortalInstall();
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
    }
  }

  public class ValidatePortalData implements PortalHAHelper.Module {
    @Override
    public void initialize(JoinSiteRequest request) {
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.checkPortalDataDir();
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
    }
  }

  public class HAConfigModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request;
    private static final String haConfigFileName;

    static {
      char[] chars = "".toCharArray();
      int key = 86;
      int[] masks = { 116, 97, 79, 88, 96, 66, 58 };
      int index = 0;
      while (index < chars.length) {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      }
      haConfigFileName = new String(chars).intern();
    }

    @Override
    public void initialize(JoinSiteRequest request) { this.request = request; }

    @Override
    public void install()
    {
      try { PortalHAHelper.this.loadHAConfigProperties(this.request);
      }
      catch (Exception e)
      {
        PortalHAHelper.logger.debug(e);
        throw new PortalException(e);
      }
    }

    @Override
    public void uninstall()
    {
      try {
        if (this.request.getMachineMode() == MachineMode.PRIMARY) {
          try {
            PortalHAHelper.this.contentStore = PortalHAHelper.this.getContentStore(this.request);
            PortalHAHelper.this.contentStore.deleteHAConfigFiles();
          }
          catch (Exception e)
          {
            PortalHAHelper.logger.debug(e.getLocalizedMessage());
          }
        }
        else if (this.request.getMachineMode() == MachineMode.STANDBY)
        {
        }

        String HAConfigFilePath = PathFinder.getConfigDir() + File.separator + haConfigFileName;
        File HAConfigFile = new File(HAConfigFilePath);
        try {
          if (HAConfigFile.exists()) {
            HAConfigFile.delete();
          }
        }
        catch (Exception e)
        {
          throw asException(e);
        }
      }
      catch (Throwable thrown) {
        throw PortalHAHelper.rethrowUnchecked(thrown);
      }
    }

    private static Exception asException(Exception e) {
      return e;
    }
  }

  public class ConfigureDatabaseModule implements PortalHAHelper.Module {
    private JoinSiteRequest request;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
      String[] encoded = new String[3];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunkLength = '\u001c';
      int position = -1;
      int key = 74;
      int[] masks = { 10, 55, 102, 38, 89, 39, 48 };
      while (true) {
        position++;
        char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
        int index = 0;
        while (index < chars.length) {
          chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
          index++;
        }
        encoded[count++] = new String(chars).intern();
        position += chunkLength;
        if (position < length) {
          chunkLength = data.charAt(position);
          continue;
        }
        break;
      }
      encodedStrings = encoded;
      decodedStrings = new String[3];
    }

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.configureDatabase(this.request);
      } catch (Exception e) {
        PortalHAHelper.logger.debug(e);
        PortalHAHelper.logger.debug(decodeString(-9693, 20854));
        throw new PortalException(e.getLocalizedMessage(), e);
      }
    }

    @Override
    public void uninstall() {
      if (this.request.getMachineMode() != MachineMode.STANDBY) {
        return;
      }
      try {
        if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), PortalHAHelper.this.dbDataDir, DB_PORT)) {
          PortalHAHelper.logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
          PostgresUtil.stopServer(PathFinder.getDBHomeDir(), PortalHAHelper.this.dbDataDir, DB_PORT);
        }
        try {
          if (!FileUtil.deleteDir(PortalHAHelper.this.dbDataDir)) {
            String dir = PortalHAHelper.this.dbDataDir;
            throw new Exception(decodeString(-9694, 7606) + dir + decodeString(-9695, -12583));
          }
        } catch (Exception e) {
          throw asException(e);
        }
      } catch (Exception e) {
        PortalHAHelper.logger.debug(e);
      }
    }

    private static Exception asException(Exception e) {
      return e;
    }

    private static String decodeString(int id, int seed) {
      int slot = (id ^ 0xffffda23) & 0xffff;
      if (decodedStrings[slot] == null) {
        char[] chars = (encodedStrings[slot] == null ? "" : encodedStrings[slot]).toCharArray();
        int k;
        switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
        case 0: k = 141; break;
        case 1: k = 254; break;
        case 2: k = 68; break;
        case 3: k = 190; break;
        case 4: k = 177; break;
        case 5: k = 196; break;
        case 6: k = 22; break;
        case 7: k = 17; break;
        case 8: k = 133; break;
        case 9: k = 67; break;
        case 10: k = 130; break;
        case 11: k = 202; break;
        case 12: k = 236; break;
        case 13: k = 140; break;
        case 14: k = 234; break;
        case 15: k = 217; break;
        case 16: k = 51; break;
        case 17: k = 79; break;
        case 18: k = 173; break;
        case 19: k = 194; break;
        case 20: k = 5; break;
        case 21: k = 35; break;
        case 22: k = 180; break;
        case 23: k = 149; break;
        case 24: k = 30; break;
        case 25: k = 219; break;
        case 26: k = 131; break;
        case 27: k = 167; break;
        case 28: k = 200; break;
        case 29: k = 212; break;
        case 30: k = 48; break;
        case 31: k = 199; break;
        case 32: k = 113; break;
        case 33: k = 220; break;
        case 34: k = 85; break;
        case 35: k = 222; break;
        case 36: k = 91; break;
        case 37: k = 185; break;
        case 38: k = 71; break;
        case 39: k = 49; break;
        case 40: k = 115; break;
        case 41: k = 175; break;
        case 42: k = 248; break;
        case 43: k = 84; break;
        case 44: k = 110; break;
        case 45: k = 120; break;
        case 46: k = 230; break;
        case 47: k = 165; break;
        case 48: k = 75; break;
        case 49: k = 233; break;
        case 50: k = 97; break;
        case 51: k = 122; break;
        case 52: k = 191; break;
        case 53: k = 94; break;
        case 54: k = 41; break;
        case 55: k = 0; break;
        case 56: k = 155; break;
        case 57: k = 203; break;
        case 58: k = 55; break;
        case 59: k = 249; break;
        case 60: k = 240; break;
        case 61: k = 42; break;
        case 62: k = 25; break;
        case 63: k = 245; break;
        case 64: k = 73; break;
        case 65: k = 105; break;
        case 66: k = 186; break;
        case 67: k = 32; break;
        case 68: k = 10; break;
        case 69: k = 253; break;
        case 70: k = 82; break;
        case 71: k = 47; break;
        case 72: k = 242; break;
        case 73: k = 128; break;
        case 74: k = 62; break;
        case 75: k = 57; break;
        case 76: k = 154; break;
        case 77: k = 147; break;
        case 78: k = 109; break;
        case 79: k = 66; break;
        case 80: k = 143; break;
        case 81: k = 15; break;
        case 82: k = 207; break;
        case 83: k = 223; break;
        case 84: k = 39; break;
        case 85: k = 215; break;
        case 86: k = 86; break;
        case 87: k = 135; break;
        case 88: k = 27; break;
        case 89: k = 38; break;
        case 90: k = 174; break;
        case 91: k = 28; break;
        case 92: k = 52; break;
        case 93: k = 153; break;
        case 94: k = 24; break;
        case 95: k = 189; break;
        case 96: k = 255; break;
        case 97: k = 46; break;
        case 98: k = 26; break;
        case 99: k = 96; break;
        case 100: k = 107; break;
        case 101: k = 92; break;
        case 102: k = 144; break;
        case 103: k = 117; break;
        case 104: k = 44; break;
        case 105: k = 152; break;
        case 106: k = 116; break;
        case 107: k = 229; break;
        case 108: k = 161; break;
        case 109: k = 88; break;
        case 110: k = 18; break;
        case 111: k = 7; break;
        case 112: k = 29; break;
        case 113: k = 182; break;
        case 114: k = 250; break;
        case 115: k = 138; break;
        case 116: k = 232; break;
        case 117: k = 95; break;
        case 118: k = 170; break;
        case 119: k = 168; break;
        case 120: k = 13; break;
        case 121: k = 40; break;
        case 122: k = 157; break;
        case 123: k = 74; break;
        case 124: k = 56; break;
        case 125: k = 231; break;
        case 126: k = 216; break;
        case 127: k = 36; break;
        case 128: k = 218; break;
        case 129: k = 166; break;
        case 130: k = 77; break;
        case 131: k = 34; break;
        case 132: k = 90; break;
        case 133: k = 134; break;
        case 134: k = 118; break;
        case 135: k = 227; break;
        case 136: k = 210; break;
        case 137: k = 125; break;
        case 138: k = 58; break;
        case 139: k = 156; break;
        case 140: k = 50; break;
        case 141: k = 2; break;
        case 142: k = 162; break;
        case 143: k = 251; break;
        case 144: k = 16; break;
        case 145: k = 65; break;
        case 146: k = 20; break;
        case 147: k = 106; break;
        case 148: k = 69; break;
        case 149: k = 158; break;
        case 150: k = 104; break;
        case 151: k = 145; break;
        case 152: k = 4; break;
        case 153: k = 235; break;
        case 154: k = 169; break;
        case 155: k = 124; break;
        case 156: k = 83; break;
        case 157: k = 119; break;
        case 158: k = 188; break;
        case 159: k = 8; break;
        case 160: k = 45; break;
        case 161: k = 99; break;
        case 162: k = 53; break;
        case 163: k = 239; break;
        case 164: k = 198; break;
        case 165: k = 208; break;
        case 166: k = 205; break;
        case 167: k = 103; break;
        case 168: k = 14; break;
        case 169: k = 70; break;
        case 170: k = 37; break;
        case 171: k = 98; break;
        case 172: k = 211; break;
        case 173: k = 181; break;
        case 174: k = 184; break;
        case 175: k = 123; break;
        case 176: k = 54; break;
        case 177: k = 159; break;
        case 178: k = 187; break;
        case 179: k = 111; break;
        case 180: k = 59; break;
        case 181: k = 163; break;
        case 182: k = 80; break;
        case 183: k = 121; break;
        case 184: k = 126; break;
        case 185: k = 136; break;
        case 186: k = 3; break;
        case 187: k = 150; break;
        case 188: k = 244; break;
        case 189: k = 114; break;
        case 190: k = 93; break;
        case 191: k = 213; break;
        case 192: k = 87; break;
        case 193: k = 81; break;
        case 194: k = 151; break;
        case 195: k = 76; break;
        case 196: k = 11; break;
        case 197: k = 101; break;
        case 198: k = 176; break;
        case 199: k = 160; break;
        case 200: k = 108; break;
        case 201: k = 129; break;
        case 202: k = 193; break;
        case 203: k = 146; break;
        case 204: k = 100; break;
        case 205: k = 31; break;
        case 206: k = 252; break;
        case 207: k = 171; break;
        case 208: k = 226; break;
        case 209: k = 72; break;
        case 210: k = 19; break;
        case 211: k = 197; break;
        case 212: k = 60; break;
        case 213: k = 224; break;
        case 214: k = 204; break;
        case 215: k = 209; break;
        case 216: k = 164; break;
        case 217: k = 195; break;
        case 218: k = 64; break;
        case 219: k = 192; break;
        case 220: k = 228; break;
        case 221: k = 225; break;
        case 222: k = 33; break;
        case 223: k = 21; break;
        case 224: k = 61; break;
        case 225: k = 142; break;
        case 226: k = 183; break;
        case 227: k = 172; break;
        case 228: k = 132; break;
        case 229: k = 243; break;
        case 230: k = 214; break;
        case 231: k = 23; break;
        case 232: k = 221; break;
        case 233: k = 246; break;
        case 234: k = 9; break;
        case 235: k = 179; break;
        case 236: k = 78; break;
        case 237: k = 43; break;
        case 238: k = 139; break;
        case 239: k = 148; break;
        case 240: k = 247; break;
        case 241: k = 201; break;
        case 242: k = 137; break;
        case 243: k = 178; break;
        case 244: k = 6; break;
        case 245: k = 1; break;
        case 246: k = 127; break;
        case 247: k = 102; break;
        case 248: k = 206; break;
        case 249: k = 12; break;
        case 250: k = 241; break;
        case 251: k = 63; break;
        case 252: k = 89; break;
        case 253: k = 238; break;
        case 254: k = 112; break;
        default: k = 237;
        }
        int evenKey = (seed & 0xff) - k;
        if (evenKey < 0) {
          evenKey += 256;
        }
        int oddKey = ((seed & 0xffff) >>> 8) - k;
        if (oddKey < 0) {
          oddKey += 256;
        }
        for (int i = 0; i < chars.length; i++) {
          if (i % 2 == 0) {
            chars[i] = (char) (chars[i] ^ evenKey);
            evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
          } else {
            chars[i] = (char) (chars[i] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
          }
        }
        decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
    }
  }

  public class StoreMonitorConfigModule implements PortalHAHelper.Module {
    private JoinSiteRequest request;

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        PortalHAHelper.this.storeMonitoringConfig(this.request);
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
    }
  }

  public class UpdateJdbcUrlModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request;

    @Override
    public void initialize(JoinSiteRequest request)
    {
      this.request = request;
    }

    @Override
    public void install()
    {
      try {
        PortalHAHelper.this.updateJdbcUrl(this.request);
        HAConfigUtil.enableSharingROJndi();
        PortalHAHelper.this.checkDbAdminCredential();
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

  public class EditDirectoryModule
    implements PortalHAHelper.Module
  {
    private JoinSiteRequest request;
    private static final String directoryName;

    static {
      char[] chars = "".toCharArray();
      int key = 12;
      int[] masks = { 10, 36, 54, 99, 31, 76, 21 };
      int index = 0;
      while (index < chars.length) {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      }
      directoryName = new String(chars).intern();
    }

    @Override
    public void initialize(JoinSiteRequest request) { this.request = request; }

    @Override
    public void install()
    {
      try
      {
        String dirPath = this.request.getContentStoreJson();
        PortalHAHelper.this.editDirectory(dirPath, directoryName);
      }
      catch (Exception e)
      {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {}
  }

  public class TokenConfigModule implements PortalHAHelper.Module {
    private JoinSiteRequest request;

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        MachineMode machinePrivilege = this.request.getMachineMode();
        try {
          if (machinePrivilege == MachineMode.STANDBY) {
            PortalHAHelper.this.updateTokenConfig();
          }
        } catch (Exception e) {
          throw asException(e);
        }
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
    }

    private static Exception asException(Exception e) {
      return e;
    }
  }

  public class WebAdaptorModule implements PortalHAHelper.Module {
    private JoinSiteRequest request;

    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        MachineMode machinePrivilege = this.request.getMachineMode();
        if (machinePrivilege == MachineMode.STANDBY) {
        }
      } catch (Exception e) {
        throw new PortalException(e.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
    }
  }

  private String checkDbDirMarker(String dbDir)
    throws Exception
  {
    File file = new File(dbDir, decodeString(-8761, 19460));
    try { if (file.exists())
        return decodeString(-8705, 16988);  } catch (Exception e) {
      throw asException(e);
    }
    return decodeString(-8709, 26763);
  }

  private void prepareDbDir(String dbDir) throws Exception
  {
    File fp = null;
    File markerfile = new File(dbDir, decodeString(-8783, -24771));
    if (markerfile.exists()) {
      FileInputStream fis = new FileInputStream(markerfile);
      try {
        Properties props = new Properties();
        props.load(fis);
        String tblSpaceDirPath = props.getProperty(decodeString(-8760, 15876));

        if (tblSpaceDirPath != null) {
          tblSpaceDirPath = tblSpaceDirPath.split("#")[0].trim().replaceAll(decodeString(-8713, 13769), "");

          fp = new File(tblSpaceDirPath);
          System.out.println(fp.getAbsolutePath());
        }
      }
      finally
      {
        try
        {
          fis.close();
        } catch (Exception localException1) {
        }
      }
      try {
        if (fp != null)
          fp.createNewFile();
      }
      catch (Exception e) {
        throw asException(e);
      }

      Thread.sleep(10000L);
    }
  }

  public void storeMonitoringConfig(JoinSiteRequest request) throws Exception
  {
    MachineMode currentMode = request.getMachineMode();
    this.contentStore = getContentStore(request);
    int[] guardArray = getGuardFlags();
    EnhancedProperties monitoringProps = this.contentStore.getNodesProperties();
    if (currentMode == MachineMode.PRIMARY) {
      EnhancedProperties primaryProps = new EnhancedProperties();
      primaryProps.setProperty(decodeString(-8725, -21422), localHostName);
      primaryProps.setProperty(decodeString(-8708, 24586), "");
      this.contentStore.saveNodesProperties(primaryProps);
    }

    if (currentMode == MachineMode.STANDBY)
    {
      String standbyNodes = getStandbyNodes(monitoringProps);
      boolean noStandbys = standbyNodes.isEmpty();
      if (noStandbys)
        standbyNodes = localHostName;
      if ((!noStandbys) || (guardArray != null)) {
        if (isInside(localHostName, standbyNodes))
          throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
        standbyNodes = standbyNodes + "," + localHostName;
      }
      monitoringProps.setProperty(decodeString(-8708, 24586), standbyNodes);

      this.contentStore.saveNodesProperties(monitoringProps);
    }
  }

  public void editDirectory(String basePhysicalPath, String name) throws Exception
  {
    int[] guardArray = getGuardFlags();
    long timeout = 300000L;
    for (long start = System.currentTimeMillis() + timeout; 
      !TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()); )
    {
      try {
        if (System.currentTimeMillis() > start)
          throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
      }
      catch (Exception e) {
        throw asException(e);
      }
      Thread.sleep(500L);
      if (guardArray != null)
        break;
    }
    SiteManager.getInstance().assertSiteConfigured();
    ServerDirectory dir = SiteManager.getInstance().getSystemManager().getServerDirectory(name);
    try { if (dir == null)
        throw new PortalException(AdminLogCode.UNABLE_TO_FIND_SERVER_DIRECTORY); } catch (Exception e) {
      throw asException(e);
    }
    dir.setDirectoryPath(basePhysicalPath);

    SiteManager.getInstance().getSystemManager().editDirectoryLocal(dir);
  }

  public void updateSystemProperties(SystemProperties props) throws Exception
  {
    int[] guardArray = getGuardFlags();
    long timeout = 300000L;
    for (long start = System.currentTimeMillis() + timeout; 
      !TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()); )
    {
      try {
        if (System.currentTimeMillis() > start)
          throw new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
      }
      catch (Exception e) {
        throw asException(e);
      }
      Thread.sleep(500L);
      if (guardArray != null)
        break;
    }
    SiteManager.getInstance().assertSiteConfigured();
    SiteManager.getInstance().getSystemManager().updateSystemProperties(props);
  }

  public void updateTokenConfig() throws Exception
  {
    SiteManager siteManager = SiteManager.getInstance();
    TokenConfig config = siteManager.getSiteSecurityManager().getTokenConfiguration();
    siteManager.getSiteSecurityManager().updateTokenConfigurationLocal(config);
  }

  public void updateJdbcUrl(JoinSiteRequest request) throws Exception
  {
    SiteMode siteMode = request.getSiteMode();
    try { if (this.contentStore == null)
        this.contentStore = getContentStore(request);  }
        catch (Exception e) {
      throw asException(e);
    }
    if (siteMode == SiteMode.JOINSITE) {
      File jdbcConfigFile = new File(this.dbDataDir + File.separator + decodeString(-8800, 18516));
      HAConfigUtil.updateHAJdbcUrl(this.configConnection, jdbcConfigFile.getAbsolutePath(), this.contentStore);
      ConfigStoreFactory.writeConnectionToDisk(this.configConnection);

      SiteManager siteMgr = SiteManager.getInstance();
      siteMgr.cleanup();
      siteMgr.refreshConfigStoreConnections();
    }
  }

  private void setPropertyInFile(String filePath, String propName, String propvalue)
  {
    try {
      EnhancedProperties props = new EnhancedProperties(filePath);
      if (!props.containsKey(propName))
        new Exception(decodeString(-8732, 2454) + propName + decodeString(-8829, 23887) + filePath + decodeString(-8710, 12033));
      props.setProperty(propName, propvalue);
      props.save();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void configureDatabase(JoinSiteRequest request) throws SecurityException, Exception
  {
    int[] guardArray = getGuardFlags();
    MachineMode currentMode = request.getMachineMode();
    DatabaseUserCredential dbCredential = ConfigStoreFactory.getConfigStore().getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
    try { if (dbCredential == null) {
        logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION), new String[0]);
        throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
      }
    } catch (Exception e) {
      throw asException(e);
    }
    this.contentStore = getContentStore(request);
    EnhancedProperties portalProps = this.contentStore.getNodesProperties();
    String user = dbCredential.getUsername();
    long timeout = 300000L;
    for (long start = System.currentTimeMillis() + timeout; 
      !TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()); )
    {
      try {
        if (System.currentTimeMillis() > start)
          throw new PortalException(AdminLogCode.FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT);
      }
      catch (Exception e) {
        throw asException(e);
      }
      Thread.sleep(500L);
      if (guardArray != null)
        break;
    }

    String dbPortString = AdminProperties.get(decodeString(-8782, 27000));
    int dbPort = Integer.parseInt(dbPortString);

    String pass = dbCredential.getPassword();
    ConfigUtil.getDBBaseBackupDir();
    ConfigUtil.getWalArchiveDir();
    String dbConfigFile = this.dbDataDir + File.separator + decodeString(-8707, -31843);

    String newBinDir = this.dbBinDir + File.separator + decodeString(-8753, -32240) + File.separator + decodeString(-8767, -2178);
    Connection conn = null;
    PreparedStatement statement = null;
    try {
      if (currentMode == MachineMode.PRIMARY) {
        try {
          if (!FileUtil.canWrite(this.dbDataDir))
            throw new Exception(this.dbDataDir + decodeString(-8830, -27042));
        } catch (Exception e) {
          throw asException(e);
        }
        saveMasterNode();

        File dbDir = new File(this.dbDataDir);
        if ((dbDir.exists()) || (dbDir.list().length > 0))
        {
          conn = openConnection();
          statement = conn.prepareStatement(decodeString(-8817, -20678) + user);
          statement.executeUpdate();
          statement.close();
          statement = conn.prepareStatement(decodeString(-8773, -13800) + user + decodeString(-8734, -315) + pass + decodeString(-8787, -11227));
          statement.executeUpdate();
          statement.close();
        }
      }
      else if (currentMode == MachineMode.STANDBY)
      {
        String primary = getMasterNode(portalProps);
        try {
          if (IPUtil.isHostIdentical(localHostName, primary)) {
            throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
          }
        } catch (Exception e) {
          throw asException(e);
        }
        HAConfigUtil.configureStandbyDatabase(ConfigStoreFactory.getConfigStoreConnection(), this.contentStore, this.dbDataDir, this.dbBinDir, dbPort, false);
      }

      ConfigUtil.updatePGSQLConf(this.dbDataDir, this.dbBinDir);

      Thread.sleep(10000L);

      long waitFor = 300000L;
      long slaveDBCheckTime = System.currentTimeMillis() + waitFor;
      while (!isHostReachable(localHostName, DB_PORT))
      { Thread.sleep(5000L);
        if (System.currentTimeMillis() > slaveDBCheckTime)
          throw new PortalException(AdminLogCode.FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT);
      }
    } catch (Exception e) {
      throw new PortalException(e);
    } finally {
      closeConnection(conn);
      closeStatement(statement, null);
    }
  }

  private String clearDatabaseDir(int maxLoop) throws Exception
  {
    int[] guardArray = getGuardFlags();
    String dbPort = AdminProperties.get(decodeString(-8782, 27000));
    int dbPortnumber = Integer.parseInt(dbPort);

    String temporaryBackupDir = this.dbDataDir + System.currentTimeMillis();
    try
    {
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber)) {
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE, new String[0]);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber);
        long waitFor = 300000L;
        long masterDBCheckTime = System.currentTimeMillis() + waitFor;
        do
        {
          if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber))
            break;
          if (System.currentTimeMillis() > masterDBCheckTime)
            new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
          Thread.sleep(1000L);
        }
        while (guardArray == null);
      }
      File dbDir = new File(this.dbDataDir);
      if ((!dbDir.exists()) || (dbDir.list().length <= 0)) {
        return temporaryBackupDir;
      }
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber))
      {
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber);
        long waitFor = 300000L;
        long masterDBCheckTime = System.currentTimeMillis() + waitFor;
        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), this.dbDataDir, dbPortnumber))
        {
          if (System.currentTimeMillis() > masterDBCheckTime)
            new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
          Thread.sleep(1000L);
          if (guardArray != null)
            break;
        }
      }

      if (!FileUtil.deleteDir(this.dbDataDir))
        throw new Exception(decodeString(-8750, -31028) + this.dbDataDir + decodeString(-8824, -1585));
    } catch (Exception e2) {
      maxLoop--;
      if (maxLoop > 0) {
        Thread.sleep(5000L);
        clearDatabaseDir(maxLoop);
      }
    }
    return temporaryBackupDir;
  }

  private Connection openConnection()
  {
    Connection conn = null;
    try {
      Class.forName(this.driverClassName);
      conn = DriverManager.getConnection(this.connectionUrl, this.dbUser, this.dbPassword);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    return conn;
  }

  private void closeConnection(Connection conn)
  {
    if (conn != null)
      try {
        conn.close();
      }
      catch (SQLException localSQLException)
      {
      }
  }

  private void closeStatement(PreparedStatement stmt, ResultSet rs) {
    if (rs != null)
      try {
        rs.close();
      }
      catch (SQLException localSQLException)
      {
      }
    if (stmt != null)
      try
      {
        stmt.close(); } catch (SQLException localSQLException1) {
      }
  }

  public String getHAConfigProperty(String propName) throws Exception {
    String returnVal = null;
    try { if (this.contentStore == null)
        throw new PortalException(decodeString(-8740, 28751));  } catch (Exception e) {
      throw asException(e);
    }
    EnhancedProperties haConfig = this.contentStore.getPortalHAConfigProperties();
    try {
      if (haConfig == null) {
        throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
      }
      if (haConfig.containsKey(propName))
        returnVal = haConfig.getProperty(propName).toString();  } catch (Exception e) { throw asException(e);
    }
    return returnVal;
  }

  public void setProperty(String propName, String propvalue) throws RuntimeException
  {
    try
    {
      if (this.contentStore == null)
        throw new PortalException(decodeString(-8746, 29333));
      EnhancedProperties haConfig = this.contentStore.getPortalHAConfigProperties();
      if (haConfig == null)
        throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
      haConfig.setProperty(propName, propvalue);
      this.contentStore.savePortalHAConfigProperties(haConfig);
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  public void resetJdbcUrl(JoinSiteRequest request) {
    int[] guardArray = getGuardFlags();
    try {
      String dbDir = request.getDbDir();
      ConfigStoreConnection configStoreCon = ConfigStoreFactory.getConfigStoreConnection();
      String jdbcString = decodeString(-8823, -8963);

      String searchString = decodeString(-8758, 13373);
      configStoreCon.put(decodeString(-8796, -5120), jdbcString);
      ConfigStoreFactory.writeConnectionToDisk(configStoreCon);
      ConfigStoreFactory.writeConnectionToDisk(configStoreCon, new File(dbDir + File.separator + decodeString(-8831, 499)).getAbsolutePath());

      String webXmlPath = PathFinder.getRuntimeDir() + File.separator + decodeString(-8759, -29963) + File.separator + decodeString(-8747, 15818) + File.separator + decodeString(-8721, -5811) + File.separator + decodeString(-8786, -6027) + File.separator + searchString;

      Document originalDoc = XMLUtil.openXMLDocument(webXmlPath);
      if (originalDoc == null)
        throw new FileNotFoundException(decodeString(-8764, -14487) + webXmlPath + decodeString(-8818, 15211));

      boolean modified = false;
      Object result = XMLUtil.runXPathQuery(decodeString(-8754, 21981), originalDoc, XPathConstants.NODESET);
      if ((result != null) && ((result instanceof NodeList))) {
        NodeList nl = (NodeList)result;
        for (int i = 0; i < nl.getLength(); i++) {
          Element eElement = (Element)nl.item(i);
          String atrributeValue = eElement.getAttribute(decodeString(-8820, -29430));
          if ((atrributeValue != null) && (!atrributeValue.equalsIgnoreCase("")))
          {
            eElement.setAttribute(decodeString(-8832, -24093), jdbcString);
            modified = true;
          }
          if (guardArray != null)
            break;
        }
      }
      if (modified)
        XMLUtil.writeXMLDocument(originalDoc, webXmlPath);
      else
        throw new FileNotFoundException(decodeString(-8822, -27708) + webXmlPath + decodeString(-8777, -18217));
    } catch (Exception localException) {
    }
  }

  public void unlockPostgressDB(JoinSiteRequest request) {
    int[] guardArray = getGuardFlags();
    try {
      String normalizedLocalhost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      ConfigStoreConnection configStoreCon = ConfigStoreFactory.getConfigStoreConnection();
      DatabaseUserCredential dbCredential = ConfigStoreFactory.getConfigStore().getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
      if (dbCredential == null) {
        logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION), new String[0]);
        throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
      }
      String user = dbCredential.getUsername();

      if (DBUtil.isDatabaseReady(configStoreCon))
        DBUtil.stopDatabase(configStoreCon, PathFinder.getDBHomeDir(), this.dbDataDir);
      String newBinDir = this.dbBinDir + File.separator + decodeString(-8720, -27492) + File.separator + decodeString(-8821, 31543);

      String destinationPostgresConfig = this.dbDataDir + File.separator + decodeString(-8762, -7384);

      boolean windows = OSUtil.isWindows();
      if (windows) {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-8735, -24294) + File.separator + decodeString(-8757, 3078), destinationPostgresConfig, true);
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-8779, 2427) + File.separator + decodeString(-8733, -2719), destinationPostgresConfig + decodeString(-8788, 32445), true);
      }
      if ((!windows) || (guardArray != null))
      {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-8779, 2427) + File.separator + decodeString(-8728, 30378), destinationPostgresConfig, true);
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-8779, 2427) + File.separator + decodeString(-8807, -6377), destinationPostgresConfig + decodeString(-8729, 10551), true);
      }
      if (this.contentStore == null)
        this.contentStore = getContentStore(request);
      String primary = request.getMachineName();
      String primaryIP = IPUtil.getIPFromHost(normalizedLocalhost);
      String standbyIP = IPUtil.getIPFromHost(primary);

      TemplateEditor pgHbaConfEditor = new TemplateEditor(destinationPostgresConfig).replace(decodeString(-8706, 26061), this.dbUser).replace(decodeString(-8738, 10484), user).replace(decodeString(-8742, -19335), ConfigUtil.normalizePGClientIP(normalizedLocalhost)).replace(decodeString(-8791, 20251), ConfigUtil.normalizePGClientIP(primary));

      if (!StringUtils.isEmpty(primaryIP)) {
        pgHbaConfEditor = pgHbaConfEditor.replace(decodeString(-8805, 23260), ConfigUtil.normalizePGClientIP(primaryIP));
      }
      if (!StringUtils.isEmpty(standbyIP))
        pgHbaConfEditor = pgHbaConfEditor.replace(decodeString(-8724, -27351), ConfigUtil.normalizePGClientIP(standbyIP));
      pgHbaConfEditor.write();
      if (!DBUtil.isDatabaseReady(configStoreCon))
        DBUtil.startDatabase(configStoreCon, PathFinder.getDBHomeDir(), this.dbDataDir, newBinDir);
    } catch (Exception e) {
      restartDatabase(request);
      throw new PortalException(e);
    }
    if (AdminLogCode.getCounter() == 0)
      setGuardFlags(new int[3]);
  }

  public void rollBackPrimaryHA(JoinSiteRequest request) {
    try {
      restartDatabase(request);
      restoreBackupFiles();
    } catch (Exception e) {
      throw new PortalException(e);
    } finally {
      ConfigUtil.deleteTempPortalBackupDirectory();
    }
  }

  public ContentStore getContentStore(JoinSiteRequest request)
    throws Exception
  {
    try {
      this.contentStore = request.getContentStore();
      if (this.contentStore != null) {
        return this.contentStore;
      }
    } catch (Exception e) {
      throw asException(e);
    }

    String jsonString = request.getContentStoreJson();
    try {
      if (jsonString == null)
        throw new Exception(decodeString(-8778, 2630));  } catch (Exception e) {
      throw asException(e);
    }

    this.contentStore = ConfigUtil.validateAndCreateStore(decodeString(-8808, -12831), jsonString);
    return this.contentStore;
  }

  // Shared flow flags; while set, several loops above stop after a single pass.
  public static void setGuardFlags(int[] flags)
  {
    guardFlags = flags;
  }

  public static int[] getGuardFlags()
  {
    return guardFlags;
  }

  private static Exception asException(Exception e)
  {
    return e;
  }

  private static String decodeString(int id, int seed)
  {
    int slot = (id ^ 0xffffddc3) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = (encodedStrings[slot] == null ? "" : encodedStrings[slot]).toCharArray();
      int k;
      switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
      case 0: k = 175; break;
      case 1: k = 217; break;
      case 2: k = 179; break;
      case 3: k = 170; break;
      case 4: k = 216; break;
      case 5: k = 231; break;
      case 6: k = 174; break;
      case 7: k = 228; break;
      case 8: k = 214; break;
      case 9: k = 34; break;
      case 10: k = 51; break;
      case 11: k = 68; break;
      case 12: k = 137; break;
      case 13: k = 115; break;
      case 14: k = 133; break;
      case 15: k = 126; break;
      case 16: k = 27; break;
      case 17: k = 93; break;
      case 18: k = 165; break;
      case 19: k = 210; break;
      case 20: k = 160; break;
      case 21: k = 76; break;
      case 22: k = 33; break;
      case 23: k = 64; break;
      case 24: k = 139; break;
      case 25: k = 29; break;
      case 26: k = 47; break;
      case 27: k = 130; break;
      case 28: k = 128; break;
      case 29: k = 169; break;
      case 30: k = 3; break;
      case 31: k = 104; break;
      case 32: k = 0; break;
      case 33: k = 147; break;
      case 34: k = 207; break;
      case 35: k = 239; break;
      case 36: k = 229; break;
      case 37: k = 23; break;
      case 38: k = 195; break;
      case 39: k = 224; break;
      case 40: k = 254; break;
      case 41: k = 140; break;
      case 42: k = 209; break;
      case 43: k = 246; break;
      case 44: k = 138; break;
      case 45: k = 178; break;
      case 46: k = 71; break;
      case 47: k = 213; break;
      case 48: k = 91; break;
      case 49: k = 24; break;
      case 50: k = 95; break;
      case 51: k = 70; break;
      case 52: k = 78; break;
      case 53: k = 164; break;
      case 54: k = 191; break;
      case 55: k = 21; break;
      case 56: k = 190; break;
      case 57: k = 13; break;
      case 58: k = 36; break;
      case 59: k = 48; break;
      case 60: k = 60; break;
      case 61: k = 81; break;
      case 62: k = 5; break;
      case 63: k = 203; break;
      case 64: k = 74; break;
      case 65: k = 86; break;
      case 66: k = 206; break;
      case 67: k = 201; break;
      case 68: k = 113; break;
      case 69: k = 181; break;
      case 70: k = 186; break;
      case 71: k = 32; break;
      case 72: k = 136; break;
      case 73: k = 248; break;
      case 74: k = 187; break;
      case 75: k = 219; break;
      case 76: k = 162; break;
      case 77: k = 220; break;
      case 78: k = 107; break;
      case 79: k = 255; break;
      case 80: k = 57; break;
      case 81: k = 155; break;
      case 82: k = 103; break;
      case 83: k = 35; break;
      case 84: k = 75; break;
      case 85: k = 218; break;
      case 86: k = 196; break;
      case 87: k = 141; break;
      case 88: k = 223; break;
      case 89: k = 109; break;
      case 90: k = 111; break;
      case 91: k = 18; break;
      case 92: k = 110; break;
      case 93: k = 199; break;
      case 94: k = 180; break;
      case 95: k = 80; break;
      case 96: k = 28; break;
      case 97: k = 232; break;
      case 98: k = 204; break;
      case 99: k = 125; break;
      case 100: k = 6; break;
      case 101: k = 167; break;
      case 102: k = 117; break;
      case 103: k = 148; break;
      case 104: k = 42; break;
      case 105: k = 112; break;
      case 106: k = 202; break;
      case 107: k = 49; break;
      case 108: k = 84; break;
      case 109: k = 73; break;
      case 110: k = 171; break;
      case 111: k = 236; break;
      case 112: k = 54; break;
      case 113: k = 98; break;
      case 114: k = 235; break;
      case 115: k = 72; break;
      case 116: k = 253; break;
      case 117: k = 30; break;
      case 118: k = 233; break;
      case 119: k = 251; break;
      case 120: k = 227; break;
      case 121: k = 22; break;
      case 122: k = 116; break;
      case 123: k = 237; break;
      case 124: k = 15; break;
      case 125: k = 79; break;
      case 126: k = 157; break;
      case 127: k = 238; break;
      case 128: k = 92; break;
      case 129: k = 183; break;
      case 130: k = 222; break;
      case 131: k = 145; break;
      case 132: k = 122; break;
      case 133: k = 129; break;
      case 134: k = 193; break;
      case 135: k = 194; break;
      case 136: k = 252; break;
      case 137: k = 144; break;
      case 138: k = 200; break;
      case 139: k = 163; break;
      case 140: k = 67; break;
      case 141: k = 208; break;
      case 142: k = 198; break;
      case 143: k = 66; break;
      case 144: k = 14; break;
      case 145: k = 106; break;
      case 146: k = 230; break;
      case 147: k = 166; break;
      case 148: k = 89; break;
      case 149: k = 184; break;
      case 150: k = 1; break;
      case 151: k = 151; break;
      case 152: k = 16; break;
      case 153: k = 221; break;
      case 154: k = 69; break;
      case 155: k = 134; break;
      case 156: k = 77; break;
      case 157: k = 59; break;
      case 158: k = 172; break;
      case 159: k = 53; break;
      case 160: k = 8; break;
      case 161: k = 87; break;
      case 162: k = 146; break;
      case 163: k = 58; break;
      case 164: k = 159; break;
      case 165: k = 17; break;
      case 166: k = 41; break;
      case 167: k = 215; break;
      case 168: k = 119; break;
      case 169: k = 192; break;
      case 170: k = 97; break;
      case 171: k = 96; break;
      case 172: k = 101; break;
      case 173: k = 102; break;
      case 174: k = 52; break;
      case 175: k = 7; break;
      case 176: k = 153; break;
      case 177: k = 143; break;
      case 178: k = 250; break;
      case 179: k = 40; break;
      case 180: k = 63; break;
      case 181: k = 123; break;
      case 182: k = 154; break;
      case 183: k = 161; break;
      case 184: k = 182; break;
      case 185: k = 100; break;
      case 186: k = 10; break;
      case 187: k = 26; break;
      case 188: k = 94; break;
      case 189: k = 211; break;
      case 190: k = 12; break;
      case 191: k = 185; break;
      case 192: k = 9; break;
      case 193: k = 99; break;
      case 194: k = 83; break;
      case 195: k = 135; break;
      case 196: k = 152; break;
      case 197: k = 249; break;
      case 198: k = 43; break;
      case 199: k = 121; break;
      case 200: k = 241; break;
      case 201: k = 247; break;
      case 202: k = 114; break;
      case 203: k = 156; break;
      case 204: k = 177; break;
      case 205: k = 90; break;
      case 206: k = 82; break;
      case 207: k = 226; break;
      case 208: k = 176; break;
      case 209: k = 188; break;
      case 210: k = 173; break;
      case 211: k = 244; break;
      case 212: k = 85; break;
      case 213: k = 11; break;
      case 214: k = 88; break;
      case 215: k = 132; break;
      case 216: k = 197; break;
      case 217: k = 234; break;
      case 218: k = 31; break;
      case 219: k = 120; break;
      case 220: k = 45; break;
      case 221: k = 142; break;
      case 222: k = 168; break;
      case 223: k = 19; break;
      case 224: k = 243; break;
      case 225: k = 242; break;
      case 226: k = 39; break;
      case 227: k = 2; break;
      case 228: k = 131; break;
      case 229: k = 245; break;
      case 230: k = 46; break;
      case 231: k = 124; break;
      case 232: k = 56; break;
      case 233: k = 25; break;
      case 234: k = 189; break;
      case 235: k = 149; break;
      case 236: k = 127; break;
      case 237: k = 118; break;
      case 238: k = 205; break;
      case 239: k = 65; break;
      case 240: k = 55; break;
      case 241: k = 225; break;
      case 242: k = 108; break;
      case 243: k = 105; break;
      case 244: k = 150; break;
      case 245: k = 37; break;
      case 246: k = 38; break;
      case 247: k = 62; break;
      case 248: k = 240; break;
      case 249: k = 20; break;
      case 250: k = 4; break;
      case 251: k = 50; break;
      case 252: k = 158; break;
      case 253: k = 212; break;
      case 254: k = 44; break;
      default: k = 61;
      }
      int evenKey = (seed & 0xff) - k;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - k;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Rethrows any throwable without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
