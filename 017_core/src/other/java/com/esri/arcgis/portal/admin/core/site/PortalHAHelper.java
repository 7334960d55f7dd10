/*
 * Drives the steps that add this machine to a high-availability portal site, either as the primary
 * or as a standby, and undoes those steps when one of them fails. updateHAConfig creates Module
 * objects (inner classes), pushes each onto a stack and installs them in a fixed order. If an
 * install throws, it pops the stack and uninstalls in reverse. The modules call back into the
 * helper's own methods. Those methods share instance fields that the constructor loads from the
 * config store connection and a portal properties file. They also share the contentStore field,
 * which several methods reload from the request. Node lists are kept in the content store as
 * comma-joined host names and are compared after normalizing them to lower-case fully qualified
 * names. Many literal strings are held encoded and resolved lazily through decodeString and
 * unmask.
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
 * Helper class used for portal HA setup.
 * 
 *
 */
@SuppressWarnings("restriction")
public class PortalHAHelper {

  /**
   * Public property keys and file names tied to HA setup: node list keys, role names, replication
   * and admin credential keys, and database recovery and signal file names.
   */
  public static final String STANDBY_NODES                 = "standby.nodes";
  public static final String TOOL_NAME                     = "portalha";
  public static final String MASTER_NODE                   = "master.node";
  public static final String MASTER                        = "master";
  public static final String STANDBY                       = "standby";
  public static final String DB_SNAPSHOT_COMMANDNAME       = "createstandbydb";
  public static final String REPLICATION_USER              = "replication.user";
  public static final String REPLICATION_PASSWORD          = "replication.password";
  public static final String REPLICATION_PASSWORD_ENCRYPTED= "replication.password.encrypted";
  public static final String DB_ADMIN_USER                 = "db.admin.user";
  public static final String DB_ADMIN_PASSWORD             = "db.admin.password";
  public static final String CONTENT_DIRECTORY             = "content.dir";
  public static final String RECOVERY_FILE                 = "recovery.conf";
  public static final String RECOVERY_DONE_FILE            = "recovery.done";
  public static final String RECOVERY_SIGNAL_FILE          = "recovery.signal";
  public static final String STANDBY_SIGNAL_FILE           = "standby.signal";
  public static final String POSTGRESQL_AUTO_FILE          = "postgresql.auto.conf";
  public static final String LOAD_BALANCER_URL             = "loadBalancer.url";
  public static final String WEBADAPTORS_CONFIG            = "webAdaptorsConfig";
  public static final String PRIVATE_PORTAL_URL            = "privatePortalURL";
  public static final String INDEXSERVER_RMI_PASSWORD      = "indexserver.rmi.password";
  public static final String INDEXSERVER_RMI_PASSWORD_ENCRYPTED      = "indexserver.rmi.password.encrypted";

