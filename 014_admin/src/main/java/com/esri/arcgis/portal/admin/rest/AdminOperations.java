package com.esri.arcgis.portal.admin.rest;

/**
 * Admin operations supported by the portal REST API
 * 
 */

public class AdminOperations {

	// site
	/**
	 * Implements /admin/createNewSite
	 */
	public static final String CREATE_NEW_SITE = "createNewSite";
	/**
	 * Implements /admin/exportSite
	 */
	public static final String EXPORT_SITE = "exportSite";
	/**
	 * Implements /admin/importSite
	 */
	public static final String IMPORT_SITE = "importSite";
	/**
	 * Implements /admin/joinSite
	 */
	public static final String JOIN_SITE = "joinSite";
	// web adapter
	/**
	 * Implements /admin/webadaptors/register
	 */
	public static final String REGISTER_WEB_ADAPTOR = "register";
	/**
	 * Implements /admin/webadaptors/edit
	 */
	public static final String EDIT_WEB_ADAPTOR = "edit";
	/**
	 * Implements /admin/webadaptors/unregister
	 */
	public static final String UNREGISTER_WEB_ADAPTOR = "unregister";
	/**
	 * Implements /admin/webadaptors/update
	 */
	public static final String UPDATE_WEB_ADAPTOR_CONFIG = "update";
	// server dir
	/**
	 * Implements /admin/directories/register
	 */
	public static final String REGISTER_SERVER_DIR = "register";
	/**
	 * Implements /admin/directories/edit
	 */
	public static final String EDIT_SERVER_DIR = "edit";
	/**
	 * Implements /admin/directories/unregister
	 */
	public static final String UNREGISTER_SERVER_DIR = "unregister";
	// token
	/**
	 * Implements /admin/tokens/update
	 */
	public static final String UPDATE_TOKEN_CONFIG = "update";
	// database
	/**
	 * Implements /admin/datastores/updateAdminAccount
	 */
	public static final String UPDATE_DATABASE_ADMIN_ACCOUNT = "updateAdminAccount";
	/**
	 * Implements /admin/datastores/{id}/settings
	 */
	public static final String DATABASE_SETTINGS = "settings";
	/**
	 * Implements /admin/datastores/{id}/settings/edit
	 */
	public static final String DATABASE_SETTINGS_EDIT = "edit";
	/**
	 * Implements /admin/datastores/{id}/reindex
	 */
	public static final String REINDEX = "reindex";
	/**
	 * Implements /admin/datastores/{id}/reconfigure
	 */
	public static final String RECONFIGURE = "reconfigure";
	// identity store
	/**
	 * Implements the updateIdentityStore operation.
	 */
	public static final String UPDATE_IDENTITY_STORE = "updateIdentityStore";
	/**
	 * Implements the testIdentityStore operation.
	 */
	public static final String TEST_IDENTITY_STORE = "testIdentityStore";
	/**
	 * Implements the createUser operation.
	 */
	public static final String CREATE_USER = "createUser";
	/**
	 * Implements /admin/security/users/createUsers
	 */
	public static final String CREATE_USERS = "createUsers";
	/**
	 * Implements the createUsersFromFile operation.
	 */
	public static final String CREATE_USERS_FROM_FILE = "createUsersFromFile";
	
	// security
	/**
	 * Implements /admin/security/config/update
	 */
	public static final String UPDATE_SECURITY_CONFIG = "update";
	// indexer
	/**
	 * Implements /admin/indexer/update
	 */
	public static final String UPDATE_INDEXER_CONFIG = "update";
	// languages
	/**
	 * Implements /admin/languages/update
	 */
	public static final String UPDATE_LANGUAGES = "update";
	/**
	 * Implements /admin/languages/add
	 */
	public static final String ADD_LANGUAGES = "add";
	/**
	 * Implements /admin/languages/remove
	 */
	public static final String REMOVE_LANGUAGES = "remove";
	// enterprise
	/**
	 * Implements /admin/ssl/searchEnterpriseGroups operation.
	 */
	public static final String SEARCH_ENTERPRISE_GROUPS = "searchEnterpriseGroups";
	/**
	 * Implements /admin/ssl/searchEnterpriseUsers operation.
	 */
	public static final String SEARCH_ENTERPRISE_USERS = "searchEnterpriseUsers";
	/**
	 * Implements /admin/ssl/refreshMembership operation.
	 */
	public static final String REFRESH_USER_MEMBERSHIP = "refreshMembership";
	/**
	 * Implements /admin/ssl/refreshMembership operation.
	 */
	public static final String REFRESH_GROUP_MEMBERSHIP = "refreshMembership";
	/**
	 * Implements /admin/system/properties/update operation.
	 */
	public static final String UPDATE_SYSTEM_PROPS = "update";
	/**
	 * Implements /admin/system/content/update operation.
	 */
	public static final String UPDATE_CONTENT_CONFIG = "update";
	/**
	 * Implements /admin/system/logs/update operation.
	 */
	public static final String UPDATE_LOG_CONFIG = "update";

