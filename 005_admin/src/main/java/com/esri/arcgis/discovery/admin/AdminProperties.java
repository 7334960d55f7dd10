/*
 * Loads the portal-admin.properties resource once, when the class is first initialized, and serves
 * its entries by key through a single static lookup. The static block opens the resource through
 * FileUtil relative to this class, fills the shared Properties table, and turns any failure into
 * an unchecked exception, so class initialization fails rather than leaving an empty table. The
 * get method then rejects keys that are absent from the file instead of returning null. The string
 * constants are the key names callers pass to get.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.util.FileUtil;

import java.io.InputStream;
import java.util.Properties;

public class AdminProperties {

  /**
   * The resource is located through FileUtil relative to AdminProperties.class, so it must be
   * reachable from this class's location on the classpath.
   */
  public static final String ADMIN_PROP_FILE = "portal-admin.properties";
  
  /**
   * Each constant's value is identical to its own name. A file line starting with
   * MAX_LOCK_WAIT_TIME_MINS= is therefore read with get(AdminProperties.MAX_LOCK_WAIT_TIME_MINS).
   */
  public static final String DEFAULT_HTTP_PORT="DEFAULT_HTTP_PORT";
  public static final String DEFAULT_HTTPS_PORT="DEFAULT_HTTPS_PORT";
  public static final String DEFAULT_CLUSTER_NAME="DEFAULT_CLUSTER_NAME";
  public static final String GERONIMO_VERSION="GERONIMO_VERSION";
  public static final String MAX_APPSERVER_START_TIME_MINS="MAX_APPSERVER_START_TIME_MINS";
  public static final String MAX_APPSERVER_STOP_TIME_MINS="MAX_APPSERVER_STOP_TIME_MINS";
  public static final String MAX_LOCK_WAIT_TIME_MINS="MAX_LOCK_WAIT_TIME_MINS";
  public static final String MAX_SERVICE_START_TIME_MINS="MAX_SERVICE_START_TIME_MINS";
  public static final String MAX_SERVICE_STOP_TIME_MINS="MAX_SERVICE_STOP_TIME_MINS";
  public static final String MAX_PER_SERVICE_STOP_TIME_MINS="MAX_PER_SERVICE_STOP_TIME_MINS";
  public static final String MAX_SERVICE_GET_STAT_TIME_MINS="MAX_SERVICE_GET_STAT_TIME_MINS";
  public static final String MAX_REGISTER_SOE_TIME_MINS="MAX_REGISTER_SOE_TIME_MINS";
  public static final String MAX_UNREGISTER_SOE_TIME_MINS="MAX_UNREGISTER_SOE_TIME_MINS";
  public static final String MAX_IDENTITY_STORE_UPDATE_TIME_MINS="MAX_IDENTITY_STORE_UPDATE_TIME_MINS";
  public static final String APPSERVER_USER="APPSERVER_USER";
  public static final String APPSERVER_USER_PWD="APPSERVER_USER_PWD";
  public static final String DC_USERNAME_ATTRIBUTE="DC_USERNAME_ATTRIBUTE";
  public static final String DC_USERS_CLASS_FILTER="DC_USERS_CLASS_FILTER";
  public static final String DC_ROLENAME_ATTRIBUTE="DC_ROLENAME_ATTRIBUTE";
  public static final String DC_GROUPS_CLASS_FILTER="DC_GROUPS_CLASS_FILTER";
  public static final String DC_MEMBER_ATTRIBUTE_IN_ROLES="DC_MEMBER_ATTRIBUTE_IN_ROLES";
  public static final String DC_MEMBER_OF_ATTRIBUTE_IN_ROLES="DC_MEMBER_OF_ATTRIBUTE_IN_ROLES";
  public static final String DC_MEMBER_OF_ATTRIBUTE_IN_USERS="DC_MEMBER_OF_ATTRIBUTE_IN_USERS";
  public static final String DEFAULT_ARCGIS_MESSAGE_VERSION="DEFAULT_ARCGIS_MESSAGE_VERSION";
  public static final String CURRENT_VERSION="CURRENT_VERSION";
  public static final String CURRENT_STORE_VERSION="CURRENT_STORE_VERSION";
  public static final String DEFAULT_SHORT_TOKEN_TIMEOUT="DEFAULT_SHORT_TOKEN_TIMEOUT";
  public static final String DEFAULT_LONG_TOKEN_TIMEOUT="DEFAULT_LONG_TOKEN_TIMEOUT";
  public static final String DEFAULT_UPLOAD_FILE_EXTS_EXLUDE_LIST="DEFAULT_UPLOAD_FILE_EXTS_EXLUDE_LIST";
  public static final String DEFAULT_UPLOAD_FILE_EXTS_INCLUDE_LIST="DEFAULT_UPLOAD_FILE_EXTS_INCLUDE_LIST";
  public static final String DEFAULT_UPLOAD_ITEMINFO_WHITELIST="DEFAULT_UPLOAD_ITEMINFO_WHITELIST";
  public static final String SCHEDULER_POLL_INTERVAL="SCHEDULER_POLL_INTERVAL";
  public static final String SCHEDULER_SCAN_INTERVAL="SCHEDULER_SCAN_INTERVAL";
  public static final String OUTPUT_DIR_PROPERTY_NAMES="OUTPUT_DIR_PROPERTY_NAMES";
  public static final String VIRTUAL_OUTPUT_DIR_PROPERTY_NAMES="VIRTUAL_OUTPUT_DIR_PROPERTY_NAMES";
  public static final String FULL_VERSION="FULL_VERSION";
  public static final String SYNC_GERONIMO_CONFIG_XML="SYNC_GERONIMO_CONFIG_XML";
  public static final String MAX_CONSECUTIVE_LOGON_FAILURE_ATTEMPTS="MAX_CONSECUTIVE_LOGON_FAILURE_ATTEMPTS";
  public static final String FAILED_ATTEMPTS_SPAN_TIME_IN_MIN="FAILED_ATTEMPTS_SPAN_TIME_IN_MIN";
  public static final String LOCKOUT_DURATION_TIME_IN_MIN="LOCKOUT_DURATION_TIME_IN_MIN";
  public static final String USER_ACCOUNT_LOCKOUT_ENABLED="USER_ACCOUNT_LOCKOUT_ENABLED";
  public static final String ACCEPT_ONLY_TRUSTED_CA_CERTS_LDAP="ACCEPT_ONLY_TRUSTED_CA_CERTS_LDAP";
  public static final String DC_SUPPORT_NESTED_GROUPS="DC_SUPPORT_NESTED_GROUPS";
  public static final String LDAP_CONNECTION_CACHE_TIMEOUT="LDAP_CONNECTION_CACHE_TIMEOUT";
  public static final String AD_BAD_IP_LIST_TIMEOUT_MINS="AD_BAD_IP_LIST_TIMEOUT_MINS";
  public static final String AD_LDAP_CONNECTION_TIMEOUT_MILLS="AD_LDAP_CONNECTION_TIMEOUT_MILLS";
  public static final String DEFAULT_DISK_THRESHOLD_MB_FOR_WARNING_MSG="DEFAULT_DISK_THRESHOLD_MB_FOR_WARNING_MSG";
  public static final String DEFAULT_DISK_THRESHOLD_MB_FOR_SEVERE_MSG="DEFAULT_DISK_THRESHOLD_MB_FOR_SEVERE_MSG";
  
  /**
   * This table is shared by all callers and is filled only in the static block. Because a load
   * failure aborts class initialization, get cannot run against an unloaded table.
   */
  private static Properties props;
  
  
  static{
    props = null;
    InputStream propStream = null;
    try {
        propStream = FileUtil.getFileResourceAsStream(AdminProperties.class, ADMIN_PROP_FILE);
        // A null stream means the resource was not found. It is reported with the
        // ADMIN_PROP_FILE_NOT_FOUND message carrying the file name.
        if (propStream == null){
            throw new Exception(AgsadminLogCode.ADMIN_PROP_FILE_NOT_FOUND.params(ADMIN_PROP_FILE).message());
        }
        props = new Properties();
        props.load(propStream);
    }
    catch (Exception ex){
        // Static initializers cannot throw checked exceptions, so the error is wrapped. The JVM
        // surfaces it as ExceptionInInitializerError, and later uses of the class fail with
        // NoClassDefFoundError.
        throw new RuntimeException(ex);
    }
  }
 
  /**
   * Returns the raw text of the entry, so converting values such as minute counts or port numbers
   * to numbers is left to the caller.
   */
  public static String get(String propName) 
  throws RuntimeException {
      // containsKey checks only the entries loaded from the file. A missing key throws with an
      // ADMIN_MISSING_KEY_PROP message naming that key, instead of handing back null. A key
      // written with an empty value passes this check and returns an empty string.
      if (props.containsKey(propName) == false) {
          throw new RuntimeException(AgsadminLogCode.ADMIN_MISSING_KEY_PROP.params(propName).message());
      }
      return props.getProperty(propName);
  }
  
}