  /**
   * Encoded string table filled by the static block below. Slot i pairs with DECODED_STRINGS[i],
   * which caches the decoded text the first time decodeString asks for that slot.
   */
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  static {
    // There are 121 slots, and count moves up by one per chunk read. The two data segments
    // together must not yield more than 121 chunks, or the array write fails during class loading.
    String[] strings = new String[121];
    int count = 0;
    // Clears the shared guard at class load, so getGuard returns null until unlockPostgressDB sets
    // it.
    setGuard(null);
    String data = "";
    int dataLength = data.length();
    // Framing: the first chunk length is fixed. After each chunk, the next character of data gives
    // the length of the following chunk, so the data is a run of length-prefixed pieces.
    int chunkLength = 18;
    int position = -1;
    int key = 119;
    boolean lastSegment = false;
    while (true) {
      // position starts at -1, so the first increment lands on the first chunk character. On later
      // turns the increment steps past the length character that was just read.
      position++;
      // Each chunk is unscrambled with the current segment's key and the seven fixed masks before
      // it is stored.
      strings[count++] = unscramble(data.substring(position, position + chunkLength), key, 82, 109, 5, 68, 115, 34, 123);
      position += chunkLength;
      // If data remains, the character at position is the next length. Otherwise the loop switches
      // to the second segment once and then stops.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
      } else if (!lastSegment) {
        // the second segment is scrambled with another key
        data = "";
        dataLength = data.length();
        // The second segment restarts the framing with its own first length and key. lastSegment
        // keeps this branch from running a second time.
        chunkLength = 11;
        position = -1;
        key = 7;
        lastSegment = true;
      } else {
        break;
      }
    }
    // Decoding is deferred: DECODED_STRINGS starts empty, and decodeString fills its entries on
    // demand.
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[121];
  }
  
  /**
   * Port for local database checks, the master reachability probe, and the stop and start calls.
   * loadHAConfigProperties and configureDatabase pass the same number as a literal.
   */
  private static final int DB_PORT = 7654;
  public static final String TOKEN_CONFIG = "tokenConfig";
  /**
   * JDBC settings read by loadConfiguration from the config store connection.
   * openDatabaseConnection uses them to reach the local database.
   */
  private String jdbcUrl = "";
  private String driverClassName = "";
  private String dbUser = "";
  private String dbPassword = "";
  /**
   * Kept from construction. updateJdbcUrl has HAConfigUtil rewrite its URL and then writes it to
   * disk.
   */
  private ConfigStoreConnection configStoreConnection = null;
  /**
   * Directories resolved by loadConfiguration. portalDataDir is required; sharedDir, databaseDir
   * and dbConfigDir fall back to fixed subfolders of it.
   */
  private String portalDataDir = "";
  private String databaseDir = "";
  private String dbConfigDir = "";
  private String sharedDir = "";
  /**
   * Shared by many methods. getContentStore overwrites it each time it is called, and
   * getHAConfigProperty and setProperty throw when it is still null.
   */
  private ContentStore contentStore = null;
  private static Logger logger              = LoggerFactory.getPortalAdminLogger(
      PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  private static final Cryptographer cryptographer             = new Cryptographer();
  /**
   * Static, so its value carries across helper instances. configurePortalHASite sets it to the
   * lower-cased fully qualified local host name before any module reads it.
   */
  private static String localHostName = "";
  
  /**
   * Step contract used by updateHAConfig. initialize stores the request, install does the work and
   * throws on failure, and uninstall backs the step out during rollback.
   */
  public  interface Module {
    void initialize(JoinSiteRequest request);
    void install();
    void uninstall();
  }
  
  /**
   * Join-site step. It points the config store connection at the HA database, calls
   * HAConfigUtil.enableSharingROJndi and checks the database admin credential. Rollback restores
   * the JDBC URL.
   */
  public class UpdateJdbcUrlModule implements Module {

    private JoinSiteRequest request;
    
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      // The credential check runs after updateJdbcUrl has refreshed the SiteManager connections,
      // so it runs against whatever connection that refresh produced.
      try {
        updateJdbcUrl(request);
        HAConfigUtil.enableSharingROJndi();
        verifyDbAdminCredential();        
      } catch (Exception ex) {
        logger.debug(ex);
        String msg = ex.getLocalizedMessage();
        throw new PortalException(msg, ex);
      }
    }

    @Override
    public void uninstall() {
       // resetJdbcUrl swallows its own errors, so rollback continues past this step even if the
       // reset fails.
       resetJdbcUrl(request);
    }
    
  }
  
  /**
   * Standby-only step that copies the site's token configuration into local storage. On a primary,
   * install does nothing, and there is nothing to undo.
   */
  public class TokenConfigModule implements Module {
    private JoinSiteRequest request;
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        MachineMode machineMode = request.getMachineMode();
        if (machineMode == MachineMode.STANDBY) {
          updateTokenConfig();
        }
      } catch (Exception ex) {
        String msg = ex.getLocalizedMessage();
        throw new PortalException(msg);
      }
    }
    @Override
    public void uninstall() {
        
    }
    
  }
  /**
   * Reads the token configuration through the site security manager and hands the same object to
   * updateTokenConfigurationLocal.
   */
  public void updateTokenConfig() throws Exception {
    SiteManager sm = SiteManager.getInstance();
    TokenConfig tokenConfigFromPrimary = sm.getSiteSecurityManager().getTokenConfiguration();
    sm.getSiteSecurityManager().updateTokenConfigurationLocal(tokenConfigFromPrimary);
  }
  
  /**
   * Last step in updateHAConfig. It points the server directory named by directoryName at the
   * request's content store JSON through editDirectory, which first waits for the web server.
   */
  public class EditDirectoryModule implements Module {

    private JoinSiteRequest request;
    /**
     * Resolved once, at class load, by unscramble with a fixed key and masks.
     */
    private static final String directoryName = unscramble("", 102, 80, 95, 26, 45, 84, 92, 56);
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        String contentStoreJson = request.getContentStoreJson();
        // The content store JSON string itself is passed as the new directory path.
        editDirectory(contentStoreJson, directoryName);
      } catch (Exception ex) {
        String msg = ex.getLocalizedMessage();
        throw new PortalException(msg);
      }
    }

    @Override
    public void uninstall() {
      
    }
    
  }
  
  /**
   * Step that writes the HA config properties through loadHAConfigProperties. On rollback, a
   * primary removes the HA files from the content store, and both roles delete the local HA config
   * file.
   */
  public class HAConfigModule implements Module {

    private JoinSiteRequest request;
    /**
     * Name of the file in the config dir that uninstall deletes. It is decoded once, at class
     * load.
     */
    private static final String haConfigFileName = unscramble("", 103, 57, 117, 101, 106, 63, 28, 20);
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        loadHAConfigProperties(request);
      } catch (Exception e) {
        logger.debug(e);
        throw new PortalException(e);
      }
    }

    @Override
    public void uninstall() {
      MachineMode mm = request.getMachineMode();
      // Only a primary deletes the shared HA files, since only the primary branch of
      // loadHAConfigProperties saves them. Errors are logged so that the local file delete below
      // still runs.
      if (mm == MachineMode.PRIMARY) {
        try {
          contentStore = getContentStore(request);
          contentStore.deleteHAConfigFiles(); 
        } catch (Exception ex) {
          logger.debug(ex.getLocalizedMessage());  
        }
        
      } else if (mm == MachineMode.STANDBY) {
        
      }
      // Runs for both roles. A missing file is skipped, and the result of delete is not checked.
      String filePath = PathFinder.getConfigDir() + File.separator + haConfigFileName;
      File c = new File(filePath);
      if (c.exists()) {
        c.delete();
      }
    }
  }
  
  /**
   * Step that records the master and standby host names in the content store's nodes properties
   * through storeMonitoringConfig. There is nothing to undo.
   */
  public class StoreMonitorConfigModule implements Module {
    
    private JoinSiteRequest request;
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;      
    }
    
    @Override
    public void install() {
      try {
        storeMonitoringConfig(request);
      } catch (Exception e) {
        String msg = e.getLocalizedMessage();
        throw new PortalException(msg);
      }
    }

    @Override
    public void uninstall() {
      
    }
    
  }
  
  public class WebAdaptorModule implements Module {

    private JoinSiteRequest request;
    
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }

    @Override
    public void install() {
      try {
        MachineMode mm = request.getMachineMode();
        if (mm == MachineMode.STANDBY) {
          
        }
      } catch (Exception e) {
        String msg = e.getLocalizedMessage();
        throw new PortalException(msg);
      } 
    }

    @Override
    public void uninstall() {
      
    }
    
  }
  
  /**
   * Checks that the portal data directory loaded by the constructor is set, exists and is
   * writable. Each failure becomes a PortalException carrying only the message.
   */
  public class ValidatePortalData implements Module {

    @Override
    public void initialize(JoinSiteRequest request) {
      //nothing to do here
    }

    @Override
    public void install() {
      try {
        checkPortalDataFolder();
      } catch (Exception ex) {
        throw new PortalException(ex.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
      //nothing to do here   
    }
    
  }
  
  /**
   * Checks that the install directory from PathFinder is non-empty and exists. It runs first in
   * updateHAConfig, so nothing else is attempted on a broken install.
   */
  public class ValidatePortalInstall implements Module {

    @Override
    public void initialize(JoinSiteRequest request) {
    //nothing to do here   
    }

    @Override
    public void install() {
      try {
        checkPortalInstallFolder();
      } catch (Exception ex) {
        throw new PortalException(ex.getLocalizedMessage());
      }
    }

    @Override
    public void uninstall() {
      //nothing to do here   
    }
    
  }
  
  /**
   * Step that prepares the local database for its role through configureDatabase. On rollback, a
   * standby stops its database and deletes its data directory, while a primary's database is left
   * running and in place.
   */
  public class ConfigureDatabaseModule implements Module {
    
    private JoinSiteRequest request;
    /**
     * Three encoded messages for this module, decoded lazily through decodeMessage in the same way
     * as the outer string table.
     */
    private static final String[] ENCODED_MESSAGES;
    private static final String[] DECODED_MESSAGES;

    static {
      String[] messages = new String[3];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // Same length-prefixed framing as the outer table, but with a single segment that starts
      // with a 12-character chunk.
      int chunkLength = 12;
      int position = -1;
      while (true) {
        position++;
        messages[count++] = unscramble(data.substring(position, position + chunkLength), 55, 31, 23, 61, 81, 103, 38, 98);
        position += chunkLength;
        if (position < dataLength) {
          chunkLength = data.charAt(position);
        } else {
          break;
        }
      }
      ENCODED_MESSAGES = messages;
      DECODED_MESSAGES = new String[3];
    }
    
    @Override
    public void initialize(JoinSiteRequest request) {
      this.request = request;
    }
    
    @Override
    public void install() {
      try {
        configureDatabase(request);
      } catch (Exception ex) {
        logger.debug(ex);
        // decodeMessage(12402, …) resolves slot 2: 12402 is 0x3072, and 0x3072 ^ 0x3070 = 2.
        logger.debug(decodeMessage(12402, 29008));
        String msg = ex.getLocalizedMessage();
        throw new PortalException(msg, ex);
      }
    }

    @Override
    public void uninstall() {
        // Rollback only tears down a standby. For any other mode it returns at once.
        if (request.getMachineMode() != MachineMode.STANDBY) {
            return;
        }
        try {
            // The server is stopped first so that its data directory is not removed while it is
            // running.
            if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, DB_PORT)) {
              logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
              PostgresUtil.stopServer(PathFinder.getDBHomeDir(), databaseDir, DB_PORT);       
            }
            boolean ok = FileUtil.deleteDir(databaseDir);
            if (!ok) {
               // The message is slot 0 + path + slot 1 (12400 ^ 0x3070 = 0, 12401 ^ 0x3070 = 1).
               // The throw is caught just below and only logged, so a failed delete does not stop
               // the rest of the rollback.
               throw new Exception(decodeMessage(12400, 13715) + databaseDir + decodeMessage(12401, -25708));    
            }
          } catch (Exception ex) {
            logger.debug(ex);
          }  
    }

    /**
     * Maps id to a slot by xoring with 0x3070 and keeping 16 bits, then decodes the entry once and
     * caches it. The unmask offset comes from the first character of the encoded text through
     * messageKeyOffset.
     */
    private static String decodeMessage(int id, int seed) {
      int index = (id ^ 0x3070) & 0xffff;
      if (DECODED_MESSAGES[index] == null) {
        String encoded = ENCODED_MESSAGES[index];
        DECODED_MESSAGES[index] = unmask(encoded, messageKeyOffset(encoded.charAt(0) & 0xff), seed);
      }
      return DECODED_MESSAGES[index];
    }

    /**
     * Lookup from a byte value (0 to 255) to the offset passed to unmask. Values not listed fall
     * to the default.
     */
    private static int messageKeyOffset(int index) {
      switch (index) {
        case 0: return 252; case 1: return 103; case 2: return 100; case 3: return 89; case 4: return 149; case 5: return 194; case 6: return 23; case 7: return 36;
        case 8: return 197; case 9: return 101; case 10: return 97; case 11: return 217; case 12: return 181; case 13: return 185; case 14: return 45; case 15: return 187;
        case 16: return 74; case 17: return 219; case 18: return 57; case 19: return 237; case 20: return 253; case 21: return 126; case 22: return 63; case 23: return 75;
        case 24: return 96; case 25: return 33; case 26: return 28; case 27: return 212; case 28: return 145; case 29: return 141; case 30: return 78; case 31: return 247;
        case 32: return 81; case 33: return 131; case 34: return 98; case 35: return 114; case 36: return 222; case 37: return 172; case 38: return 38; case 39: return 53;
        case 40: return 142; case 41: return 139; case 42: return 111; case 43: return 161; case 44: return 64; case 45: return 245; case 46: return 85; case 47: return 31;
        case 48: return 254; case 49: return 40; case 50: return 221; case 51: return 92; case 52: return 108; case 53: return 17; case 54: return 208; case 55: return 255;
        case 56: return 158; case 57: return 71; case 58: return 248; case 59: return 68; case 60: return 72; case 61: return 165; case 62: return 209; case 63: return 58;
        case 64: return 143; case 65: return 42; case 66: return 79; case 67: return 153; case 68: return 225; case 69: return 176; case 70: return 189; case 71: return 77;
        case 72: return 39; case 73: return 55; case 74: return 86; case 75: return 44; case 76: return 113; case 77: return 191; case 78: return 106; case 79: return 205;
        case 80: return 138; case 81: return 218; case 82: return 132; case 83: return 73; case 84: return 67; case 85: return 15; case 86: return 240; case 87: return 243;
        case 88: return 230; case 89: return 192; case 90: return 148; case 91: return 70; case 92: return 244; case 93: return 16; case 94: return 170; case 95: return 116;
        case 96: return 228; case 97: return 10; case 98: return 249; case 99: return 163; case 100: return 115; case 101: return 59; case 102: return 120; case 103: return 117;
        case 104: return 146; case 105: return 200; case 106: return 137; case 107: return 26; case 108: return 206; case 109: return 169; case 110: return 180; case 111: return 51;
        case 112: return 166; case 113: return 129; case 114: return 171; case 115: return 56; case 116: return 224; case 117: return 90; case 118: return 124; case 119: return 11;
        case 120: return 24; case 121: return 238; case 122: return 157; case 123: return 118; case 124: return 109; case 125: return 177; case 126: return 41; case 127: return 184;
        case 128: return 83; case 129: return 246; case 130: return 119; case 131: return 6; case 132: return 105; case 133: return 1; case 134: return 236; case 135: return 4;
        case 136: return 9; case 137: return 179; case 138: return 107; case 139: return 99; case 140: return 49; case 141: return 140; case 142: return 227; case 143: return 60;
        case 144: return 220; case 145: return 27; case 146: return 239; case 147: return 65; case 148: return 147; case 149: return 88; case 150: return 159; case 151: return 210;
        case 152: return 223; case 153: return 30; case 154: return 37; case 155: return 175; case 156: return 151; case 157: return 32; case 158: return 54; case 159: return 234;
        case 160: return 178; case 161: return 34; case 162: return 130; case 163: return 231; case 164: return 154; case 165: return 150; case 166: return 82; case 167: return 121;
        case 168: return 135; case 169: return 128; case 170: return 136; case 171: return 8; case 172: return 13; case 173: return 46; case 174: return 202; case 175: return 112;
        case 176: return 5; case 177: return 47; case 178: return 52; case 179: return 3; case 180: return 122; case 181: return 199; case 182: return 198; case 183: return 84;
        case 184: return 215; case 185: return 229; case 186: return 164; case 187: return 168; case 188: return 43; case 189: return 233; case 190: return 186; case 191: return 156;
        case 192: return 21; case 193: return 22; case 194: return 61; case 195: return 123; case 196: return 242; case 197: return 155; case 198: return 2; case 199: return 195;
        case 200: return 19; case 201: return 241; case 202: return 204; case 203: return 160; case 204: return 80; case 205: return 214; case 206: return 12; case 207: return 167;
        case 208: return 213; case 209: return 250; case 210: return 95; case 211: return 211; case 212: return 207; case 213: return 48; case 214: return 93; case 215: return 235;
        case 216: return 188; case 217: return 87; case 218: return 152; case 219: return 203; case 220: return 18; case 221: return 91; case 222: return 7; case 223: return 25;
        case 224: return 20; case 225: return 133; case 226: return 66; case 227: return 193; case 228: return 127; case 229: return 76; case 230: return 29; case 231: return 232;
        case 232: return 162; case 233: return 144; case 234: return 173; case 235: return 125; case 236: return 216; case 237: return 102; case 238: return 183; case 239: return 0;
        case 240: return 190; case 241: return 62; case 242: return 50; case 243: return 14; case 244: return 182; case 245: return 134; case 246: return 35; case 247: return 251;
        case 248: return 110; case 249: return 196; case 250: return 174; case 251: return 69; case 252: return 201; case 253: return 94; case 254: return 104;
        default: return 226;
      }
    }
    
  }

  /**
   * Construction fails fast. loadConfiguration throws if the site has no config store connection
   * or if the portal properties lack the data directory key.
   */
  public PortalHAHelper() throws Exception {
    loadConfiguration();
  }
  
  /**
   * Reads the database connection settings from the config store connection and the directory
   * paths from a properties file in the config dir.
   */
  private void loadConfiguration() throws Exception {
    try {
      // A failure to get the connection is swallowed here and reported just below as
      // SiteNotInitializedException, so callers see one error type for both a missing and a failed
      // connection.
      configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
    } catch (Exception e) {
      //ignore; exception thrown below
    }
    try {
      if (configStoreConnection == null) {
        throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED);
      }
    } catch (Exception ex) {
       throw wrapException(ex);
    }
    // Keys are encoded. For example, id -10341 is 0xffffd79b, and xoring with 0xffffd791 gives
    // slot 10.
    jdbcUrl = configStoreConnection.getString(decodeString(-10341, -31563));
    driverClassName = configStoreConnection.getString(decodeString(-10360, -15348));
    dbUser = configStoreConnection.getString(decodeString(-10333, -1422));
    dbPassword = configStoreConnection.getString(decodeString(-10339, 30316));
    String portalPropertiesFilePath = PathFinder.getConfigDir() + File.separator + decodeString(-10301, -28555);
    try {
      // The true flag makes the data directory key required, so a missing key throws
      // PROPERTY_NOT_FOUND. The shared directory key is optional and comes back null when absent.
      // readPropertyFromFile reloads the file on each call.
      portalDataDir = readPropertyFromFile(portalPropertiesFilePath, decodeString(-10250, -9607), true);
      sharedDir = readPropertyFromFile(portalPropertiesFilePath, decodeString(-10242, -641), false);
      // Fallback when the property is missing: portalDataDir plus a fixed subfolder name.
      if (sharedDir == null) {
        sharedDir = portalDataDir + File.separator + decodeString(-10246, -7556);
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    try {
      // The database data directory and the database config directory follow the same
      // optional-with-fallback rule. configureDatabase, unlockPostgressDB and the standby rollback
      // build their paths from them.
      databaseDir = readPropertyFromFile(portalPropertiesFilePath, decodeString(-10352, -14182), false);
      if (databaseDir == null) {
        databaseDir = portalDataDir + File.separator + decodeString(-10265, -310);
      }      
    } catch (Exception e) {
      throw wrapException(e);
    }
    try {
      dbConfigDir = readPropertyFromFile(portalPropertiesFilePath, decodeString(-10327, 16647), false);
      if (dbConfigDir == null) {
        dbConfigDir = portalDataDir + File.separator + decodeString(-10271, -7557);
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  
  /**
   * Entry point. It resolves the content store, records the local host name, picks the peer node
   * list by role and then runs updateHAConfig. A primary fails when HA files already name a
   * master: another host as master fails outright, while this host as master fails only when more
   * than one portal machine is registered. A standby reads the master and standby entries from the
   * HA config and removes itself, so the request's nodes list only its peers.
   */
  public void configurePortalHASite(JoinSiteRequest request) {
    try {
      MachineMode machineMode = request.getMachineMode();
      contentStore = getContentStore(request);
      String machineNames = request.getMachineName();
      // Set before any module runs, because validation and the modules compare against this static
      // field.
      localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      if (machineMode == MachineMode.PRIMARY) {
        // Called with PRIMARY, so only the empty-list and blank-first-entry checks apply. The
        // standby membership check there is not reached from this path.
        validateMachineNames(machineNames, machineMode);
        EnhancedProperties p = contentStore.getNodesProperties();
        // Existing HA files that name this host as master are accepted unless the site already has
        // more than one portal machine, so setup can rerun on a primary that has no standby yet.
        if (hasHAConfiguration(contentStore)) {
          String master = p.getString(decodeString(-10253, 19847));
          if (IPUtil.isHostIdentical(master, PortalHAHelper.localHostName)) {
            if (isPortalHA()) {
              throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS);
            }
          } else {
              throw new PortalException(AdminLogCode.PORTAL_HA_SITE_EXISTS_JOINS);
          }
        }
      } else if(machineMode == MachineMode.STANDBY) {
        // A standby requires the shared content to validate first, because the master and standby
        // entries are read from it.
        contentStore.validateSharedContent();
        String standbyNodes = getHAConfigProperty(decodeString(-10286, -12832));
        String nodes = getHAConfigProperty(decodeString(-10253, 19847));
        // The standby list is appended only when it is non-empty, so an empty list does not add a
        // trailing comma.
        if (StringUtils.isNotEmpty(standbyNodes))
        nodes += "," + standbyNodes;
        machineNames = excludeHostFromList(PortalHAHelper.localHostName, nodes);
      }

      // The database directory travels on the request so that later rollback code (resetJdbcUrl,
      // recoverDatabase) can find it.
      request.setNodes(machineNames);
      request.setDbDir(databaseDir);
      updateHAConfig(request);
    } catch (Exception e) {
       logger.debug(e);
       // Failures from inside updateHAConfig arrive here after its rollback has already run.
       throw new PortalException(e);
    }
  }
  
  /**
   * @return true if the portal is HA configured
   */
  public static boolean isPortalHA() throws Exception {
    // HA means the config store lists more than one portal machine. A null store or a null list
    // counts as not HA.
    boolean isHA = false;
    ConfigStore configStore = ConfigStoreFactory.getConfigStore();
    if (configStore != null) {
      ArrayList<?> portals = configStore.getAllPortalMachines();
      try {
        if ((portals != null) && (portals.size() > 1)) {
          isHA = true;
        }        
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    }
    return isHA;
  }
  
  /**
   * True when both the HA config and nodes properties exist and the nodes properties hold the
   * master key. A present but empty master value still counts.
   */
  private static boolean hasHAConfiguration(ContentStore store)throws Exception {
    boolean yes = false;
    EnhancedProperties ap = store.getPortalHAConfigProperties();
    EnhancedProperties np = store.getNodesProperties();
    try {
      if ((ap == null) || (np == null) || !np.containsKey(decodeString(-10253, 19847))) {
        yes = false;
      } else {
        yes = true;
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    return yes;
  }
  
  /**
   * Loads the whole file on each call. A missing key returns null unless the value flag (meaning
   * required) is set, in which case PROPERTY_NOT_FOUND is thrown. Read errors become a
   * PortalException carrying only the message.
   */
  private String readPropertyFromFile(String filePath, String propertyName, boolean value) {
    Properties prop = new Properties();
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filePath);
      prop.load(fis);
    } catch (Exception e) {
      throw new PortalException(e.getLocalizedMessage());
    }
    try {
      if (!prop.containsKey(propertyName) && value) {
        throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
      }
    } catch (RuntimeException e) {
      throw wrapException(e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception ex) {
          //best effort
        }
      }
    }
    return prop.getProperty(propertyName);
  }
  
  /**
   * Returns the value of the given key; throws if the key is required but missing.
   * */
  private String getRequiredProperty(EnhancedProperties prop, String key, boolean required) {
    try {
      // Callers in this class pass required=true, so for them an absent key ends in
      // PROPERTY_NOT_FOUND.
      if (!prop.containsKey(key) && required) {
        throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
      }
    } catch (SiteNotInitializedException e) {
      throw wrapException(e);
    }
    return prop.getProperty(key).toString();
  }
  
  /**
   * Primary: requires the web and database servers to be running, writes the encrypted content
   * store JSON and this host as master into the HA config, and makes sure a replication credential
   * exists. Standby: refuses to join if this host already appears among the master or standby
   * nodes. Both roles then write a local properties file in the config dir with two fixed integer
   * settings.
   */
  public void loadHAConfigProperties(JoinSiteRequest request) throws Exception {
    MachineMode mm = request.getMachineMode();
    contentStore = getContentStore(request);
    String contentStoreJson = request.getContentStoreJson();
    if (mm == MachineMode.PRIMARY) {
       // Both servers must be up, because later steps save through the content store and check the
       // admin credential through the site's system manager.
       if (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
          throw new PortalException(AdminLogCode.PORTAL_NOT_RUNNING);
       }
       if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, 7654)) {
           throw new PortalException(AdminLogCode.PORTAL_NOT_RUNNING);
       }
       
       EnhancedProperties p = new EnhancedProperties();
       // The content store JSON is stored encrypted through ConfigUtil. This call replaces any
       // earlier HA config properties with a fresh set of two entries.
       p.setProperty(decodeString(-10348, 3978), ConfigUtil.encryptContentStoreJson(contentStoreJson));            
       p.setProperty(decodeString(-10253, 19847), localHostName);
       contentStore.savePortalHAConfigProperties(p);
       ConfigStore configStore = null;
       try {
         configStore = ConfigStoreFactory.getConfigStore();
       } catch (Exception ex) {
         throw new PortalException(ex.getLocalizedMessage());
       }
       
       // The properties are read back after the save. A null result fails the step with
       // HA_CONFIG_PROP_NOT_FOUND.
       p = contentStore.getPortalHAConfigProperties();
       if (p == null) {
         throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
       }
       DatabaseUserCredential userCred = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
       // A replication user is created only when none exists, so repeat runs keep the first
       // credential. The name is an encoded prefix plus the current time in milliseconds, and the
       // password is a random AES key from KeyGen.
       if (userCred == null) {
          long ct = System.currentTimeMillis();
          String userName = decodeString(-10343, -6278) + ct;
          String password = KeyGen.generateRandomAESKey();
          DatabaseUserCredential userCredential = new DatabaseUserCredential();
          userCredential.setUsername(userName);
          userCredential.setPassword(password);
          userCredential.setUserType(DatabaseUserCredential.UserType.REPLICATION);
          configStore.putDatabaseUserCredential(userCredential);
       }
       contentStore.savePortalHAConfigProperties(p);
       verifyDbAdminCredential();
    } else if (mm == MachineMode.STANDBY) {
      EnhancedProperties nodesProp = contentStore.getNodesProperties();
      String master = getMasterNode(nodesProp);
      // The master is appended to the standby list with a literal comma, so the membership test
      // covers both roles.
      String nodes = getStandbyNodes(nodesProp) + "," + master;
      if (isInside(PortalHAHelper.localHostName, nodes)) {
        throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
      }
    } 
    // Written for both roles after the role checks. A fresh PropertiesConfiguration holding two
    // keys, set to 1 and 3, is saved to this path.
    String mp = PathFinder.getConfigDir() + File.separator + decodeString(-10340, 11445);
    File f = new File(mp);
    PropertiesConfiguration prop = new PropertiesConfiguration();
    prop.setProperty(decodeString(-10291, 27134), 1);
    prop.setProperty(decodeString(-10355, 20193), 3);
    prop.save(f); 
  }
  
  /**
   * Reads the required master key, splits it with the encoded separator and accepts exactly one
   * non-empty entry, which it returns trimmed. Null properties throw MASTER_PROP_FILE_NOT_FOUND.
   */
  private String getMasterNode(EnhancedProperties nodesProperties) throws Exception {
    String masterNode = null;
    if (nodesProperties != null) {
      masterNode = getRequiredProperty(nodesProperties, decodeString(-10253, 19847), true);  
      String[] masterAddress = masterNode.split(decodeString(-10366, -2404));
      try {
        // More than one piece means several masters were recorded, which this method rejects.
        if (masterAddress.length > 1) {
          throw new PortalException(AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
        }
        // An empty master value splits to a single empty piece, and that case is caught here.
        if (masterAddress[0].isEmpty()) {
          throw new PortalException(AdminLogCode.MASTER_PROP_FILE_EMPTY);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      masterNode = masterAddress[0].trim();
      return masterNode;
    } else {
      throw new PortalException(AdminLogCode.MASTER_PROP_FILE_NOT_FOUND);
    }
  }
  
  /**
   * Returns the required standby list after checking, through getMasterNode, that the master entry
   * is well formed and not among the standbys. Null properties return null instead of throwing.
   */
  private String getStandbyNodes(EnhancedProperties nodesProperties) throws Exception {
    String standbyNodes = null;
    if (nodesProperties != null) {
      String masterNode = getMasterNode(nodesProperties);
      standbyNodes = getRequiredProperty(nodesProperties, decodeString(-10286, -12832), true);
      try {
        if (isInside(masterNode, standbyNodes)) {
          throw new PortalException(AdminLogCode.MACHINE_ALREADY_ADDED_TO_SITE);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    }
    return standbyNodes;
  }

  /**
   * Fails with INVALID_CREDENTIALS_FOR_DB when the system manager's isDBAdminCredentialEqual check
   * returns false.
   */
  private void verifyDbAdminCredential() throws Exception {
    SiteManager sm = SiteManager.getInstance();
    try {
      if (!sm.getSystemManager().isDBAdminCredentialEqual()) {
        throw new PortalException(AdminLogCode.INVALID_CREDENTIALS_FOR_DB);
      }  
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    
  }
  
  /**
   * Checks portal install folder and throws exception if folder not exists or empty.
   * */
  private void checkPortalInstallFolder() throws Exception {
    String p = PathFinder.getPortalHomeDir();
    try {
      if (p.isEmpty()) {
        throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_EMPTY);
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    try {
      if (!new File(p).exists()) {
        throw new PortalException(AdminLogCode.PORTAL_INSTALL_FOLDER_NOT_EXISTS);
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
  }
  
  /**
   * Checks portal data folder and throws exception if folder not exists or empty.
   * */
  private void checkPortalDataFolder() throws Exception {
    try {
      // Checks run in order (empty path, then existence, then write access), so the error code
      // names the first problem found.
      if (portalDataDir.isEmpty()) {
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_EMPTY);
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    try {
      if (!new File(portalDataDir).exists()) {
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_NOT_EXISTS);
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    try {
      if (!FileUtil.canWrite(portalDataDir)) {
        throw new PortalException(AdminLogCode.PORTAL_DATA_FOLDER_HAS_NO_WRITE_ACCESS);
      }
    } catch (Exception ex) {
      throw wrapException(ex);    
    }
  }
  
  /**
   * Validates the machine names given in the request.
   */
  private static void validateMachineNames(String machineNames, MachineMode mm) throws Exception {
    try {
      // An empty list is rejected before splitting, with OTHER_MACHINES_NAMES_EMPTY.
      if (StringUtil.normalize(machineNames, StringUtil.LOWER).equalsIgnoreCase("")) {
        throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_EMPTY);
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
    String[] list = machineNames.split(decodeString(-10366, -2404));
    try {
      // length < 1 covers input made only of separators, since split drops trailing empty strings.
      // A blank first entry is also rejected, but later blank entries pass.
      if ((list.length < 1) || (list[0].equalsIgnoreCase(""))) {
        throw new PortalException(AdminLogCode.OTHER_MACHINES_NAMES_INVALID);
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    try {
      if (localHostName == null) {
        localHostName = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    try {
      // In standby mode the local host must appear in the given list. configurePortalHASite calls
      // this method only for a primary.
      if (mm == MachineMode.STANDBY) {
        if (!isInside(localHostName, machineNames)) {
          throw new PortalException(AdminLogCode.JOIN_SITE_MACHINE_NOT_IN_LIST);
        }
      } 
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  
  /**
   * Writes localHostName into the HA config properties under an encoded key. contentStore must
   * already be set, because setProperty throws otherwise.
   */
  private void storeLocalHostName() throws Exception {
    setProperty(decodeString(-10329, 25745), localHostName);
  }
  
  /**
   * Adds this host to an HA config list property through appendToHAConfigProperty, which does not
   * add it twice.
   */
  private void addLocalHostToNodes() throws Exception {
    appendToHAConfigProperty(localHostName, decodeString(-10306, -15648));
  }

  /**
   * A plain TCP connect with a 5-second timeout. Any failure, including an unknown host, counts as
   * unreachable, and the socket is closed either way.
   */
  private boolean isPortReachable(String hostName, int port) {
    Socket socket = new Socket();
    boolean portConnected = false;
    try {
      socket.setReuseAddress(true);
      socket.connect(new InetSocketAddress(hostName, port), 5000);
      portConnected = socket.isConnected();
    } catch (Exception ex) {
      //best effort
    } finally {
      try {
       socket.close();
      } catch (Exception e) {
       //best effort
      }
    }
    return portConnected;
  }

  /**
   * Two-stage probe. First the TCP port must answer; then a JDBC connection to the master must
   * open, using the port and database name from AdminProperties and the local config store's user
   * and password. The port argument is used only for the TCP check.
   */
  private boolean canConnectToMaster(String machine, int port)  {
    boolean readyToJoin = false;
    if (isPortReachable(machine, port)) {
      String portStr = AdminProperties.get(decodeString(-10256, 16789));
      String dbName = AdminProperties.get(decodeString(-10251, 12414));
      StringBuilder url = new StringBuilder();
      // The URL is an encoded prefix followed by host:port/dbName.
      url.append(decodeString(-10245, -18807)).append(machine).append(":").append(portStr).append("/").append(dbName);
      ConfigStoreConnection cs = null;
      Connection conn = null;
      try {
        try {
          // If the lookup fails, cs stays null. The resulting failure on the next call lands in
          // the outer catch and is logged as a failed connect, so the method returns false.
          cs = ConfigStoreFactory.getConfigStoreConnection();  
        } catch (Exception e) {
          //ignore: exception thrown eventually
        }
        
        conn = DriverManager.getConnection(url.toString(), cs.getString(decodeString(-10333, -1422)), 
            cs.getString(decodeString(-10361, -29324)));
        if (conn != null) {
          readyToJoin = true;
        } 
      } catch (Exception e) {
        String msg = AdminLogCode.JOIN_SITE_FAILED_TO_CONNECT_TO_MASTER + e.getLocalizedMessage();
        logger.debug(msg);
      } finally {
        try {
          // conn may still be null here; any exception from closing it is ignored.
          conn.close();
        } catch (Exception ex) {
          //best effort
        }
      }
    }
    return readyToJoin;
  }
  
  /**
   * Waits up to 30 seconds until the master database accepts connections.
   * @throws Exception
   */
  public void checkMasterHealth(EnhancedProperties nodesProps) throws Exception {
    if (nodesProps != null) {
      String master = getMasterNode(nodesProps);
      // Polls every 500 ms. The deadline is checked only after a failed probe, so a probe that
      // blocks for up to its 5-second socket timeout can push the total past 30 seconds.
      long ct = System.currentTimeMillis();
      long timeToExit = ct + 30000L;
      while (!canConnectToMaster(master, DB_PORT)) {
        try {
          if (System.currentTimeMillis() > timeToExit) {
            throw  new PortalException(AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN);
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        Thread.sleep(500L);
      } 
    } else {
      // Null nodes properties fail at once, without probing.
      throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
    }
  }
  
  /**
   * @return: true if host is found in the list otherwise false
   */
  public static boolean isInside(String hostName, String nodeList) throws Exception {
    
    boolean isInList = false;
    // A blank host or a blank list means not found, and no lookups are made.
    if (StringUtils.isAnyBlank(hostName, nodeList)) {
      return isInList;
    }
    // The list is normalized to lower-case fully qualified names first. Equality is then left to
    // IPUtil.isHostIdentical, and the first match ends the scan.
    nodeList = normalizeHostList(nodeList);
    String[] nodes = nodeList.split(decodeString(-10366, -2404));
    for (int i = 0; i < nodes.length; i++) {
      String node = nodes[i];
      try {
        if (StringUtils.isNotBlank(node)) {
          if (IPUtil.isHostIdentical(hostName, node)) {
            isInList = true;
            break;
          }
        }
      } catch(Exception ex) {
        throw wrapException(ex);
      }
    }
    return isInList;
  }
  
  /**
   * Removes the specified host name or IP from a list.
   */
  private static String excludeHostFromList(String hostName, String nodeList) throws Exception {
    String normalizedHostList = normalizeHostList(nodeList);
    String updatedList = "";
    // Splits on the string in slot 85 ((-10300 ^ 0xffffd791) & 0xffff), while isInside and
    // normalizeHostList use slot 19. Entries not identical to hostName are rejoined with commas.
    String[] nodes = normalizedHostList.split(decodeString(-10300, -28048));
    for (int i = 0; i < nodes.length; i++) {
      try {
        if (!IPUtil.isHostIdentical(nodes[i], hostName)) {
          // != compares references here. It is true once updatedList has been reassigned away from
          // the literal it started as.
          if (updatedList != "") {
            updatedList += "," + nodes[i];
          } else {
            updatedList = nodes[i];
          }
        }
      } catch(Exception ex) {
        throw wrapException(ex);
      }
    }
    return updatedList;
  }
  
  /**
   * Reads, normalizes and rewrites one HA config list. An empty list becomes the value alone,
   * after which the contains test holds, so the value is not appended twice. Presence is a
   * substring test, so a value contained in a longer entry counts as present.
   */
  private void appendToHAConfigProperty(String value, String propertyName) throws Exception {
    String currentValue = getHAConfigProperty(propertyName);
    currentValue = normalizeHostList(currentValue);
    if (currentValue.equalsIgnoreCase("")) {
      currentValue = value;
    }
    if (!currentValue.contains(value)) {
      currentValue += "," + value;
    }
    setProperty(propertyName, currentValue);
  }
  
  /**
   * Goal is to remove empty entries in list and add fully qualified domain names.
   */
  private static String normalizeHostList(String list) throws Exception {
    String newList = "";
    if (StringUtils.isBlank(list)) {
      return newList;
    }
    String[] values = list.split(decodeString(-10366, -2404));
    for (int j = 0; j < values.length; j++) {
      String hostName = values[j];
      try {
        if (!hostName.equalsIgnoreCase("")) {
          // An entry equal, after lower-casing, to the encoded literal in slot 104 is replaced by
          // this machine's lower-cased fully qualified name. Other entries are resolved through
          // IPUtil.getFQHostName and then lower-cased.
          if (StringUtil.normalize(hostName, StringUtil.LOWER).equalsIgnoreCase(decodeString(-10247, -7151))){
            String localhost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
            hostName = localhost;
          } else {
            hostName = IPUtil.getFQHostName(hostName);
            hostName = StringUtil.normalize(hostName, StringUtil.LOWER);
          }
          if (j == 0) {
            newList = hostName;
          } else {
            newList += "," + hostName;
          }
        }
      } catch(Exception ex) {
        throw wrapException(ex);
      }
    }
    return newList;
  }
  /**
   * This method will add the specified machine to the site.
   */
  public void updateHAConfig(JoinSiteRequest request) throws Exception {
    // The guard is read once at entry. If it is non-null, the rollback below stops after the first
    // uninstall.
    int[] currentGuard = getGuard();
    // Each module is pushed before its install runs, so a module whose install throws is
    // uninstalled itself during rollback.
    Stack<Module> commands = new Stack<Module>();
    try {
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_INSTALL);
     // Fixed order: install check, data check, HA config, node record, JDBC URL (join-site only),
     // database, token config, server directory. Later steps rely on earlier ones; for example,
     // configureDatabase reads the master from the nodes properties that StoreMonitorConfigModule
     // wrote.
     Module vi = new ValidatePortalInstall();
     vi.initialize(request);
     commands.push(vi);
     vi.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_INSTALL);
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATE_PORTAL_DATA);
     Module vd = new ValidatePortalData();
     vd.initialize(request);
     commands.push(vd);
     vd.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_VALIDATED_PORTAL_DATA);
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_CREATE_HA_CONFIG);
     Module hc = new HAConfigModule();
     hc.initialize(request);
     commands.push(hc);
     hc.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_HA_CONFIG_CREATED);
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORE_MONITOR_CONFIG_MODULE);
     Module smc = new StoreMonitorConfigModule();
     smc.initialize(request);
     commands.push(smc);
     smc.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_STORED_MONITOR_CONFIG_MODULE);
     // Only join-site requests switch the JDBC URL. Other site modes keep the current config store
     // connection.
     if (request.getSiteMode() == SiteMode.JOINSITE) {
       logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATE_JDBC_URL);
       Module jdbcUrl = new UpdateJdbcUrlModule();
       jdbcUrl.initialize(request);
       commands.push(jdbcUrl);
       jdbcUrl.install();
       logger.log(Level.INFO, AdminLogCode.JOIN_SITE_UPDATED_JDBC_URL);
     }
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZE_DATABASE);
     Module db = new ConfigureDatabaseModule();
     db.initialize(request);
     commands.push(db);
     db.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_INTIALIZED_DATABASE);
     logger.log(Level.INFO, AdminLogCode.JOIN_UPDATE_TOKEN_CONFIG);
     Module tokenConfig = new TokenConfigModule();
     tokenConfig.initialize(request);
     commands.push(tokenConfig);
     tokenConfig.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_UPDATED_TOKEN_CONFIG);
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDIT_DIRECTORY);
     Module ed = new EditDirectoryModule();
     ed.initialize(request);
     commands.push(ed);
     ed.install();
     logger.log(Level.INFO, AdminLogCode.JOIN_SITE_EDITED_DIRECTORY);
    } catch (Throwable ex) {
      logger.debug(ex);
      try {
        // Pops in reverse install order. With a non-null guard from entry, the loop stops after
        // one uninstall and increments AdminLogCode's guard counter. Otherwise it uninstalls the
        // remaining modules unless one of them throws.
        while(!commands.empty()) {
          Module command = commands.pop();
          command.uninstall();
          if (currentGuard != null) {
            AdminLogCode.setGuardCounter(AdminLogCode.getGuardCounter() + 1);
            break;
          }
        }
      } catch (Exception e) {
        // An exception from an uninstall ends the loop, and the modules still on the stack stay
        // installed. The original error is still rethrown below.
        logger.debug(decodeString(-10278, 10301));
        logger.debug(e);
      }
      String errMsg = ex.getLocalizedMessage();
      throw new PortalException(errMsg, ex);
    }
  }
  
  /**
   * Restores the database in the request's directory. It creates a backup marker when the status
   * check matches, stops a running server, copies OS-specific templates over an encoded file in
   * that directory, substitutes the owning user and starts the server. Errors are only logged, so
   * callers carry on.
   */
  private void recoverDatabase(JoinSiteRequest request) {
      try {
          String newDatabaseLocation = request.getDbDir();
          ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
          String osjUser = connection.getString(decodeString(-10305, -25779));
          String osjFile = newDatabaseLocation + File.separator + decodeString(-10336, -1911);
          String newDBConfFile = dbConfigDir + File.separator + decodeString(-10268, -25189) + File.separator
              + decodeString(-10244, -19657);
          try {
            // The marker is created only when the status returned by getBackupStatus equals the
            // encoded value in this comparison.
            if (getBackupStatus(newDatabaseLocation).equals(decodeString(-10290, 30939))) {
              createBackupMarkerFile(newDatabaseLocation); 
            }
          } catch (Exception e) {
            throw wrapException(e);
          }  
          try {
            // The server must be down before its file is replaced. This running check is given the
            // user name read from the config store.
            if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), newDatabaseLocation, DB_PORT, osjUser)) {
              logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
              PostgresUtil.stopServer(PathFinder.getDBHomeDir(), newDatabaseLocation, DB_PORT);
            }    
          } catch (Exception e) {
            throw wrapException(e);
          } 
          try {
              // Two template files are copied per OS. The second goes to the target name plus an
              // encoded suffix, so both land next to each other in the data directory.
              if (OSUtil.isWindows()) {
                  FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-10282, 26508), osjFile, true);
                  FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-10254, -13790),
                      osjFile + decodeString(-10274, -24594), true);
              } else {
                  FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-10321, 23819), osjFile, true);
                  FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + decodeString(-10328, 6033),
                      osjFile + decodeString(-10314, 28984), true);
              }
          } catch (Exception e) {
            throw wrapException(e);
          }
          // Replaces an encoded placeholder in the copied file with the user name from the config
          // store, then writes the file back.
          TemplateEditor oe = new TemplateEditor(osjFile).replace(decodeString(-10358, 32670), osjUser);        
          oe.write();
          try {
              if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), newDatabaseLocation, DB_PORT, osjUser)) {
                  logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
                  PostgresUtil.startServer(PathFinder.getDBHomeDir(), databaseDir, newDBConfFile, DB_PORT);
              }
          } catch (Exception e) {
              throw wrapException(e);
          }
      } catch (Exception ex) {
         logger.debug(ex);
      }
  }   
  
  /**
   * Restores a file from the temporary portal backup directory into the web server folder.
   */
  private void restoreWebServerBackup() throws Exception {
    String file = decodeString(-10323, -13954);
    // The destination is the web server home plus three encoded folder names plus the file name.
    // The source is the same file name in ConfigUtil's temporary backup directory.
    String destinationFolder = PathFinder.getWebServerHomeDir() + File.separator + decodeString(-10279, -24531)
        + File.separator + decodeString(-10359, -28507) + File.separator + decodeString(-10304, 13400)
        + File.separator + file;
    String sourceFolderPath = ConfigUtil.getTempPortalBackupDirectory() + File.separator + file;
    FileUtil.copyFile(sourceFolderPath, destinationFolder, true);
  }
  
  /**
   * The purpose is to get backup status by checking existence of marker file in newDatabaseLocation
   * @param newDatabaseLocation
   * @returns backupStatus
   */
  private String getBackupStatus(String newDatabaseLocation) throws Exception {
    // The marker sits directly in newDatabaseLocation, and the two possible return values are
    // encoded constants.
    File file = new File(newDatabaseLocation, decodeString(-10311, -23431));
    try {
      return file.exists() ? decodeString(-10310, 23039) : decodeString(-10308, -11666);
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  
  /**
   * Creates the marker file whose path is read from the info file in backupLocation.
   * @param backupLocation
   * @throws Exception
   */
  private void createBackupMarkerFile(String backupLocation) throws Exception {
    File file = null;
    File infoFile = new File(backupLocation, decodeString(-10363, 3217));
    // Returns quietly when the info file is absent. Otherwise it reads one property, takes the
    // path from it, creates an empty file there and then sleeps for 10 seconds.
    if (!infoFile.exists()) {
      return;
    }
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(infoFile);
      Properties properties = new Properties();
      properties.load(fis);
      String infoFileContent = properties.getProperty(decodeString(-10316, -20096));
      if (infoFileContent != null) {
        // Keeps the text before the first '#', trims it and removes matches of an encoded regex.
        // For example, "/data/x.marker # note" becomes "/data/x.marker" before the regex step.
        String filePathStr = infoFileContent.split("#")[0].trim().replaceAll(decodeString(-10346, 1779), "");
        file = new File(filePathStr);
        System.out.println(file.getAbsolutePath());
      }
    } finally {
      try {
        fis.close();
      } catch (Exception e) {
        //best effort
      }
    }
    try {
      if(file != null) {
        // createNewFile leaves an existing file untouched and returns false. That result is not
        // checked.
        file.createNewFile();
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    // Fixed 10-second pause after the marker is written. recoverDatabase then goes on to stop the
    // server.
    Thread.sleep(10000);
  }
  
   /**
    * Stores the master and standby node names in the nodes properties of the content store.
    *
    * @param request JoinSiteRequest
    * @throws Exception
    */
   public void storeMonitoringConfig(JoinSiteRequest request) throws Exception {
      MachineMode machinemode = request.getMachineMode();
      contentStore = getContentStore(request);
      EnhancedProperties p = contentStore.getNodesProperties();
      // A primary starts a fresh nodes record, with itself as master and an empty standby list,
      // replacing whatever was stored.
      if (machinemode == MachineMode.PRIMARY) {
         EnhancedProperties sp = new EnhancedProperties();
         sp.setProperty(decodeString(-10253, 19847), localHostName);
         sp.setProperty(decodeString(-10286, -12832), "");
         contentStore.saveNodesProperties(sp);
      } 
      
      if (machinemode == MachineMode.STANDBY) {
        // A standby appends itself to the stored list, and getStandbyNodes also rejects a record
        // whose master appears among the standbys. For example, "" becomes "hostb" on hostb, and
        // running again on hostb with list "hostb" throws JOIN_SITE_ALREADY_CONFIGURED.
        String standbyNodes = getStandbyNodes(p);
        if (standbyNodes.isEmpty()) {
          standbyNodes = localHostName;  
        } else {
          try {
            if (isInside(localHostName, standbyNodes)) {
              throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);
            }
          } catch (Exception ex) {
            throw wrapException(ex);
          }
          standbyNodes += "," + localHostName;
        }
        p.setProperty(decodeString(-10286, -12832), standbyNodes);
        contentStore.saveNodesProperties(p);
     }
   }
   
   /**
    * Waits up to five minutes, polling every 500 ms, for the web server. It then requires a
    * configured site and sets the path of the named server directory through editDirectoryLocal. A
    * missing directory throws UNABLE_TO_FIND_SERVER_DIRECTORY.
    */
   public void editDirectory(String filePath, String dirName) throws Exception {
     //wait up to 5 minutes for the web server to be running
     long ct = System.currentTimeMillis();
     // 1000 * 60 * 5 = 300000 ms, computed in int and well within range before it is added to the
     // long timestamp.
     long timeToExit = ct + (1000 * 60 * 5);
     while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
       try {
         if (System.currentTimeMillis() > timeToExit) {
           throw  new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
         }
       } catch (Exception e) {
         throw wrapException(e);
       }
       Thread.sleep(500L);
     }
     SiteManager.getInstance().assertSiteConfigured();
     ServerDirectory sd = SiteManager.getInstance().getSystemManager().getServerDirectory(dirName);
     try {
       if (sd == null) {
         throw new PortalException(AdminLogCode.UNABLE_TO_FIND_SERVER_DIRECTORY);
       }
     } catch (Exception e) {
       throw wrapException(e);
     }
     sd.setDirectoryPath(filePath);
     SiteManager.getInstance().getSystemManager().editDirectoryLocal(sd);
   }
   
   /**
    * Same five-minute web server wait as editDirectory, after which the properties are passed to
    * the system manager.
    */
   public void updateSystemProperties(SystemProperties systemProperties) throws Exception {
      //wait up to 5 minutes for the web server to be running
      long ct = System.currentTimeMillis();
      long timeToExit = ct + (1000 * 60 * 5);
      while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
        try {
          if (System.currentTimeMillis() > timeToExit) {
            throw  new PortalException(AdminLogCode.FAILED_TO_START_WEB_SERVER_TIMEDOUT);
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        Thread.sleep(500L);
      }
      SiteManager.getInstance().assertSiteConfigured();
      SiteManager.getInstance().getSystemManager().updateSystemProperties(systemProperties);
   }
   
   /**
    * Updates the JDBC URL of the config store connection when joining a site.
    * @param request
    * @throws Exception
    */
   public void updateJdbcUrl(JoinSiteRequest request) throws Exception {
     SiteMode siteMode = request.getSiteMode();
     try {
       // Reuses contentStore when it is already set, unlike several methods here that reload it
       // from the request every time.
       if (contentStore == null) {
          contentStore = getContentStore(request);
       }  
     } catch (Exception e) {
       throw wrapException(e);
     }
     if (siteMode == SiteMode.JOINSITE) {
         // Join-site only. Builds a file path under databaseDir, lets HAConfigUtil rewrite the
         // connection's URL from it and the content store, and saves the connection. SiteManager
         // then cleans up and reopens its config store connections so that they use the saved URL.
         File info = new File(databaseDir + File.separator + decodeString(-10303, -17767));
         HAConfigUtil.updateHAJdbcUrl(configStoreConnection, info.getAbsolutePath(), contentStore);
         ConfigStoreFactory.writeConnectionToDisk(configStoreConnection);
         SiteManager sm = SiteManager.getInstance();
         sm.cleanup();
         sm.refreshConfigStoreConnections();
     }
   }
   
   /**
    * Loads the properties file, sets the value and saves it. Any error becomes an unchecked
    * RuntimeException.
    */
   private void setPropertyInFile(String fileName, String propertyName, String value) {
      try {
         EnhancedProperties p = new EnhancedProperties(fileName);
         if (!p.containsKey(propertyName)) {
            new Exception(decodeString(-10255, 30687) + propertyName + decodeString(-10325, 4202) + fileName
                + decodeString(-10318, 27954));
         }
         p.setProperty(propertyName, value);
         p.save();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Configure database.
    *
    * @param request JoinSiteRequest
    * @throws SecurityException Security Exception
    */
  public void configureDatabase(JoinSiteRequest request) throws SecurityException, Exception {
    MachineMode machinemode = request.getMachineMode();
    ConfigStore configStore = ConfigStoreFactory.getConfigStore();
    // A replication credential must exist; loadHAConfigProperties creates one on the primary.
    // Without it, the step logs SEVERE and fails.
    DatabaseUserCredential dbUserCr = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
    if (dbUserCr == null) {
      logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
      throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
    }
    contentStore = getContentStore(request);
    EnhancedProperties nodesProps = contentStore.getNodesProperties();
    String replicationUser = dbUserCr.getUsername();
    // wait for the web server to be running
    long ct = System.currentTimeMillis();
    long timeToExit = ct + (1000 * 60 * 5);
    // Waits up to five minutes for the web server, polling every 500 ms.
    while (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir())) {
      try {
        if (System.currentTimeMillis() > timeToExit) {
          throw new PortalException(AdminLogCode.FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      Thread.sleep(500L);
    }
    // The port given to the standby setup comes from AdminProperties, not from DB_PORT.
    int port = Integer.parseInt(AdminProperties.get(decodeString(-10256, 16789)));
    String replicationPwd = dbUserCr.getPassword();
    // Both ConfigUtil calls run only for their effect; their return values are not used.
    ConfigUtil.getDBBaseBackupDir();
    ConfigUtil.getWalArchiveDir();
    String osjFile = databaseDir + File.separator + decodeString(-10344, 821);
    String dbConfig = dbConfigDir + File.separator + decodeString(-10272, 6616) + File.separator
        + decodeString(-10334, -22237);
    Connection connection = null;
    PreparedStatement ps = null;
    try {

      // Primary: needs a writable data directory and records this host in the HA config. It then
      // runs two statements over a direct JDBC connection, built from encoded text plus the
      // replication user (and, in the second, the password).
      if (machinemode == MachineMode.PRIMARY) {
        if (!FileUtil.canWrite(databaseDir)) {
          throw new Exception(databaseDir + decodeString(-10368, -14491));
        }
        storeLocalHostName();
        File f = new File(databaseDir);
        if (f.exists() || (f.list().length > 0)) {
          // connect to db (asuming postgres is running)
          connection = openDatabaseConnection();
          ps = connection.prepareStatement(decodeString(-10317, -4991) + replicationUser);
          ps.executeUpdate();
          ps.close();
          ps = connection.prepareStatement(decodeString(-10302, 25194) + replicationUser + decodeString(-10357, -1034)
              + replicationPwd + decodeString(-10270, 29792));
          ps.executeUpdate();
          ps.close();
        }
      } else if (machinemode == MachineMode.STANDBY) {
      
        // Standby: refuses when this host is the recorded master, then lets HAConfigUtil build the
        // standby database from the shared content store, with the last flag false.
        String master = getMasterNode(nodesProps);
        try {
          if (IPUtil.isHostIdentical(PortalHAHelper.localHostName, master)) {
              throw new PortalException(AdminLogCode.JOIN_SITE_ALREADY_CONFIGURED);   
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        HAConfigUtil.configureStandbyDatabase(ConfigStoreFactory.getConfigStoreConnection(), contentStore, databaseDir, 
            dbConfigDir, port, false);
      }
  
      // Both roles finish by updating the database config, pausing for 10 seconds and then polling
      // the local database port every 5 seconds for up to five minutes.
      ConfigUtil.updatePGSQLConf(databaseDir, dbConfigDir);
      Thread.sleep(10000);
      //wait up to 5 minutes for the database port to open
      ct = System.currentTimeMillis();
      timeToExit = ct + (1000 * 60 * 5);
  
      // The probe uses the literal port 7654 and localHostName, so it tests reachability through
      // the machine's resolved name.
      while (!isPortReachable(PortalHAHelper.localHostName, 7654)) {
        Thread.sleep(5000);
        if (System.currentTimeMillis() > timeToExit) {
          throw new PortalException(AdminLogCode.FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT);
        }
      }
    } catch (Exception e) {
      // Any exception in this block, timeouts included, is wrapped as the cause of a new
      // PortalException.
      throw new PortalException(e);
    } finally {
      // The connection and statement are closed on every path. ps may already be closed after the
      // primary's updates, and calling close on a closed JDBC statement has no effect.
      closeConnection(connection);
      closeStatementAndResultSet(ps, null);
    }
  }
  
  /**
   * Stops the database at databaseDir if it is running, waits for it to stop, deletes a non-empty
   * data directory and returns databaseDir with the current milliseconds appended. On failure it
   * waits 5 seconds and recurses with one fewer attempt, so attempts = 3 allows three tries in
   * all. The returned name is fixed before any retry.
   */
  @SuppressWarnings("unused")
  private String prepareDatabaseDir(int attempts) throws Exception {
    int portNo = Integer.parseInt(AdminProperties.get(decodeString(-10326, -9938)));
    long now = System.currentTimeMillis();
    String newDatabaseDir = databaseDir + now;
    // manages all the needed pre-requotes such as first making sure database server is down.
    try {
      if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, portNo)) {
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), databaseDir, portNo);
        long ct = System.currentTimeMillis();
        long timeToExit = ct + (1000 * 60 * 5);
        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, portNo)) {
          try {
            if (System.currentTimeMillis() > timeToExit) {
              new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
            }
          } catch (Exception ex) {
            throw wrapException(ex);
          }
          Thread.sleep(1000);
        }
      }
      File f = new File(databaseDir);
      if (f.exists() && (f.list().length > 0)) {
        // first check if database is running; if so; issue a call to stop db
        if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, portNo)) {
          PostgresUtil.stopServer(PathFinder.getDBHomeDir(), databaseDir, portNo);
          long ct = System.currentTimeMillis();
          long timeToExit = ct + (1000 * 60 * 5);
          while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), databaseDir, portNo)) {
            try {
              if (System.currentTimeMillis() > timeToExit) {
                new PortalException(AdminLogCode.FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT);
              }
            } catch (Exception ex) {
              throw wrapException(ex);
            }
            Thread.sleep(1000);
          }
        }
        try {
          boolean ok = FileUtil.deleteDir(databaseDir);
          if (!ok) {
            throw new Exception(decodeString(-10362, -7817) + databaseDir + decodeString(-10249, -23255));
          }
        } catch (Exception ex) {
          throw wrapException(ex);
        }
      }
    } catch (Exception e) {
      int nextAttempts = attempts - 1;
      try {
        if (nextAttempts > 0) {
          Thread.sleep(5000L);
          prepareDatabaseDir(nextAttempts);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    }
    return newDatabaseDir;
  }
  
  /**
   * Loads the driver class and opens a connection with the settings from loadConfiguration. Any
   * failure becomes an unchecked RuntimeException.
   */
  private Connection openDatabaseConnection() {
    Connection conn;
    try {
      Class.forName(driverClassName);
      conn = DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return conn;
  }
  
  /**
   * Closes a connection, tolerating null and ignoring SQLException.
   */
  private void closeConnection(Connection connection) {
    try {
      if (connection != null) {
        try {
          connection.close();
        } catch (SQLException e) {
          // ignore: best effort
        }
      }
    } catch (SiteNotInitializedException e) {
      throw wrapException(e);
    }
  }

  /**
   * Closes the result set and then the statement, each tolerating null. SQLException is ignored,
   * so the second close still runs if the first fails.
   */
  private void closeStatementAndResultSet(PreparedStatement ps, ResultSet rs) {
    try {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
          // ignore: best effort
        }
      }
    } catch (SiteNotInitializedException e) {
      throw wrapException(e);
    }
    try {
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException e) {
          // ignore: best effort
        }
      }  
    } catch (SiteNotInitializedException e) {
      throw wrapException(e);
    }
  }
  
  /**
   * Reads one key from the content store's HA config properties. A null contentStore or missing
   * properties throw; a missing key returns null.
   */
  public String getHAConfigProperty(String key) throws Exception {
    try {
      if (contentStore == null) {
        throw new PortalException(decodeString(-10263, 30692));
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    EnhancedProperties p = contentStore.getPortalHAConfigProperties();
    try {
      if (p == null) {
        throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    try {
      if (p.containsKey(key)) {
        return p.getProperty(key).toString();
      } else {
        return null;
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  
  /**
   * Read-modify-write on the HA config properties: it loads the whole set, changes one key and
   * saves it back, so each call costs one load and one save.
   */
  public void setProperty(String key, String value) throws RuntimeException {
    try {
      if (contentStore == null) {
          throw new PortalException(decodeString(-10285, 6011));
      }
    } catch (RuntimeException e) {
      throw wrapException(e);
    }
    EnhancedProperties p = contentStore.getPortalHAConfigProperties();
    try {
      if (p == null) {
        throw new PortalException(AdminLogCode.HA_CONFIG_PROP_NOT_FOUND);
      }
    } catch (RuntimeException e) {
      throw wrapException(e);
    }
    p.setProperty(key, value);
    contentStore.savePortalHAConfigProperties(p);
  }
  
  /**
   * Rollback for the JDBC URL. It puts an encoded URL into the config store connection and writes
   * the connection both to its default location and to a file under the request's database dir. It
   * then rewrites a URL attribute in an XML file under the runtime dir. All errors are swallowed
   * so that rollback proceeds.
   */
  public void resetJdbcUrl(JoinSiteRequest request) {
    try {
      String dbLocation = request.getDbDir();
      ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
      String jdbcUrl = decodeString(-10338, 5381);
      String privatePortalFile = decodeString(-10351, 16678);
      connection.put(decodeString(-10350, -32011), jdbcUrl);
      ConfigStoreFactory.writeConnectionToDisk(connection);
      ConfigStoreFactory.writeConnectionToDisk(connection,
          new File(dbLocation + File.separator + decodeString(-10292, -9594)).getAbsolutePath());
      String path = PathFinder.getRuntimeDir() + File.separator +
          decodeString(-10319, -30168) + File.separator +
              decodeString(-10280, -388) + File.separator +
                  decodeString(-10330, 3124) + File.separator +
                      decodeString(-10304, 13400) + File.separator +
                          privatePortalFile;
      Document xmlDocument = XMLUtil.openXMLDocument(path);
      if (xmlDocument == null) {
        throw new FileNotFoundException(decodeString(-10288, 26970) + path + decodeString(-10293, 24139));
      }
      boolean savingFile = false;
      Object xPathResult = XMLUtil.runXPathQuery(decodeString(-10299, -23553), xmlDocument, XPathConstants.NODESET);
      // Only elements whose checked attribute is non-empty are rewritten. If none are, the method
      // throws, and the outer catch swallows that too.
      if ((xPathResult != null) && (xPathResult instanceof NodeList)) {
        NodeList nodes = (NodeList)xPathResult;
        for (int i = 0; i < nodes.getLength(); i++) {
          Element element = (Element)nodes.item(i);
          String attributeValue = element.getAttribute(decodeString(-10277, -23011));
          if ((attributeValue != null) && (!attributeValue.equalsIgnoreCase(""))) {
            element.setAttribute(decodeString(-10289, -30184), jdbcUrl);
            savingFile = true;
          }
        }
      }
      if (savingFile) {
        XMLUtil.writeXMLDocument(xmlDocument, path);
      } else {
        throw new FileNotFoundException(decodeString(-10275, 18657) + path + decodeString(-10243, -3582));
      }
    } catch (Exception ex) {
       //best effort
    }
  }
  
  /**
   * Opens the database to a standby. It stops the database if it is ready and copies OS-specific
   * templates over a file in the data dir. It then fills placeholders with the admin user, the
   * replication user and client addresses for this host and the request's machine, and starts the
   * database again. On failure it runs recoverDatabase and rethrows; on success it sets the guard
   * when AdminLogCode's counter is 0.
   */
  public void unlockPostgressDB(JoinSiteRequest request) {
      try {
          String localhost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
          ConfigStoreConnection configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
          ConfigStore configStore = ConfigStoreFactory.getConfigStore();
          DatabaseUserCredential dbUserCr = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
          if (dbUserCr == null) {
            logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
            throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
          }
          String replicationUser = dbUserCr.getUsername();
          try {
            if (DBUtil.isDatabaseReady(configStoreConnection)) {
              DBUtil.stopDatabase(configStoreConnection, PathFinder.getDBHomeDir(), databaseDir);
            }    
          } catch (Exception e) {
            throw wrapException(e);
          }
          String dbConfigFile = dbConfigDir + File.separator + decodeString(-10272, 6616) + File.separator
              + decodeString(-10334, -22237); 
          String hba = databaseDir + File.separator + decodeString(-10344, 821);
          try {
              if (OSUtil.isWindows()) {
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-10248, 19602) + File.separator + 
                        decodeString(-10332, 23872), hba, true);
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-10347, 437) + File.separator +
                        decodeString(-10312, -3100), hba + decodeString(-10314, 28984), true);
              } else {
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-10347, 437) + File.separator + 
                        decodeString(-10335, 13737), hba, true);
                FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + decodeString(-10347, 437) + File.separator +
                        decodeString(-10287, -9058), hba + decodeString(-10314, 28984), true);
              }
          } catch (Exception e) {
            throw wrapException(e);
          }
          if (contentStore == null) {
            contentStore = getContentStore(request);
          }  
          // The request's machine name is the peer. Addresses pass through
          // ConfigUtil.normalizePGClientIP before substitution.
          String secondaryMachineIP = request.getMachineName(); 
          String primaryMachineHostName = localhost;
          String primaryMachineHostIP = IPUtil.getIPFromHost(primaryMachineHostName);
          String secondaryMachineHostIP = IPUtil.getIPFromHost(secondaryMachineIP);
          TemplateEditor oe = new TemplateEditor(hba).replace(decodeString(-10297, -7222), dbUser)
              .replace(decodeString(-10324, 26112), replicationUser)
              .replace(decodeString(-10276, 27435), ConfigUtil.normalizePGClientIP(primaryMachineHostName))
              .replace(decodeString(-10269, 6867), ConfigUtil.normalizePGClientIP(secondaryMachineIP));
          // IP placeholders are replaced only when the name resolves to a non-empty address;
          // otherwise they stay in the file as they were.
          if (!StringUtils.isEmpty(primaryMachineHostIP)) {
              oe = oe.replace(decodeString(-10354, 10089), ConfigUtil.normalizePGClientIP(primaryMachineHostIP));
          }
          
          if (!StringUtils.isEmpty(secondaryMachineHostIP)) {
            oe = oe.replace(decodeString(-10320, 2061), ConfigUtil.normalizePGClientIP(secondaryMachineHostIP));
          }
          try {
              oe.write();
              if (!DBUtil.isDatabaseReady(configStoreConnection)) {
                DBUtil.startDatabase(configStoreConnection, PathFinder.getDBHomeDir(), databaseDir, dbConfigFile);
              }
          } catch (Exception e) {
            throw wrapException(e);
          }
      } catch (Exception ex) {
          // The database is restored before rethrowing. recoverDatabase logs its own errors, so
          // the caller sees the original failure.
          recoverDatabase(request);
          throw new PortalException(ex);
      }
      // Reached only after success, because the catch above rethrows on every path.
      if (AdminLogCode.getGuardCounter() == 0) {
          setGuard(new int[1]);
      }
  }
  
  /**
   * Restores the database and the web server backup. deleteTempPortalBackupDirectory runs in
   * finally, whether or not the restore succeeds.
   */
  public void rollBackPrimaryHA(JoinSiteRequest request) {
       try {
         recoverDatabase(request);
         restoreWebServerBackup();
       } catch (Exception ex) {
         throw new PortalException(ex);
       } finally {
         ConfigUtil.deleteTempPortalBackupDirectory();
       }
  }

  /**
   * Uses a store object already on the request if there is one; otherwise builds one from the
   * request's JSON through ConfigUtil.validateAndCreateStore. Either way the result is also kept
   * in the contentStore field. Null JSON throws.
   */
  public ContentStore getContentStore(JoinSiteRequest request) throws Exception {
    try {
      contentStore = request.getContentStore();
      if (contentStore != null) {
        return contentStore;  
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    String contentStoreJson = request.getContentStoreJson();
    try {
      if (contentStoreJson == null) {
        throw new Exception(decodeString(-10364, 18309));
      }
    } catch (Exception e) {
      throw wrapException(e);
    }
    contentStore = ConfigUtil.validateAndCreateStore(decodeString(-10353, -7799), contentStoreJson);
    return contentStore;  
  }
  
  /**
   * Static and shared across instances. updateHAConfig reads it at entry, and it is set by the
   * static block and by unlockPostgressDB.
   */
  public static void setGuard(int[] guard) {
    PortalHAHelper.guard = guard;
  }

  public static int[] getGuard() {
    return guard;
  }
  
  /**
   * Identity: returns its argument, so throw wrapException(e) rethrows e unchanged, keeping its
   * type and stack trace.
   */
  private static <T extends Exception> T wrapException(T ex) {
    return ex;
  }

  /**
   * The slot is id xor 0xffffd791 kept to 16 bits. For example, -10253 is 0xffffd7f3, and 0xd7f3 ^
   * 0xd791 = 0x62 = 98. The first character of the encoded entry picks the offset through
   * stringKeyOffset, and the decoded result is cached.
   */
  private static String decodeString(int id, int seed) {
    int index = (id ^ 0xffffd791) & 0xffff;
    if (DECODED_STRINGS[index] == null) {
      String encoded = ENCODED_STRINGS[index];
      DECODED_STRINGS[index] = unmask(encoded, stringKeyOffset(encoded.charAt(0) & 0xff), seed);
    }
    return DECODED_STRINGS[index];
  }

  /**
   * Reverses the rolling xor applied to an encoded string.
   */
  private static String unmask(String encoded, int offset, int seed) {
    char[] chars = encoded.toCharArray();
    // The seed's low byte keys the even positions and its second byte keys the odd positions, each
    // reduced by offset modulo 256. For example, with seed 0x1234 and offset 0x40: even is 0x34 -
    // 0x40 = -12, giving 244, and odd is 0x12 - 0x40 = -46, giving 210.
    int evenKey = (seed & 0xff) - offset;
    if (evenKey < 0) {
      evenKey += 256;
    }
    int oddKey = ((seed & 0xffff) >>> 8) - offset;
    if (oddKey < 0) {
      oddKey += 256;
    }
    for (int i = 0; i < chars.length; i++) {
      if (i % 2 == 0) {
        chars[i] = (char) (chars[i] ^ evenKey);
        // After each character, the key for that parity is rotated right by 3 within 8 bits and
        // xored with the decoded character, so each output depends on the earlier decoded
        // characters of the same parity. For example, key 244 (0xF4) rotates to 0x9E before the
        // xor.
        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
      } else {
        chars[i] = (char) (chars[i] ^ oddKey);
        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
      }
    }
    // Interned, so repeated lookups share one String instance.
    return new String(chars).intern();
  }

  /**
   * Reverses the per-position xor applied to a scrambled string; the seven masks repeat in turn.
   */
  private static String unscramble(String text, int key, int mask0, int mask1, int mask2, int mask3, int mask4,
      int mask5, int mask6) {
    // Each character is xored with key ^ mask, and the mask cycles through seven values by
    // position: positions 0 and 7 use mask0, positions 1 and 8 use mask1, and so on.
    char[] chars = text.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = mask0; break;
        case 1: mask = mask1; break;
        case 2: mask = mask2; break;
        case 3: mask = mask3; break;
        case 4: mask = mask4; break;
        case 5: mask = mask5; break;
        default: mask = mask6; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  /**
   * Lookup from a byte value (0 to 255) to the offset passed to unmask. Values not listed fall to
   * the default.
   */
  private static int stringKeyOffset(int index) {
    switch (index) {
      case 0: return 232; case 1: return 253; case 2: return 88; case 3: return 99; case 4: return 2; case 5: return 41; case 6: return 138; case 7: return 192;
      case 8: return 129; case 9: return 48; case 10: return 148; case 11: return 166; case 12: return 109; case 13: return 90; case 14: return 162; case 15: return 32;
      case 16: return 203; case 17: return 249; case 18: return 14; case 19: return 193; case 20: return 213; case 21: return 242; case 22: return 1; case 23: return 108;
      case 24: return 228; case 25: return 86; case 26: return 157; case 27: return 37; case 28: return 60; case 29: return 73; case 30: return 47; case 31: return 22;
      case 32: return 15; case 33: return 58; case 34: return 16; case 35: return 243; case 36: return 57; case 37: return 152; case 38: return 25; case 39: return 95;
      case 40: return 35; case 41: return 229; case 42: return 165; case 43: return 49; case 44: return 144; case 45: return 160; case 46: return 153; case 47: return 196;
      case 48: return 111; case 49: return 180; case 50: return 241; case 51: return 7; case 52: return 224; case 53: return 72; case 54: return 223; case 55: return 147;
      case 56: return 98; case 57: return 139; case 58: return 54; case 59: return 50; case 60: return 64; case 61: return 29; case 62: return 77; case 63: return 52;
      case 64: return 128; case 65: return 199; case 66: return 61; case 67: return 194; case 68: return 172; case 69: return 141; case 70: return 187; case 71: return 119;
      case 72: return 184; case 73: return 226; case 74: return 169; case 75: return 19; case 76: return 106; case 77: return 66; case 78: return 75; case 79: return 176;
      case 80: return 168; case 81: return 251; case 82: return 10; case 83: return 233; case 84: return 182; case 85: return 96; case 86: return 252; case 87: return 188;
      case 88: return 107; case 89: return 12; case 90: return 31; case 91: return 179; case 92: return 97; case 93: return 38; case 94: return 102; case 95: return 197;
      case 96: return 67; case 97: return 4; case 98: return 79; case 99: return 42; case 100: return 142; case 101: return 201; case 102: return 230; case 103: return 93;
      case 104: return 206; case 105: return 44; case 106: return 56; case 107: return 240; case 108: return 255; case 109: return 5; case 110: return 0; case 111: return 121;
      case 112: return 211; case 113: return 122; case 114: return 202; case 115: return 163; case 116: return 135; case 117: return 91; case 118: return 74; case 119: return 137;
      case 120: return 133; case 121: return 198; case 122: return 62; case 123: return 76; case 124: return 105; case 125: return 51; case 126: return 43; case 127: return 59;
      case 128: return 210; case 129: return 221; case 130: return 20; case 131: return 78; case 132: return 158; case 133: return 13; case 134: return 6; case 135: return 146;
      case 136: return 186; case 137: return 83; case 138: return 69; case 139: return 84; case 140: return 124; case 141: return 189; case 142: return 161; case 143: return 131;
      case 144: return 33; case 145: return 239; case 146: return 171; case 147: return 238; case 148: return 30; case 149: return 205; case 150: return 94; case 151: return 9;
      case 152: return 236; case 153: return 234; case 154: return 23; case 155: return 151; case 156: return 39; case 157: return 46; case 158: return 149; case 159: return 104;
      case 160: return 116; case 161: return 36; case 162: return 246; case 163: return 127; case 164: return 181; case 165: return 27; case 166: return 150; case 167: return 26;
      case 168: return 71; case 169: return 220; case 170: return 145; case 171: return 216; case 172: return 185; case 173: return 134; case 174: return 3; case 175: return 114;
      case 176: return 21; case 177: return 254; case 178: return 143; case 179: return 40; case 180: return 204; case 181: return 53; case 182: return 200; case 183: return 244;
      case 184: return 237; case 185: return 209; case 186: return 173; case 187: return 24; case 188: return 195; case 189: return 80; case 190: return 81; case 191: return 245;
      case 192: return 208; case 193: return 170; case 194: return 112; case 195: return 55; case 196: return 154; case 197: return 235; case 198: return 167; case 199: return 126;
      case 200: return 11; case 201: return 250; case 202: return 68; case 203: return 214; case 204: return 219; case 205: return 120; case 206: return 101; case 207: return 136;
      case 208: return 177; case 209: return 82; case 210: return 217; case 211: return 207; case 212: return 117; case 213: return 155; case 214: return 159; case 215: return 17;
      case 216: return 45; case 217: return 118; case 218: return 218; case 219: return 28; case 220: return 227; case 221: return 225; case 222: return 103; case 223: return 113;
      case 224: return 215; case 225: return 115; case 226: return 231; case 227: return 18; case 228: return 140; case 229: return 89; case 230: return 212; case 231: return 156;
      case 232: return 125; case 233: return 100; case 234: return 248; case 235: return 175; case 236: return 65; case 237: return 85; case 238: return 63; case 239: return 92;
      case 240: return 87; case 241: return 247; case 242: return 178; case 243: return 70; case 244: return 132; case 245: return 164; case 246: return 190; case 247: return 8;
      case 248: return 34; case 249: return 123; case 250: return 110; case 251: return 130; case 252: return 191; case 253: return 183; case 254: return 174;
      default: return 222;
    }
  }
  
  /**
   * Backing field for setGuard and getGuard. It is null unless unlockPostgressDB has set it.
   */
  private static int[] guard;
}