	/**
	 * Implements /admin/users/getUsersWithinEnterpriseGroup operation.
	 */
	public static final String GET_USERS_WITHIN_ENT_GROUP = "getUsersWithinEnterpriseGroup";
	/**
	 * Implements /admin/users/getEnterpriseGroupsForUser operation.
	 */
	public static final String GET_ENT_GROUPS_FOR_USER = "getEnterpriseGroupsForUser";
	/**
	 * Implements /admin/oauth/{opid}/changeAppID operation.
	 */
	public static final String OAUTH_APP_CHANGE_APP_ID = "changeAppID";
	/**
	 * Implements /admin/oauth/{opid}/getAppInfo operation.
	 */
	public static final String OAUTH_APP_GET_APPINFO = "getAppInfo";
	/**
	 * Implements /admin/oauth/{opid}/updateAppInfo operation.
	 */
	public static final String OAUTH_APP_UPDATE_APPINFO = "updateAppInfo";
	/**
	 * Implements /admin/license/importEntitlements operation.
	 */
	public static final String IMPORT_ENTITLEMENTS = "importEntitlements";
	/**
	 * Implements /admin/license/updateLicenseManager operation.
	 */
	public static final String UPDATE_LICENSE_MANAGER = "updateLicenseManager";
	/**
	 * Implements /admin/license/getEntitlements operation.
	 */
	public static final String GET_ENTITLEMENTS = "getEntitlements";
	/**
	 * Implements /admin/license/removeAllEntitlements operation.
	 */
	public static final String REMOVE_ALL_ENTITLEMENTS = "removeAllEntitlements";
	/**
	 * Implements /admin/license/releaseLicense operation.
	 */
	public static final String RELEASE_LICENSE = "releaseLicense";
	/**
	 * Implements /admin/users/{user}/updateEnterpriseUser operation.
	 */
	public static final String UPDATE_ENTERPRISE_USER = "updateEnterpriseUser";
	/**
	 * Implements /admin/users/{user}/getEnterpriseUser operation.
	 */
	public static final String GET_ENTERPRISE_USER = "getEnterpriseUser";
	/**
	 * Implements /admin/content/rebuildItemDependencies operation.
	 */
	public static final String REBUILD_ITEM_DEPENDENCIES = "rebuildItemDependencies";
	/**
	 * Implements /admin/content/stopRebuildItemDependencies operation.
	 */
	public static final String STOP_REBUILD_ITEM_DEPENDENCIES = "stopRebuildItemDependencies";
	/**
	 * Implements /admin/upgrade operation.
	 */
	public static final String UPGRADE = "upgrade";
	/**
	 * Implements /admin/postUpgrade operation.
	 */
	public static final String POST_UPGRADE = "postUpgrade";
	/**
	 * Implements /admin/updatePostUpgradeConfig operation.
	 */
	public static final String UPDATE_POST_UPGRADE_CONFIG = "updatePostUpgradeConfig";
	/**
	 * Implements /admin/upgradeHistory operation.
	 */
	public static final String UPGRADE_HISTORY = "upgradeHistory";
	/**
	 * Implements /admin/license/importLicense operation.
	 */
	public static final String IMPORT_LICENSE = "importLicense";
	/**
	 * Implements /admin/license/validateLicense operation.
	 */
	public static final String VALIDATE_LICENSE = "validateLicense";
	/**
	 * Implements /admin/license/populateLicense operation.
	 */
	public static final String POPULATE_LICENSE = "populateLicense";
	/**
	 * Implements /admin/updateLicensedApp operation.
	 */
	public static final String UPDATE_LICENSED_APP = "updateLicensedApp";
	/**
	 * Implements /admin/license/getFutureLicense operation.
	 */
	public static final String GET_FUTURE_LICENSE = "getFutureLicense";
	/**
	 * Implements /admin/mode. This operation returns the current mode of a
	 * portal, including whether the portal is set to read-only or is in config
	 * mode.
	 */
	public static final String MODE = "mode";
	/**
	 * Implements /admin/mode/update. This operation updates the mode of a
	 * portal, such as whether the portal is read-only or is in config mode.
	 */
	public static final String UPDATE_MODE = "update";
	/**
	 * Implements /admin/update the outgoing email settings.
	 */
	public static final String UPDATE_EMAIL_SETTINGS = "update";
	/**
	 * Implements /admin/test the outgoing email settings.
	 */
	public static final String TEST_EMAIL_SETTINGS = "test";
	/**
	 * Implements /admin/delete the outgoing email settings.
	 */
	public static final String DELETE_EMAIL_SETTINGS = "delete";
	/**
	 * Implements /admin/deleteAll operation.
	 */
	public static final String DELETEALL = "deleteAll";

	public static final String INFO = "info";
	public static final String JOBS = "jobs";
	public static final String EXPORT_IMPORT_SITE_VALIDATE = "Validate";
	public static final String SYSTEM = "system";
	public static final String CANCEL = "cancel";	


	/**
	 * Implements /admin/local/webadaptors/register
	 */
	public static final String LOCAL_REGISTER_WEB_ADAPTOR = "registerWebAdaptor";
	/**
	 * Implements /admin/local/webadaptors/edit
	 */
	public static final String LOCAL_EDIT_WEB_ADAPTOR = "editWebAdaptor";
	/**
	 * Implements /admin/local/webadaptors/unregister
	 */
	public static final String LOCAL_UNREGISTER_WEB_ADAPTOR = "unregisterWebAdaptor";
	// server dir
	/**
	 * Implements /admin/local/directories/edit
	 */
	public static final String LOCAL_EDIT_SERVER_DIR = "editDirectory";
	/**
	 * Implements /admin/local/directories/validate
	 */
	public static final String LOCAL_VALIDATE_DIR = "validateDirectory";
	// token
	/**
	 * Implements /admin/local/tokens/update
	 */
	public static final String LOCAL_UPDATE_TOKEN_CONFIG = "updateTokenConfig";
	// database
	/**
	 * Implements /admin/local/datastores/updateAdminAccount
	 */
	public static final String LOCAL_UPDATE_DATABASE_ADMIN_ACCOUNT = "updateDataBaseAdminAccount";
	// identity store
	/**
	 * Implements /admin/local/identityStore/updateIdentityStore
	 */
	public static final String LOCAL_UPDATE_IDENTITY_STORE = "updateIdentityStore";
	// security
	/**
	 * Implements /admin/local/security/config/update
	 */
	public static final String LOCAL_UPDATE_SECURITY_CONFIG = "updateSecurityConfig";
	// indexer
	/**
	 * Implements /admin/local/indexer/update
	 */
	public static final String LOCAL_UPDATE_INDEXER_CONFIG = "updateIndexConfig";
	/**
	 * Implements /admin/local/system/properties/update operation.
	 */
	public static final String LOCAL_UPDATE_SYSTEM_PROPS = "updateSystemProperties";
	/**
	 * Implements /admin/local/system/updateLicenseManager operation.
	 */
	public static final String LOCAL_UPDATE_LICENSE_MANAGER = "updateLicenseManager";
	/**
	 * Implements /admin/local/ssl/webserver/update.
	 */
	public static final String LOCAL_UPDATE_WEBSERVER_CERT = "updateWebServerCertificateConfig";
	/**
	 * Implements /admin/local/logs/query operation.
	 */
	public static final String LOCAL_LOG_QUERY = "logQuery";
	/**
	 * Implements /admin/local/logs/clean operation. This operation cleans up
	 * (removes all the current) log files and starts logging into a fresh file.
	 */
	public static final String LOCAL_LOG_CLEAN = "logClean";
	/**
	 * Implements /admin/local/logs/edit operation. This operation lets you
	 * adjust the current log level and log message limits. The operation also
	 * allows for changing the log file format to either TEXT or JSON.
	 */
	public static final String LOCAL_LOG_EDIT = "logEdit";
	/**
	 * Implements /admin/local/license/importLicense operation.
	 */
	public static final String LOCAL_IMPORT_LICENSE = "importLicense";
	/**
	 * Loads a JSON representation of portal's entitlements into the native
	 * license manager.
	 */
	public static final String LOCAL_LOAD_PORTAL_LICENSES_NATIVE_LM = "loadPortalEntitlementsIntoNativeLicenseManager";
	/**
	 * clearCache local/portals/clearCache
	 */
	public static final String LOCAL_CLEAR_SHARING_CACHE = "clearCache";
	/**
	 * clearPortalCache local/portals/clearPortalCache
	 */
	public static final String LOCAL_CLEAR_PORTAL_CACHE = "clearPortalCache";
	/**
	 * resumeHAPlugin local/portals/resumeHAPlugin
	 */
	public static final String LOCAL_RESUME_HA_PLUGIN = "resumeHAPlugin";
	/**
	 * stopHAPlugin local/portals/stopHAPlugin
	 */
	public static final String LOCAL_STOP_HA_PLUGIN = "stopHAPlugin";
	/**
	 * deleteHA local/portals/deleteHA
	 */
	public static final String DELETE_HA_CONF = "deleteHA";
	/**
	 * restore: Restores a previously exported portal site from a backup
	 * location on the portal machine.
	 */
	public static final String RESTORE_PORTAL_SITE = "restore";
	/**
	 * rollbackHA: Moves portal member back to standalone mode.
	 */
	public static final String ROLLBACK_HA_CONF = "rollbackHA";
	/**
	 * restart operation.
	 */
	public static final String RESTART = "restart";

	public static final String SITE_KEY = "siteKey";

	/**
	 * start: start the indexer
	 */
	public static final String START_INDEXER = "startIndexer";

	/**
	 * stop: stop the indexer
	 */
	public static final String STOP_INDEXER = "stopIndexer";

	/**
	 * update the indexer credential
	 */
	public static final String UPDATE_INDEXER_CREDENTIAL = "updateIndexCredential";

	/**
	 * Changes an existing configuration to a standby portal configuration.
	 */
	public static final String LOCAL_CONFIG_STANDBY = "configStandby";

	/**
	 * Transforms a backup site into a standby.
	 */
	public static final String LOCAL_UPGRADE_STANDBY = "upgradeStandby";

	/**
	 * Lists the SSL certificates currently available on your machine.
	 */
	public static final String LOCAL_LIST_SSL_CERTIFICATES = "listSSLCertificates";

	/**
	 * Lists all the SSL configurations currently available on your machine.
	 */
	public static final String LOCAL_GET_SSL_CONFIG = "getSSLConfig";

	/**
	 * Generates an SSL certificate file
	 */
	public static final String LOCAL_GENERATE_CERTIFICATE = "generateCertificate";

	/**
	 * Gets a certificate.
	 */
	public static final String LOCAL_GET_CERTIFICATE = "getCertificate";

	/**
	 * Generates a certificate signing request (CSR).
	 */
	public static final String LOCAL_GENERATE_CSR = "generateCSR";

	/**
	 * Exports a private key and SSL certificate from the keystore.
	 */
	public static final String LOCAL_EXPORT_CERTIFICATE = "export";

	/**
	 * List one or all Certificates from SSL Store
	 */
	public static final String LOCAL_LIST_CERTIFICATE = "listCertificate";

	/**
	 * Imports a list of trusted SSL certificates for a root or intermediate
	 * certificate authority
	 */
	public static final String LOCAL_IMPORT_ROOT_INTERMEDIATE = "importRootOrIntermediate";

	/**
	 * Applies a certificate stored in the SSL store to the web servers.
	 */
	public static final String LOCAL_UPDATE_TOMCAT_SSL_CONFIG = "updateTomcatSSLConfig";

	/**
	 * Returns information about the current backups for the site.
	 */
	public static final String BACKUP_RESTORE_INFO = "backupRestoreInfo";

	/**
	 * importSite: Imports a site configuration.
	 */
	public static final String LOCAL_IMPORT_SITE = "importSite";

	/**
	 * exportSite: Exports the current site configuration.
	 */
	public static final String LOCAL_EXPORT_SITE = "exportSite";
	/**
	 * /limits operation.
	 */

	public static final String LIMITS = "limits";
	public static final String LIMITS_UPDATE = "update";
	public static final String GET_HARDWARE_CONFIG = "getHardwareConfig";
	public static final String GET_PORTAL_PATCH_INFO = "getPortalPatchInfo";
	public static final String GET_TOKEN_CONFIG = "getTokenConfig";
	public static final String GET_FILE_CONTENT = "getFileContent";

	// Disaster Recovery Root
	public static final String DISASTERRECOVERY = "disasterrecovery";
	public static final String STORES = "stores";
	public static final String REGISTER_BACKUP_STORE = "register";
	public static final String STATUS = "status";
	public static final String SETTINGS = "settings";
	public static final String UNREGISTER_BACKUP_STORE = "unregister";
	public static final String VALIDATE_BACKUP_STORE = "validate";

	// backup
	public static final String BACKUPS = "backups";
	public static final String CREATE_BACKUP = "create";
	public static final String DELETE_BACKUP = "delete";
	// restore
	public static final String RESTORE = "restore";

	// exportAudit
	public static final String EXPORT_AUDIT = "exportAudit";

	// exportApplication
	public static final String EXPORT_APPLICATION = "exportPortal";
}
