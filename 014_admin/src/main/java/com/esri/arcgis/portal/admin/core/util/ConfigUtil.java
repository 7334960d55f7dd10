package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.admin.security.util.Util;
import com.esri.arcgis.discovery.json.JSONException;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.persistence.objectstore.IObjectStore;
import com.esri.arcgis.discovery.persistence.objectstore.ObjectNotFoundException;
import com.esri.arcgis.discovery.persistence.objectstore.ObjectStoreException;
import com.esri.arcgis.discovery.persistence.objectstore.azure.CredentialType;
import com.esri.arcgis.discovery.persistence.objectstore.azure.InvalidContainerNameException;
import com.esri.arcgis.discovery.security.AESCryptographer;
import com.esri.arcgis.discovery.util.CloudEndpointLocator;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.discovery.util.ThreadUtil;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminMessages;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.federation.Server;
import com.esri.arcgis.portal.admin.core.federation.ServerFederationManager;
import com.esri.arcgis.portal.admin.core.log.LogManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationException;
import com.esri.arcgis.portal.admin.core.site.migration.PortalVersion;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfo;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfos;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.CloudContentStore;
import com.esri.arcgis.portal.admin.core.store.content.CloudObjectStoreUtil;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.store.content.FileSystemContentStore;
import com.esri.arcgis.portal.admin.core.store.content.ProviderType;
import com.esri.arcgis.portal.admin.core.system.DatabaseUserCredential;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryType;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachineManager;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.KeyTool;
import com.esri.arcgis.portal.util.OSUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.Pipe;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.ProcessUtil;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.portal.util.TemplateEditor;
import com.esri.arcgis.portal.util.XMLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigUtil {

	public static final String PRODUCT_CONFIG_FILE = "ProductConfiguration.xml";
	public static final String CONFIG_FILE = "portal-config.properties";
	public static final String SHARING_XML_FILE = "arcgis#sharing.xml";
	public static final String DEFAULT_ADMIN_URL = "/arcgis/portaladmin";
	public static final String DEFAULT_HOME_URL = "/arcgis/home";

    public static final String CONTENT_DIR_VAR = "$(ContentDir)";
    public static final String DB_DIR_VAR = "$(DatabaseDir)";
    public static final String INDEX_DIR_VAR = "$(IndexDir)";
    public static final String TEMP_DIR_VAR = "$(TempDir)";
    public static final String LOGS_DIR_VAR = "$(LogsDir)";

    /**
     * Keys of portal-config.properties. The lookups in this class that use dir.db, dir.logs,
     * dir.tmp and dir.content fall back to dir.data plus the matching *_DIR_NAME folder when their
     * key is absent or empty.
     */
    public static final String DATA_DIR_PRO = "dir.data";
    public static final String CONTENT_DIR_PRO = "dir.content";
    public static final String DB_DIR_PRO = "dir.db";
    public static final String INDEX_DIR_PRO = "dir.index";
    public static final String TEMP_DIR_PRO = "dir.tmp";
    public static final String LOGS_DIR_PRO = "dir.logs";
    public static final String CONTENT_STORE_PRO = "content.store";
    public static final String RO_CONNECTION_ENABLE_PRO = "readonly.connection.enabled";

	public static final String CONTENT_DIR_NAME = "content";
	public static final String DB_DIR_NAME = "db";
	public static final String INDEX_DIR_NAME = "index";
	public static final String ELASTIC_CONFIG_DIR_NAME = "dsdata";
	public static final String TEMP_DIR_NAME = "temp";
	public static final String LOGS_DIR_NAME = "logs";
	public static final String STAGING_DIR_NAME = "staging";

	public static final String CONTENT_ITEMS_DIR = "items";
	public static final String HELPMAP_DIR = "helpmap";
    public static final String CONTENT_ESRIINFO_DIR = "esriinfo";
    public static final String CONTENT_ITEMINFO_FILE = "iteminfo.xml";
	public static final String CONTENT_PORTAL_DIR = "portal";
	public static final String CONTENT_GROUPINFO_DIR = "groupinfo";
    public static final String CONTENT_USERINFO_DIR = "userinfo";
	public static final String CONTENT_ACCOUNT_DIR = "accountresources";
	public static final String CONTENT_PORTAL_HA = "portal-ha";

    public static final String DB_BASE_BACKUP_DIR = "dbbasebackup";
    public static final String MANIFESTS_DIR = "manifests";
    public static final String WAL_ARCHIVE_DIR = "walarchive";
	public static final String SITE_KEY_JSON_FILE = "site-key.json";
	public static final String DB_STAGING_DIR = "dbstaging";
	public static final String UPGRADE_BACKUP_DIR_NAME = "upgrade-backup";

	public static final String CONTENT_PROPERTIES_FILE = "properties.json";
	public static final String CONTENT_ZIP_MANIFEST = "site_content_manifest.txt";
	public static final String ALL_DATA_SQL_FILES = "additional_SQLs.txt";

	public static final String DEFAULT_ITEMS_DIR = "items";
	public static final String DEFAULT_CONTENT_DIR = "content";

	/**
	 * Same key text as CONTENT_STORE_PRO; both name the content.store property that holds the
	 * content store JSON.
	 */
	public static final String PORTAL_CONTENT_STORE_PROP = "content.store";
	public static final String CONTENT_ACCOUNT_SETTING_FILE = "accountSettings";
	public static final String CONTENT_ACCOUNT_CONFIG_SETTING_FILE = "config/accountSettings";
	public static final String DATA_SQL_FILE = "data.sql";
	public static final String LIVING_ATLAS_SQL_FILE = "livingatlasdata.sql";
	public static final String LIVING_ATLAS_ITEMS_FILE = "livingatlas_items.txt";
    public static final String HOSTNAME_CHANGED_FILE = "hostnameChanged.dat";
    public static final String PG_HBA_CONF = "pg_hba.conf";
    public static final String CONFIG_FILE_DESCRIPTION =
            "\n At 10.2.1 you must use the Adminstrative API for Portal to add or update configuration properties. \n"
                    + " This file is used internally by the Portal. \n" + " PLEASE DO NOT CHANGE THIS FILE DIRECTLY."
                    + " USE THE PORTAL ADMIN DIRECTORY INSTEAD. \n";
    /**
     * Field names inside content store JSON as the methods here read them: type, provider,
     * objectStore and isConnectionStringEncrypted sit at top level, while endpoint, accountKey,
     * accessKeyId, secretAccessKey and credentialType sit inside the connectionString object of a
     * cloud store.
     */
    public static final String CONTENT_STORE_TYPE = "type";
    public static final String CONTENT_STORE_PROVIDER = "provider";
    public static final String CONTENT_STORE_REGION = "region";
    public static final String CONTENT_STORE_ENDPOINT = "endpoint";
    public static final String CONTENT_STORE_ACCOUNT_KEY = "accountKey";
    public static final String CONTENT_STORE_ACCOUNT_NAME = "accountName";
    public static final String CONTENT_STORE_CREDENTIAL_TYPE = "credentialType";
    public static final String CONTENT_STORE_ACCOUNT_ENDPOINT = "accountEndpoint";
    public static final String CONTENT_STORE_ACCESS_KEY_ID = "accessKeyId";
    public static final String CONTENT_STORE_SECRET_ACCESS_KEY = "secretAccessKey";
    public static final String CONTENT_STORE_CONNECTION_STRING = "connectionString";
    public static final String CONTENT_STORE_FILE_STORE = "fileStore";
    public static final String CONTENT_STORE_OBJECT_STORE = "objectStore";
    public static final String CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED = "isConnectionStringEncrypted";
    public static final String SSL_PROTOCOLS = "sslProtocols";
    public static final String CIPHER_SUITES = "cipherSuites";
    public static final String KEY_ALIAS = "keyAlias";
    public static final String IS_UPGRADE_KEY = "isUpgrade";
    public static final String VERSION_KEY = "version";
	public static final String IS_USER_TYPE_LICENSING = "isUserTypeLicensing";
	public static final String HOME_PAGE_KEY = "homePage";
	public static final String MODERN_ONLY = "modernOnly";
	public static final String VIEW_ONLY = "viewOnly";
	public static final String MAP_VIEWER_KEY = "mapViewer";
	public static final String MAP_VIEWER_CLASSIC = "classic";
	public static final String MAP_VIEWER_MODEN = "modern";
    public static final String SEMANTIC_SEARCH_ENABLED = "semanticSearchEnabled";
    /**
     * Both ports are parsed when the class is loaded, so a missing or non-numeric property value
     * stops ConfigUtil from initialising at all, not just the search-port checks.
     */
    public static final int ELASTIC_TRANSPORT_PORT = Integer.parseInt(AdminProperties.get("ELASTIC_TRANSPORT_PORT"));
    public static final int ELASTIC_HTTP_PORT = Integer.parseInt(AdminProperties.get("ELASTIC_HTTP_PORT"));

	/**
	 * Number of concurrent threads to use when copying files.
	 */
	public static final int numThreads = 40;

	private static final String BACKUP_DIR = "backup";
	private static final String CONTENT_PORTAL_LANG_DIR = "languages";
	private static final String CONTENT_PORTAL_REGIONS_DIR = "regions";
	private static final String CLOUD_REGIONS_FILE = "regionsforcloudstorage.dat";
	/**
	 * Fixed account folder name that validateContentDir expects under items/accountresources.
	 */
	private static final String CONTENT_ACCOUNT_ID_DIR = "0123456789ABCDEF";
	private static final String ZIP_DIR = "7zip";
	private static final String WIN_ZIP_FILE = "7za.exe";
	private static final String PORTAL_HA_TOOL_NAME = "portalha";
	private static final String DIR_BACKUP_PRO = "dir.backup";
	private static final String DATABASE_CONFIG_FILE = "database-config.properties";
	/**
	 * Values stored under these keys must end in KB, MB or GB; getMaxSize turns them into byte
	 * counts.
	 */
	private static final String WAL_MAX_SIZE_PRO = "wal.maxSize";
	private static final String POSTGRES_LOG_MAX_SIZE_PRO = "pgLog.maxSize";
	private static final String SUFFIXE_KB = "KB";
	private static final String SUFFIXE_MB = "MB";
	private static final String SUFFIXE_GB = "GB";
	private static final String CREATE_TABLE_SQL_FILE = "create_tables.sql";
	private static final String DB_SCHEMA_DUMP_SQL_FILE = "db_schema.sql";
	private static final String ARCGIS_ONLINE_APP_ID = "arcgisonline";
	private static final String DATABASE_DIR = "database";
	private static final String PG_LOG_DIR = "pg_log";
	private static final String PORTAL_BACKUP_DIR = "portal-backup";
	private static final String PG_DUMP = "pg_dump";
	private static final String MASTER_NODE = "master.node";
	private static final String STANDBY_SIGNAL_FILE = "standby.signal";
	private static final String NAVIGATOR_ITEMS_FILE = "esri_nav_items.lst";
	private static final String WEBSTYLES_ITEMS_FILE = "esri_webstyles_items.lst";

    /**
     * Shared by every static method here and created at class load from PathLocator's default log,
     * etc and stats directories.
     */
    private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
	public static final String INSTALL_TOKENS_MANIFEST = "portal_install_tokens.txt";
	public static final String CONTENT_TOKEN_MANIFEST = "portal_content_tokens.txt";
	public static final String INDEX_MANIFEST = "tokenized_content_items.txt";
	public static final String UPG_GROUP_MANIFEST = "upgrade_excl_groups.txt";
	public static final String UPG_ITEM_MANIFEST = "upgrade_excl_items.txt";
	/**
	 * Filled by getDefaultAllowedOrigins on its first successful lookup; it stays null, and the
	 * lookup is tried again on the next call, while the gateway property is missing.
	 */
	private static String defaultAllowedOrigins = null;

	public ConfigUtil() {
	}

	/**
	 * Update the specified directory path in ProductConfiguration.xml.
	 *
	 * @param directoryPath the directory path name
	 * @param homeDir the home directory
	 * @throws Exception if update fails
	 */
	public static void updateProductConfiguration(String directoryPath, String homeDir) throws Exception {
		// Nothing is changed and no error is raised when ProductConfiguration.xml is absent from
		// the config directory.
		File productFile = new File(PathFinder.getConfigDir() +File.separatorChar+ PRODUCT_CONFIG_FILE);
		if (productFile.exists()) {
			// try-with-resources closes the stream whether or not the update below runs or throws.
			try (InputStream fis = new FileInputStream(productFile)) {
				if (productFile.exists()) {
					// The value written is the canonical parent of homeDir, so a homeDir of
					// /srv/portal/home stores /srv/portal.
					File pathFile = new File(homeDir);
					if (pathFile == null || pathFile.getParentFile() == null) {
						throw new PortalException("Cannot get the parent directory of the directory" + homeDir);
					}
					updateProductConfiguration(fis, productFile.getCanonicalPath(), directoryPath, pathFile.getParentFile().getCanonicalPath());
				}
			}
		}
	}

	/**
	 * Updates the ProductConfiguration.xml file in config dir by updating the path for the home directory.
	 *
	 * @param configStream the configuration file input stream
	 * @param configFile the product configuration file path
	 * @param directoryPath the directory path name
	 * @param newPath the new path for the home directory
	 * @throws Exception if updates fails
	 */
	public static void updateProductConfiguration(InputStream configStream, String configFile, String directoryPath, String newPath)
			throws Exception {
		Document doc = XMLUtil.openXMLDocument(configStream);
		boolean homeFound = false;

		// Each Token element is expected to hold name and path children paired by position: the
		// index of the matching name selects the path element at the same index.
		Object result = XMLUtil.runXPathQuery("//Token", doc.getDocumentElement(), XPathConstants.NODESET);
		if (result != null && result instanceof NodeList) {
			NodeList nList = (NodeList) result;
			for (int i = 0; i < nList.getLength(); i++) {
				if (nList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) nList.item(i);
					int pathIndex = 0;
					NodeList names = element.getElementsByTagName("name");
					for (int j = 0; j < names.getLength(); j++) {
						Element name = (Element) names.item(j);
						// A null or empty directoryPath never matches, so the document is left as
						// it was and the file is not rewritten.
						if (directoryPath != null && !directoryPath.isEmpty()
								&& directoryPath.equalsIgnoreCase(name.getTextContent())) {
							homeFound = true;
							pathIndex = j;
							break;
						}
					}
					// Only the first Token holding a matching name is updated; the file is written
					// once and the outer loop then stops.
					if (homeFound) {
						Element pathElement = (Element) element.getElementsByTagName("path").item(pathIndex);
						pathElement.setTextContent(newPath);
						XMLUtil.writeXMLDocument(doc, configFile);
						break;
					}
				}
			}
		}
	}

	/**
	 * Validate the specified directory. Also, create the directory if it does not exist.
	 *
	 * @param dirType the directory type like content/index/db
	 * @param dirPath the directory path name
	 * @throws Exception if any directory validations fail
	 */
	public static void validateDir(String dirType, String dirPath) throws Exception {
		validateDir(dirType, dirPath, false);
	}

	/**
	 * Checks run in a fixed order: Windows user lookup, optional parent checks, creation of the
	 * directory with any missing parents, then directory, read, write and, for the db type on
	 * Windows, full-control checks. The first failure stops the rest.
	 */
	public static void validateDir(String dirType, String dirPath, boolean validateParentDir) throws Exception {
		if (dirPath != null && !dirPath.isEmpty()) {
			String user = null;
			try {
				// On Windows the logon name from whoami is fetched up front because the db type
				// later looks for that name in the directory's ACL entries.
				if (OSUtil.isWindows()) {
					user = ConfigUtil.getCurrentUser();
					if (user == null || user.isEmpty()) {
						throw new PortalException(AdminLogCode.VALIDATE_USER_NOT_FOUND);
					}
				}
				File dir = new File(dirPath);

				// validateParentDir also requires the parent to exist already and be readable and
				// writable, so it rejects a path whose parent mkdirs below would otherwise have
				// created.
				if (validateParentDir) {
					File parentDir = dir.getParentFile();
					if (parentDir == null) {
						throw new PortalException(AdminLogCode.VALIDATE_NO_PARENT_FOLDER.params(dirPath).message());
					}
					if (!parentDir.exists() || !parentDir.canRead()) {
						throw new PortalException(AdminLogCode.DIR_HAS_NO_READ_ACCESS.params(parentDir.getCanonicalPath()).message());
					}
					if (!FileUtil.canWrite(parentDir.getCanonicalPath())) {
						throw new PortalException(AdminLogCode.DIR_HAS_NO_WRITE_ACCESS.params(parentDir.getCanonicalPath()).message());
					}
					// Full control, which icacls shows as (F) for the user or for Everyone, is
					// demanded only for the db type.
					if (OSUtil.isWindows() && dirType != null && dirType.equalsIgnoreCase("db")
							&& !hasWindowsPermission(parentDir.getCanonicalPath(), user, new String[] { "(F)" })) {
						throw new PortalException(AdminLogCode.VALIDATE_HAS_NO_FULL_PERMISSION.params(user, parentDir.getCanonicalPath()).message());
					}
				}
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						throw new PortalException(AdminLogCode.FOLDER_CREATE_FAILED.params(dirPath).message());
					}
				}
				// A path that exists as a regular file fails here with the PATH_CONTAINS_DOT code.
				if (!dir.isDirectory()) {
					throw new PortalException(AdminLogCode.PATH_CONTAINS_DOT.params(dirPath).message());
				}
				if (!dir.canRead()) {
					throw new PortalException(AdminLogCode.DIR_HAS_NO_READ_ACCESS.params(dirPath).message());
				}
				if (!FileUtil.canWrite(dirPath)) {
					throw new PortalException(AdminLogCode.DIR_HAS_NO_WRITE_ACCESS.params(dirPath).message());
				}
				if (OSUtil.isWindows() && dirType != null && dirType.equalsIgnoreCase("db")
						&& !hasWindowsPermission(dirPath, user, new String[] { "(F)" })) {
					throw new PortalException(AdminLogCode.VALIDATE_HAS_NO_FULL_PERMISSION.params(user, dirPath).message());
				}
			}
			catch(Exception e) {
				logger.debug(e);
				// Every failure inside the try, including the PortalExceptions thrown above,
				// leaves as a plain Exception carrying the same message and the original as its
				// cause.
				throw new Exception(e.getLocalizedMessage(), e);
			}
		}
		else {
			// A null or empty path throws a PortalException directly, outside the wrapping above.
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(dirType).message());
		}
	}

	/**
	 * Validate the specified shared content folder.
	 * @param contentDirPath the shared content dir path.
	 * @throws PortalException thrown if check does not pass.
	 */
	public static void validateContentDir(String contentDirPath) throws Exception {
		//${ContentDir}/items
		File contentDir = new File(contentDirPath + File.separator + CONTENT_ITEMS_DIR);
		// Each level of the expected shared content tree must exist, and each directory on the way
		// must be non-empty. The checks run from items down to config/accountSettings, and the
		// first level that fails decides which SHARED_CONTENT_FOLDER code is thrown.
		if (contentDir.exists() && contentDir.isDirectory() && contentDir.list().length != 0) {
			// ${ContentDir}/items/portal
			File portalDir = new File(contentDir + File.separator + CONTENT_PORTAL_DIR);
			if (portalDir.exists() && portalDir.isDirectory() && portalDir.list().length != 0) {
				// ${ContentDir}/items/portal/languages
				File langFolder = new File(portalDir + File.separator + CONTENT_PORTAL_LANG_DIR);
				if (langFolder.exists() && langFolder.isDirectory() && langFolder.list().length != 0) {

				// ${ContentDir}/items/portal/regions
				File regionsFolder = new File(portalDir + File.separator + CONTENT_PORTAL_REGIONS_DIR);
				if (regionsFolder.exists() && regionsFolder.isDirectory() && regionsFolder.list().length != 0) {

				// ${ContentDir}/items/portal/properties.json
				File propertiesFile = new File(portalDir + File.separator + CONTENT_PROPERTIES_FILE);
				if (propertiesFile.exists() && propertiesFile.isFile()) {
					//${ContentDir}/items/accountresources/
					File accountDir = new File(contentDir + File.separator + CONTENT_ACCOUNT_DIR);
					if (accountDir.exists() && accountDir.isDirectory() && accountDir.list().length != 0) {

					//${ContentDir}/items/accountresources/0123456789ABCDEF/
					File accountIdFolder = new File(accountDir + File.separator + CONTENT_ACCOUNT_ID_DIR);
					if (accountIdFolder.exists() && accountIdFolder.isDirectory() && accountIdFolder.list().length != 0) {

					//${ContentDir}/items/accountresources/0123456789ABCDEF/accountSettings
					File accountSettingFile = new File(accountIdFolder + File.separator + CONTENT_ACCOUNT_SETTING_FILE);
					if (accountSettingFile.exists() && accountSettingFile.isFile()) {

					//${ContentDir}/items/accountresources/0123456789ABCDEF/config/accountSettings
					File accountConfigSettingFile = new File(accountIdFolder + File.separator
															 + CONTENT_ACCOUNT_CONFIG_SETTING_FILE);
					// Both accountSettings files map to the same error code, so the message does
					// not tell which of the two is missing.
					if (accountConfigSettingFile.exists() && accountConfigSettingFile.isFile()) {
					}
					else {
						throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_SETTING_FILE);
					}
					}
					else {
						throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_SETTING_FILE);
					}
					}
					else {
						throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_ID_FOLDER);
					}
					}
					else {
						throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_FOLDER);
					}
				}
				else {
					throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_PROPERTIES_FILE);
				}
				}
				else {
					throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_REGIONS_FOLDER);
				}
				}
				else {
					throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_LANG_FOLDER);
				}
			}
			else {
				throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_PORTAL_FOLDER);
			}
		}
		else {
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER);
		}
	}

	/**
	 * Builds a store object from content store JSON that may be plain or marked encrypted:
	 * decryption happens first, then the provider picks the class. FileSystem uses
	 * connectionString as the directory, while Amazon S3 and Azure Blob get a CloudContentStore
	 * over the whole JSON. Unlike validateAndCreateStore, no write check runs here.
	 */
	public static ContentStore createContentStore(String contentStore) throws Exception {
		ContentStore contentStoreObj = null;
		contentStore = decryptContentStoreJson(contentStore);
		JSONObject contentStoreJSON = new JSONObject(contentStore);
		ProviderType providerType = getContentStoreProvider(contentStoreJSON);
		if (providerType == ProviderType.FileSystem) {
			String directory = contentStoreJSON.getString(CONTENT_STORE_CONNECTION_STRING);
			FileSystemContentStore fileSystemStore = new FileSystemContentStore(directory);
			fileSystemStore.setContentStoreJson(contentStoreJSON);
			return fileSystemStore;
		} else {
			if (providerType == ProviderType.AmazonS3) {
				// For S3 an explicit endpoint, or one looked up from the regions file by region,
				// is written into connectionString.endpoint before the store is built; a blank
				// lookup result leaves the JSON as it was.
				String region = getS3RegionEndPoint(contentStoreJSON);
				if (StringUtils.isNotBlank(region)) {
					contentStoreJSON.getJSONObject(CONTENT_STORE_CONNECTION_STRING).put(CONTENT_STORE_ENDPOINT, region);
				}
				contentStoreObj = new CloudContentStore(contentStoreJSON);
			}
			else if (providerType == ProviderType.AzureBlob) {
				contentStoreObj = new CloudContentStore(contentStoreJSON);
			}
			if (contentStoreObj != null) {
				return contentStoreObj;
			}
		}
		// Reached only for a provider other than the three handled, which yields null rather than
		// an error.
		return null;
	}

	/**
	 * Validate the specified content store.
	 *
	 * @param dirType the directory type like content/index/db
	 * @param contentStore the content store
	 * @return the content store
	 * @throws Exception if any directory validations fail
	 */
	public static ContentStore validateAndCreateStore(String dirType, String contentStore) throws Exception {
		// A store that comes back has passed checkForWritePermissions; null comes back only when
		// createContentStore met a provider it does not handle.
		ContentStore contentStoreObj = createContentStore(contentStore);

		if (contentStoreObj != null) {
			contentStoreObj.checkForWritePermissions();
		}
		return contentStoreObj;
	}

	/**
	 * Derives a backup store from the content store JSON by swapping in a backup location: a
	 * directory path for FileSystem, a bucket name for S3, or a container name or URL for Azure.
	 * The region and credential arguments apply only to the cloud branches. Cloud stores are
	 * returned after a write check, and the FileSystem one after validateDir.
	 */
	public static ContentStore validateAndCreateBackupStore(String bucketName, String region, String s3AccessKey, boolean isConnectionStrEncrypted, String backupContentStore)
			throws Exception {
		backupContentStore = decryptContentStoreJson(backupContentStore);
		JSONObject contentStoreJSON = new JSONObject(backupContentStore);
		ProviderType providerType = getContentStoreProvider(contentStoreJSON);

		if (providerType == ProviderType.FileSystem) {
			// For FileSystem, bucketName is treated as a directory path, created if missing, and
			// it replaces connectionString.
			validateDir(ConfigUtil.CONTENT_DIR_NAME, bucketName);
			FileSystemContentStore contentStoreObj = new FileSystemContentStore(bucketName);
			contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, bucketName);
			contentStoreObj.setContentStoreJson(contentStoreJSON);
			return contentStoreObj;
		}
		else if (providerType == ProviderType.AmazonS3) {
			Exception exception = null;
			try {
				if(bucketName == null){
					throw new PortalException("S3 backup bucket " + bucketName + " does not exists.");
				}
				else {
					contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, bucketName);
					// A new region replaces the old endpoint, which is then recomputed from the
					// regions file so an endpoint belonging to the previous region is not kept.
					if (region != null) {
						JSONObject connectionStr = contentStoreJSON.getJSONObject(CONTENT_STORE_CONNECTION_STRING);
						connectionStr.put(CONTENT_STORE_REGION, region);
						if (connectionStr.has(CONTENT_STORE_ENDPOINT)) {
							connectionStr.remove(CONTENT_STORE_ENDPOINT);
						}
						String endPoint = getS3RegionEndPoint(contentStoreJSON);
						if (endPoint != null && endPoint.length() > 0) {
							connectionStr.put(CONTENT_STORE_ENDPOINT, endPoint);
						}
					}
				}
			} catch (Exception e) {
				exception = e;
				if (exception instanceof ObjectStoreException) {
					throw new PortalException(AdminLogCode.ERROR_ACCESSING_S3_BUCKET.params(((ObjectStoreException)exception).getBucketName()));
				}
			}
			ContentStore contentStoreObj = new CloudContentStore(contentStoreJSON);
			contentStoreObj.checkForWritePermissions();
			return contentStoreObj;
		}
		else if (providerType == ProviderType.AzureBlob) {
			try {
				// A bucketName that parses as a URL is taken as the full container URL.
				new URL(bucketName);
				contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, bucketName);
			} catch (Exception e) {
				// Otherwise the path of the install-time container URL is cut off and bucketName
				// is put in its place: a stored URL whose path is /content, with bucketName
				// backup1, becomes the same scheme and host followed by /backup1.
				String storeAtInstallTime = contentStoreJSON.getString(CONTENT_STORE_OBJECT_STORE);
				URL containerUrl = new URL(storeAtInstallTime);
				String containerEndpoint = storeAtInstallTime.substring(0, storeAtInstallTime.indexOf(containerUrl.getPath()));
				contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, containerEndpoint + "/" +bucketName); //Update Backup Content Store Container
			}
			try {
				AESCryptographer decryptor = new AESCryptographer();
				// For Azure the s3AccessKey argument carries the connection string. When it is
				// flagged encrypted it is decrypted first, then stored as a JSON object, or as
				// plain text when it is not JSON.
				if (isConnectionStrEncrypted && s3AccessKey != null) {
					try {
						s3AccessKey = decryptor.decrypt(s3AccessKey);
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, new JSONObject(s3AccessKey));
					}
					catch(JSONException e) {
						//Account Key may not be a json object
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, s3AccessKey);
					}
				}
				else if (s3AccessKey != null) {
					contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, new JSONObject(s3AccessKey));
				}
				// The flag is cleared because connectionString now holds plaintext, so a later
				// decryptContentStoreJson on this JSON leaves it alone.
				contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
			}
			catch (Exception e) {
				throw new PortalException(AdminLogCode.ERROR_ACCESSING_AZURE_CONTAINER.params(bucketName));
			}
			ContentStore contentStoreObj = new CloudContentStore(contentStoreJSON);
			contentStoreObj.checkForWritePermissions();
			return contentStoreObj;
		}
		return null;
	}
	
	/**
	 * Checks that a backup bucket or container can be reached with the credentials of the current
	 * content store, without building a ContentStore. The JSON comes from the site's CONTENT
	 * server directory. For S3, checkWriteAccess chooses between a write test and a read probe,
	 * while the Azure branch always runs the write test; a FileSystem provider passes with no
	 * check.
	 */
	public static void validateCloudBackupStore(String bucketName, String region, String s3AccessKey, boolean isConnectionStrEncrypted, boolean checkWriteAccess) throws Exception {
		ServerDirectory[] serverDirs = SiteManager.getInstance().getSystemManager().getAllServerDirectories();
		String contentStore = null;
		ProviderType providerType = null;
		for (ServerDirectory serverDir : serverDirs) {
          // The break only leaves the switch, so the loop goes on and, when several CONTENT
          // directories are listed, the last one wins.
          switch (serverDir.getDirectoryType()) {
		  case CONTENT:
			try {
				contentStore = serverDir.getDirectoryPath();
			} catch (Exception e) {
				throw e;
			}
            break;
          }
        }		
		
	    contentStore = decryptContentStoreJson(contentStore);
		JSONObject contentStoreJSON = new JSONObject(contentStore);
		String provider = contentStoreJSON.getString(CONTENT_STORE_PROVIDER);
		if (provider == null || provider.length() == 0) {
			throw new PortalException("Content store provider information is empty");
		}
		providerType = ProviderType.fromName(provider);
		if (providerType == ProviderType.AmazonS3) {
			Exception exception = null;
			try {
				if(bucketName == null){
					throw new PortalException("S3 backup bucket " + bucketName + " does not exists.");
				}
				else {
					contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, bucketName);
					if (region != null) {
						JSONObject connectionStr = contentStoreJSON.getJSONObject(CONTENT_STORE_CONNECTION_STRING);
						// Region and endpoint handling matches validateAndCreateBackupStore: the
						// new region replaces the endpoint, which is then looked up again.
						connectionStr.put(CONTENT_STORE_REGION, region);
						if (connectionStr.has(CONTENT_STORE_ENDPOINT)) {
							connectionStr.remove(CONTENT_STORE_ENDPOINT);
						}
						String endPoint = getS3RegionEndPoint(contentStoreJSON);
						if (endPoint != null && endPoint.length() > 0) {
							connectionStr.put(CONTENT_STORE_ENDPOINT, endPoint);
						}
					}
				}
				// The object store is built from the modified JSON, so the bucket name and region
				// set above are what gets tested.
				IObjectStore os = CloudObjectStoreUtil.getCloudObjectStore(contentStoreJSON);
				boolean bucketExists = os.bucketExists(bucketName);
				if(!bucketExists) {
					throw new PortalException(AdminLogCode.CLOUD_STORAGE_ACCESS_ISSUE.message() + AdminLogCode.S3_BUCKET_NOT_EXIST.params(bucketName).message());
				} else if (checkWriteAccess) {
					os.checkForWritePermissions();
				}else {
					// Read probe: a GET of a random UUID key that does not exist raises
					// ObjectNotFoundException when access is allowed, so that exception counts as
					// success and any other is rethrown.
					try {
						// Perform a GET to check read access.
						os.getAsObject(UUID.randomUUID().toString());
					} catch (ObjectNotFoundException ex) {

					} catch (Exception e) {
						throw e;
					}
				}
			} catch (Exception e) {
				exception = e;
				// Store errors are reported by bucket name; other failures, including the
				// missing-bucket PortalException above, are rethrown as they are.
				if (exception instanceof ObjectStoreException) {
					throw new PortalException(AdminLogCode.ERROR_ACCESSING_S3_BUCKET.params(((ObjectStoreException)exception).getBucketName()));
				} else {
					throw e;
				}
			}
		}
		else if (providerType == ProviderType.AzureBlob) {
			Exception exception = null;
			try {
				new URL(bucketName);
				// Container resolution matches validateAndCreateBackupStore: a full URL is used as
				// is, and a bare name replaces the path of the stored container URL.
				contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, bucketName);
			} catch (Exception e) {
				String storeAtInstallTime = contentStoreJSON.getString(CONTENT_STORE_OBJECT_STORE);
				URL containerUrl = new URL(storeAtInstallTime);
				String containerEndpoint = storeAtInstallTime.substring(0, storeAtInstallTime.indexOf(containerUrl.getPath()));
				contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, containerEndpoint + "/" +bucketName); //Update Backup Content Store Container
			}
			try {
				AESCryptographer decryptor = new AESCryptographer();
				if (isConnectionStrEncrypted && s3AccessKey != null) {
					try {
						s3AccessKey = decryptor.decrypt(s3AccessKey);
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, new JSONObject(s3AccessKey));
					}
					catch(JSONException e) {
						//Account Key may not be a json object
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, s3AccessKey);
					}
				}
				else if (s3AccessKey != null) {
					contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, new JSONObject(s3AccessKey));
				}
				contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
				IObjectStore os = CloudObjectStoreUtil.getCloudObjectStore(contentStoreJSON);
				os.checkForWritePermissions();
			}
			catch(InvalidContainerNameException icne) {
				throw new PortalException(AdminLogCode.INVALID_CONTAINER_NAME.params(icne.getContainerName()));
			}
			catch (Exception e) {
				throw new PortalException(AdminLogCode.ERROR_ACCESSING_AZURE_CONTAINER.params(bucketName));
			}
		}
	}

	/**
	 * Performs the chmod command on the path specified
	 * @param permission Permission as required by the chmod command. 
	 * @param path File or directory path - The command if applied on a directory, also performs
	 * the same chmod command recursively on all its subdirectories and files.
	 * @throws Exception Throws exception is the chmod command fails..
	 */
	public static void chmod(String path, int permission) throws Exception {
		// A no-op on Windows, so callers need no OS check of their own.
		if (OSUtil.isWindows() == true) {
			return;
		}
		OutputStream out = null;
		final String prog = "chmod";
		String[] args = null;
		String workingDir = null;
		File file = new File(path);

		// A directory is changed recursively with -R and is itself the working directory; a single
		// file is changed alone with its parent as working directory.
		if (file.isDirectory()) { // The workingDir should not contain extra spaces at the end.
			workingDir = ConfigUtil.normalizeFilePath(path);
			args = new String[] { "-R", String.valueOf(permission), path };
		} else {
			File parentDir = file.getParentFile();
			workingDir = ConfigUtil.normalizeFilePath(parentDir.getAbsolutePath());
			args = new String[] { String.valueOf(permission), path };
		}

		try (OutputStream bos = new ByteArrayOutputStream()) {
			out = bos;
			ProcessBuilder pb = ProcessUtil.generateShellProcessBuilder(workingDir, prog, args);
			// stderr is merged into stdout and a daemon Pipe thread drains it into the buffer, so
			// the child cannot stall on a full pipe and its messages can be logged.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			Pipe pipe = new Pipe(p.getInputStream(), out, 256);
			pipe.setDaemon(true);
			pipe.start();
			int exitCode = p.waitFor();
			String chmodOutput = out.toString();
			// Only the exit code decides failure; the captured text is logged at SEVERE on failure
			// and at FINE on success when it is not blank.
			if (exitCode != 0) {
				logger.log(Level.SEVERE, AdminLogCode.CHANGE_PERMISSION_FAIL.params(workingDir), chmodOutput);
				throw new PortalException(AdminLogCode.CHANGE_PERMISSION_FAIL.params(workingDir).message());
			} else {
				if (StringUtils.isNotBlank(chmodOutput)) {
					logger.log(Level.FINE, AdminLogCode.CHANGE_PERMISSION_RESPONSE.params(chmodOutput));
				}
			}
		}
	}

	private static void cloudStoreWritable(IObjectStore os) throws ObjectStoreException, ObjectNotFoundException {
		String accessKey = "agsaccesstest";
		String data = "testdata";

		try {
			os.put(data, accessKey);
			os.delete(accessKey);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Checks if the user has the specified windows permissions on the file.
	 * 
	 * @param filePath
	 *            the file path
	 * @param userName
	 *            the user name
	 * @param permissions
	 *            an array of permissions like (F), (M), (W) etc to check for
	 * @return true if the user has any of the input permissions; false otherwise
	 * @throws Exception
	 */
	public static boolean hasWindowsPermission(String filePath, String userName, String[] permissions) throws Exception {
		// Returns false outside Windows instead of failing, so a true result can only come from
		// icacls output.
		if (!OSUtil.isWindows()) {
			return false;
		}

		InputStream is = null;
		BufferedReader reader = null;
		// The user name and each output line are normalised with StringUtil.LOWER, and the
		// permission tokens are lowered with toLowerCase, so the comparison does not depend on
		// case.
		userName = StringUtil.normalize(userName, StringUtil.LOWER);
		String prog = "icacls";
		String[] args = new String[] { filePath };
		try {
			ProcessBuilder pb = ProcessUtil.generateShellProcessBuilder(PathFinder.getConfigDir(), prog, args);
			Process p = pb.start();
			is = p.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String tempLine = StringUtil.normalize(line, StringUtil.LOWER);
				// A line counts when it names the user, or Everyone, followed by a colon and also
				// contains any requested token; for example a line containing svc:(OI)(CI)(F)
				// matches user svc with token (F).
				if (tempLine.contains(userName + ":") || tempLine.contains("everyone:")) {
					for (String perm : permissions) {
						if (tempLine.contains(perm.toLowerCase())) {
							return true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any process or read failure surfaces as a PortalException; the finally block closes
			// both streams either way.
			throw new PortalException(e);
		}
		finally {
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
		return false;
	}

	/**
	 * Get the current active user.
	 * @return The user id.
	 * @throws Exception
	 */
	public static String getCurrentUser() throws Exception {
		// Runs whoami with the config directory as working directory and returns its output
		// trimmed of surrounding whitespace and line breaks.
		String prog = "whoami";
		String[] args = {};
		InputStream is = null;
		ProcessBuilder pb = null;
		String output = null;

		try {
			pb = ProcessUtil.generateShellProcessBuilder(PathFinder.getConfigDir(), prog, args);
			Process p = pb.start();
			is = p.getInputStream();
			output = StreamUtil.readStringFromStream(is);
			// Output that contains error or fatal, in any case, is treated as a failure and quoted
			// in the exception message.
			if (StringUtil.normalize(output, StringUtil.LOWER).contains("error") || StringUtil.normalize(output, StringUtil.LOWER).contains("fatal")) {
				throw new Exception("Failed to the user account that the Portal for ArcGIS service can use to log on. " + output);
			}
			return output.trim();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Get property in the specified key using the specified properties path.
	 *
	 * @param propFilePath the properties file path 
	 * @param key the key to get value for
	 * @return the value if found; null if not found
	 * @throws Exception if the existence of the file cannot be determined
	 */
	public static String getProperty(String propFilePath, String key) throws Exception {
		// Returns null both when the file does not exist and when the key is absent; a key that is
		// present with an empty value returns the empty string.
		String value = null;
		if ((new File(propFilePath)).exists()) {
			Properties props = new Properties();
			try (FileInputStream is = new FileInputStream(propFilePath)) {
				props.load(is);
				if (props.containsKey(key)) {
					value = props.getProperty(key);
				}
			} catch (Exception e) {
				// Load failures are rethrown as a plain Exception with the same message.
				throw new Exception(e.getLocalizedMessage());
			}
		}
		return value;
	}

	/**
	 * Returns the physical path of the Database dir.
	 *
	 * @return the physical path of the Database dir.
	 * @throws Exception if the configuration file cannot be read
	 */
	public static String getDBDir() throws Exception {
		// dir.db wins when set; otherwise dir.data plus db, adding a separator only if dir.data
		// lacks one, so on Unix /srv/data and /srv/data/ both give /srv/data/db. Null comes back
		// when neither key is set.
		String dbDir = getProperty(PathFinder.getConfigDir() + File.separator + CONFIG_FILE, DB_DIR_PRO);
		if (StringUtils.isEmpty(dbDir)) {
			String baseDir = getDataDir();
			if (!StringUtils.isEmpty(baseDir)) {
				char ch = baseDir.charAt(baseDir.length() - 1);
				if (ch != File.separatorChar && ch != '/') {
					baseDir += File.separator;
				}
				dbDir = baseDir + DB_DIR_NAME;
			}
		}
		return dbDir;
	}

	public static String getDBLogDir() throws Exception {
		// Built from getLogDir as <logs>/database/pg_log.
		return getLogDir() + File.separator + DATABASE_DIR + File.separator + PG_LOG_DIR;
	}

	public static String getLogDir() throws Exception {
		// Same fallback as getDBDir, with logs as the folder name, and the result goes through
		// FileUtil.getNormalizedPath.
		String logDir = getProperty(PathFinder.getConfigDir() + File.separator + CONFIG_FILE, LOGS_DIR_PRO);
		if (StringUtils.isEmpty(logDir)) {
			String baseDir = getDataDir();
			if (!StringUtils.isEmpty(baseDir)) {
				char ch = baseDir.charAt(baseDir.length() - 1);
				if (ch != File.separatorChar && ch != '/') {
					baseDir += File.separator;
				}
				logDir = baseDir + LOGS_DIR_NAME;
			}
		}
		return FileUtil.getNormalizedPath(logDir);
	}

	public static String getTempDirFromPortalConfigFile() throws Exception {
		return getDirFromPortalConfigFile(TEMP_DIR_PRO, TEMP_DIR_NAME);
	}

	/**
	 * Shared lookup for a directory key with a dir.data fallback. The result goes through
	 * normalizeFilePath, so it is absolute and has no trailing separator; a relative value is
	 * resolved against the process working directory.
	 */
	private static String getDirFromPortalConfigFile(String dirPropertyKey, String dirName) throws Exception {
		String tempDir = getProperty(PathFinder.getConfigDir() + File.separator + CONFIG_FILE, dirPropertyKey);
		if (StringUtils.isEmpty(tempDir)) {
			// The fallback needs dir.data: when that key is absent, Paths.get receives null and
			// the call throws instead of returning null.
			String baseDir = normalizeFilePath(getDataDir(), File.separator);
			if (!StringUtils.isEmpty(baseDir)) {
				char ch = baseDir.charAt(baseDir.length() - 1);
				if (ch != File.separatorChar && ch != '/') {
					baseDir += File.separator;
				}
				tempDir = baseDir + dirName;
			}
		}
		return normalizeFilePath(tempDir, "");
	}

	/**
	 * Get the server directory path
	 *
	 * @return the server directory path; null if the path is not found
	 */
	public static String getServerDirectory(ServerDirectoryType directoryType) {
		// Returns the first site directory of the given type; any failure is logged at debug and
		// reported as null.
		try {
			ServerDirectory[] serverDirs = SiteManager.getInstance().getSystemManager().getAllServerDirectories();
			for (ServerDirectory serverDir : serverDirs) {
				if (serverDir.getDirectoryType() == directoryType) {
					return serverDir.getDirectoryPath();
				}
			}
		} catch (Exception e) {
			logger.debug(e);
		}
		return null;
	}

	/**
	 * Resolves the content store with precedence content.store, then dir.content, then dir.data
	 * plus content. A bare directory path is first checked and created by validateDir, which
	 * throws when no key gave a path, and is then wrapped as FileSystem JSON.
	 * validateAndCreateStore decrypts, builds and write-checks the result, and any failure on the
	 * way is logged and rethrown as GET_CONTENT_STORE_FROM_PORTAL_PROPERTY_FAIL.
	 */
	public static ContentStore getContentStoreFromPortalConfigFile() {
		ContentStore contentStore = null;
		String dirPath;
		try {
			dirPath = PathFinder.getConfigDir() + File.separator + CONFIG_FILE;
			String contentStoreDir = ConfigUtil.getProperty(dirPath, ConfigUtil.PORTAL_CONTENT_STORE_PROP);
			if (StringUtils.isEmpty(contentStoreDir)) {
				contentStoreDir = ConfigUtil.getProperty(dirPath, ConfigUtil.CONTENT_DIR_PRO);
				if (StringUtils.isEmpty(contentStoreDir)) {
					String baseDir = ConfigUtil.getProperty(dirPath, ConfigUtil.DATA_DIR_PRO);
					if (StringUtils.isNoneEmpty(baseDir)) {
						contentStoreDir = normalizeFilePath(baseDir + File.separator + CONTENT_DIR_NAME, "");
					}
				}
				// Without a content.store property, use a file system content store
				validateDir(CONTENT_DIR_NAME, contentStoreDir);
				JSONObject contentStoreJSON = new JSONObject();
				contentStoreJSON.put(CONTENT_STORE_TYPE, CONTENT_STORE_FILE_STORE);
				contentStoreJSON.put(CONTENT_STORE_PROVIDER, ProviderType.FileSystem.getType());
				contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, contentStoreDir);
				contentStoreDir = contentStoreJSON.toString();
			}
			contentStore = validateAndCreateStore(CONTENT_DIR_NAME, contentStoreDir);
		}catch (Exception e) {
			logger.debug(e);
			logger.log(Level.SEVERE, AdminLogCode.GET_CONTENT_STORE_FROM_PORTAL_PROPERTY_FAIL, e);
			throw new PortalException(AdminLogCode.GET_CONTENT_STORE_FROM_PORTAL_PROPERTY_FAIL, e);
		}
		return contentStore;
	}

    /**
     * Gets the boolean value of readonly.connection.enabled property from config file.
     * If the property is not set, it returns true by default.
     * If the property is set to false, it returns false.
     *
     * @return true if property is not set or set to any value other than false. false if property is set to "false".
     */
    public static boolean isReadOnlyConnectionEnabledInPortalConfigFile() {
        // Read errors also give true, so the enabled state is the fallback on every failure path.
        try {
            String dirPath = PathFinder.getConfigDir() + File.separator + CONFIG_FILE;
            String value = ConfigUtil.getProperty(dirPath, ConfigUtil.RO_CONNECTION_ENABLE_PRO);
            if (StringUtils.isBlank(value)) {
                return true;
            }
            return !value.trim().equalsIgnoreCase("false");
        } catch (Exception e) {
            logger.debug(e);
            return true;
        }
    }

	/**
	 * False when the path cannot be read, is unset, does not exist or is not a directory
	 * (File.list returns null for those), or has no entries.
	 */
	public static boolean isDBDirNotEmpty() {
		String dbDir = null;
		try {
			dbDir = getDBDir();
		} catch (Exception e) {
			logger.debug(e);
			return false;
		}

		if (StringUtils.isEmpty(dbDir)) {
			return false;
		}

		String[] files = (new File(dbDir)).list();
		if (files != null && files.length > 0) {
			return true;
		}
		return false;
	}

	public static String getDataDir() throws Exception {
		return getProperty(PathFinder.getConfigDir() + File.separator + CONFIG_FILE, DATA_DIR_PRO);
	}

	public static String getCacheDir() throws Exception {
		return getDataDir() + File.separator + "cachedir" + File.separator;
	}

	/**
	 * dir.backup comes from database-config.properties, not portal-config.properties; without it
	 * dir.data is the base. The backup folder name is appended and the folder is created through
	 * validateDir, so a base of /srv/data gives /srv/data/backup, which exists and is writable on
	 * return.
	 */
	public static String getBackupDir() throws Exception {
		String backupDir = getProperty(PathFinder.getConfigDir() + File.separator + DATABASE_CONFIG_FILE, DIR_BACKUP_PRO);
		if (backupDir == null || backupDir.isEmpty()) {
			backupDir = getDataDir();
			if (backupDir == null || backupDir.isEmpty()) {
				throw new RuntimeException("Could not find 'dir.data' property in the portal configuration file.");
			}
		}
		if (!StringUtils.isEmpty(backupDir)) {
			String dir = FileUtil.getNormalizedPath(backupDir);
			if (StringUtils.endsWith(dir, File.separator)) {
				backupDir = dir + BACKUP_DIR;
			} else {
				backupDir = dir + File.separator + BACKUP_DIR;
			}
			validateDir(BACKUP_DIR, backupDir);
		}
		return backupDir;

	}

	public static String getWalArchiveDir() throws Exception {
		return getBackupSubDir(WAL_ARCHIVE_DIR);
	}

	public static String getDBBaseBackupDir() throws Exception {
		return getBackupSubDir(DB_BASE_BACKUP_DIR);
	}

	/**
	 * Gets sub directory of the backup directory.
	 * 
	 * @param dirName
	 *            : name of the sub directory to be created
	 * @return normalized absolute path of the created directory
	 * @throws Exception
	 *             : thrown if the backup directory does not exist
	 */
	private static String getBackupSubDir(String dirName) throws Exception {
		// A single-level mkdir is enough because getBackupDir has already created the backup
		// folder; getWalArchiveDir thus yields <backup>/walarchive.
		String subDir = null;
		String backupDir = getBackupDir();
		if (StringUtils.isBlank(backupDir)) {
			throw new PortalException("Could not find the backup directory to create database base backup and store all the wal files.");
		}

		if (!StringUtils.isEmpty(backupDir)) {
			if (StringUtils.endsWith(backupDir, File.separator)) {
				subDir = backupDir + dirName;
			} else {
				subDir = backupDir + File.separator + dirName;
			}
			subDir = FileUtil.getNormalizedPath(subDir);
			if (!new File(subDir).exists()) {
				new File(subDir).mkdir();
			}
		}
		return subDir;
	}

	/**
	 * Gets the value of maximum size property for postgres log directory
	 * 
	 * @return pgLog.maxSize property value. In the format "sizeSuffix"
	 * @throws Exception
	 */
	private static String getMaxPostgresLogSizeProperty() throws Exception {
		String pgLogSize = null;
		pgLogSize = getProperty(PathFinder.getConfigDir() + File.separator + DATABASE_CONFIG_FILE, POSTGRES_LOG_MAX_SIZE_PRO);
		if (StringUtils.isBlank(pgLogSize)) {
			throw new PortalException("Could not find " + POSTGRES_LOG_MAX_SIZE_PRO + " property in the database configuration file.");
		}
		return pgLogSize;
	}

	/**
	 * Gets the value of wal.maxSize property from database configuration file.
	 * 
	 * @return wal.maxSize property value.
	 * @throws Exception
	 */
	public static String getMaxWalSizeProperty() throws Exception {
		String maxWalSize = null;
		// A missing key and any read error both surface as a plain Exception with just the
		// message.
		try {
			maxWalSize = getProperty(PathFinder.getConfigDir() + File.separator + DATABASE_CONFIG_FILE, WAL_MAX_SIZE_PRO);
			if (maxWalSize == null || maxWalSize.isEmpty()) {
				throw new RuntimeException("Could not find " + WAL_MAX_SIZE_PRO + " property in the database configuration file.");
			}
		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}
		return maxWalSize;
	}

	/**
	 * Converts the wal.maxSize property string to bytes
	 * 
	 * @throws Exception
	 */
	public static long getMaxWalSize() throws Exception {
		return getMaxSize(getMaxWalSizeProperty());
	}

	/**
	 * Converts postgresql.log maximum size property string to bytes
	 * 
	 * @throws Exception
	 */
	public static long getMaxPostgresLogSize() throws Exception {
		return getMaxSize(getMaxPostgresLogSizeProperty());
	}

	/**
	 * Gets space property in a formatted String and converts it to long
	 * 
	 * @param sizeProperty
	 * @throws Exception
	 */
	private static long getMaxSize(String sizeProperty) throws Exception {
		// The suffix match ignores case and the number before it must fit an int: 512MB gives 512
		// * 1024 * 1024 = 536870912. Multiplying by 1024L keeps the arithmetic in long, so 4GB
		// gives 4294967296 without overflow. Any other suffix, or none, throws, as does whitespace
		// left in the number.
		long size = 0;
		if (StringUtils.endsWithIgnoreCase(sizeProperty, SUFFIXE_KB)) {
			size = Integer.parseInt(StringUtils.removeEndIgnoreCase(sizeProperty, SUFFIXE_KB)) * 1024L;
		} else if (StringUtils.endsWithIgnoreCase(sizeProperty, SUFFIXE_MB)) {
			size = Integer.parseInt(StringUtils.removeEndIgnoreCase(sizeProperty, SUFFIXE_MB)) * 1024L * 1024L;
		} else if (StringUtils.endsWithIgnoreCase(sizeProperty, SUFFIXE_GB)) {
			size = Integer.parseInt(StringUtils.removeEndIgnoreCase(sizeProperty, SUFFIXE_GB)) * 1024L * 1024L * 1024L;
		} else {
			throw new PortalException("Invalid " + sizeProperty + " property value. Suffixes should be \"" + SUFFIXE_KB + "\" or \"" + SUFFIXE_MB + "\" or \""
					+ SUFFIXE_GB + "\"");
		}
		return size;
	}

	/**
	 * Get the size of the dirPath parameter in bytes
	 * 
	 * @param dirPath
	 *            : path of the directory
	 * @return size of the directory in bytes
	 * @throws IOException
	 */
	public static long getFolderSize(String dirPath) throws IOException {

		// AtomicLong serves as a mutable total that the anonymous visitor can update; the walk
		// itself runs on the calling thread.
		final AtomicLong length = new AtomicLong(0L);
		Path path = Paths.get(dirPath);
		try {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				// add size of file
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					// Sizes come from the attributes the walk has already read, so no extra file
					// system call is made per file.
					length.addAndGet(attrs.size());
					return FileVisitResult.CONTINUE;
				}

				@Override
				// ignore files which are not readable
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
					return FileVisitResult.CONTINUE;
				}

				@Override
				// nothing to add for directories
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			throw new IOException(e.getLocalizedMessage());
		}
		return length.get();
	}

	public static void validateJoinSiteURLANDPort(String adminURL) throws Exception {
		URL url = null;
		try {
			 // The admin URL must parse, use https and name the DEFAULT_WEB_SERVER_HTTPS_PORT port
			 // explicitly; URL.getPort returns -1 when no port is written, so a URL relying on the
			 // default https port is rejected.
			 url = new URL(adminURL);
		} catch (Exception e) {
			throw new PortalException(AdminLogCode.JOIN_SITE_INVALID_PORTAL);
		}
		int Cprotocol_port = Integer.parseInt(AdminProperties.get("DEFAULT_WEB_SERVER_HTTPS_PORT"));
		if (!(url != null && url.getProtocol().equalsIgnoreCase("https") && url.getPort() == Cprotocol_port)) {
			throw new PortalException(AdminLogCode.MACHINE_ADMIN_URL_INCORRECT.message());
		}
	}
	
	/**
	 * Recursively copy all source directories and files to the given destination
	 * directory.
	 * 
	 * @param srcToDest
	 *            : map of source to destination directories and files.
	 * @param overwrite
	 *            flag: overwrite all target files (true) or Not (false).
	 * @throws Exception
	 */
	public static void copyDirs(Map<String, String> srcToDest, boolean overwrite) throws Exception {
		// Pool size is the larger of five threads per processor and numThreads, so never below 40:
		// 4 processors give 40 threads and 16 give 80.
		ExecutorService service = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors()*5, numThreads));
		final CompletionService<Void> completionService = new ExecutorCompletionService<>(service);
		try {
		for (String source : srcToDest.keySet()) {
			completionService.submit(new copyDirCallable(source, srcToDest.get(source), overwrite));
		}
		// take is called once per submitted task; get rethrows the first task failure it meets
		// wrapped in ExecutionException, which ends the wait while other tasks may still be
		// running.
		for(int i = 0; i < srcToDest.size(); i++) {
			completionService.take().get();
		}
		} finally {
        // shutdown stops new submissions but lets tasks already queued run to completion.
        service.shutdown();
		}
	}

	/**
	 * Copies one top-level entry with FileUtil.copyDir; a missing source is a logged warning, not
	 * a failure.
	 */
	private static class copyDirCallable<T> implements Callable<Void> {
		String source, destination;
		boolean overwrite;

		public copyDirCallable(String source, String destination, boolean overwrite) throws Exception {
			this.source = source;
			this.destination = destination;
			this.overwrite = overwrite;
		}

		@Override
		public Void call()  throws Exception{
			if (!new File(source).exists()) {
				logger.log(Level.WARNING, AdminLogCode.PATH_NOT_FOUND.params(source));
			}
			else {
				FileUtil.copyDir(source, destination, overwrite);
			}
			return null;
		}
    }

	/**
	 * Recursively copy all source directories and files to the given destination
	 * directory.
	 * 
	 * @param srcDir
	 *            the source directory or file.
	 * @param destDir
	 *            the destination directory.
	 * @param overwrite
	 *            flag: overwrite all target files (true) or Not (false).
	 * @throws Exception
	 */
	public static void copyDir(String srcDir, String destDir, boolean overwrite)
			throws Exception {
		// A missing source only logs a warning, so callers get no error for a wrong path.
		File srcFile = new File(srcDir);
		if (!srcFile.exists()) {
			logger.log(Level.WARNING, AdminLogCode.PATH_NOT_FOUND.params(srcDir));
		} else {
			File destFile = new File(destDir);
			if (srcFile.isDirectory()) {
				// An existing destination directory is an error unless overwrite is set, in which
				// case the children are copied into it.
				if (destFile.exists()) {
					if (!overwrite) {
						throw new Exception("Destination path " + destFile + " already exists.");
					}
				} else {
					if (!destFile.mkdirs()) {
						throw new Exception("Failed to create destination directory " + destFile);
					}
				}
				String[] files = srcFile.list();
				Map<String, String> srcToDest = new HashMap<String, String>();
				for (String file : files) {
					String dest = destFile.getAbsolutePath() + File.separator + file;
					String src = srcFile.getAbsolutePath() + File.separator + file;
					// Children whose destination path starts with their source path, compared
					// without case, are skipped so a tree is not copied into itself: copying /a
					// into /a/b maps child b to /a/b/b, which starts with /a/b, so b is left out.
					if (!dest.toUpperCase().startsWith(src.toUpperCase())) {
						srcToDest.put(src, dest);
					}
				}
				// Each remaining child is copied on the thread pool by copyDirs, whose tasks call
				// FileUtil.copyDir rather than this method.
				copyDirs(srcToDest, overwrite);
			} else {
				FileUtil.copyFile(srcDir, destDir, overwrite);
			}
		}
	}

	/**
	 * Copy directory and exclude files from the given list
	 * @param srcDir
	 * @param destDir
	 * @param overwrite
	 * @param excludesFileNames
	 * @throws Exception
	 */
	public static void copyDir(String srcDir, String destDir, boolean overwrite, List<String> excludesFileNames)
			throws Exception {
		// Both paths must be non-empty, otherwise nothing happens.
		if (StringUtils.isNoneEmpty(srcDir, destDir)) {
			// Collects every regular file under srcDir and removes each whose trailing path
			// elements equal one of the excluded names at any depth; Path.endsWith compares whole
			// names, so excluding a.txt leaves ba.txt in place.
			Set<Path> subPaths = listFiles(srcDir);
			if (excludesFileNames != null && excludesFileNames.size() > 0) {
				for (String fileName : excludesFileNames) {
					Set<Path> filesToExclude = findFiles(srcDir, fileName);
					subPaths.removeAll(filesToExclude);
				}
			}			
			// The remaining files are passed in as the subDirs set; listFiles on a regular file
			// returns just that file, so each entry copies only itself.
			copyDir(srcDir, destDir, overwrite, subPaths, null);
		}
	}

	/**
	 * copy directory and exclude files from the given list, include files from the subdirectory
	 * @param srcDir
	 * @param destDir
	 * @param overwrite
	 * @param excludesFileNames
	 * @throws Exception 
	 */
	public static void copyDir(String srcDir, String destDir, boolean overwrite, Set<Path> subDirs, List<String> excludesFileNames) throws Exception {
		// Copies every regular file found under the given sub paths of srcDir to the matching
		// place under destDir, optionally dropping excluded names; nothing is copied when subDirs
		// is null or empty.
		if (StringUtils.isNoneEmpty(srcDir, destDir)) {
			Set<Path> subPathFiles = new HashSet<>();
			if (subDirs!=null && subDirs.size()>0) {
				for (Path subDir : subDirs) {
					String subDirName = subDir.toAbsolutePath().toString();
					// Each sub path, made absolute, must start with srcDir as typed, so srcDir has
					// to be given in the same absolute form or every entry is rejected.
					if (!StringUtils.startsWith(subDirName, srcDir)) {
						throw new PortalException(subDirName + " is not the sub directory of the directory " + srcDir);
					}
					Set<Path> filesInSubDir = listFiles(subDirName);
					if (excludesFileNames != null && excludesFileNames.size() > 0) {
						for (String fileName : excludesFileNames) {
							Set<Path> filesToExclude = findFiles(subDirName, fileName);
							if (filesToExclude != null && filesToExclude.size() > 0) {
								filesInSubDir.removeAll(filesToExclude);				
							}					
						}
					}			
					subPathFiles.addAll(filesInSubDir);
				}
				// This pool is capped rather than floored: the smaller of five per processor and
				// numThreads, so 4 processors give 20 threads and 16 give 40.
				ExecutorService service = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors()*5, numThreads));
				final CompletionService<Void> completionService = new ExecutorCompletionService<>(service);
				try {
					for (Path path : subPathFiles) {
						completionService.submit(new copyFileCallable(srcDir, destDir, path, overwrite));
					}
					// Waits for one result per queued file; the first failure is logged and
					// rethrown, and the pool is then shut down through ThreadUtil.
					for(int i = 0; i < subPathFiles.size(); i++) {
						completionService.take().get();
					}
				}
				catch (Exception ex) {
					logger.debug(ex);
					throw ex;
				}
				finally {
			        ThreadUtil.shutdownGracefully(service, logger);
				}
			}
		}
	}	
	
	/**
	 * 
	 * copy file
	 *
	 */
	
	private static class copyFileCallable<T> implements Callable<Void> {
		String source, destination;
		Path path;
		boolean overwrite;

		public copyFileCallable(String source, String destination, Path path, boolean overwrite) throws Exception {
			// Source and destination are made absolute so they line up with the absolute file
			// paths used in call.
			this.source = Paths.get(source).toAbsolutePath().toString();
			this.destination = Paths.get(destination).toAbsolutePath().toString();
			this.path = path;
			this.overwrite = overwrite;
		}

		@Override
		public Void call()  throws Exception {
			if (!new File(source).exists()) {
				logger.log(Level.WARNING, AdminLogCode.PATH_NOT_FOUND.params(source));
			}
			else {
				String filePath = path.toAbsolutePath().toString();
				// The destination replaces the first occurrence of the source prefix: with source
				// /srv/a and destination /srv/b, file /srv/a/x/y.txt goes to /srv/b/x/y.txt, and
				// missing parent folders are created first.
				String destinationPath = StringUtils.replaceOnce(filePath, source, destination);
				Path parentDir = Paths.get(destinationPath).getParent();
				if (!parentDir.toFile().exists()) {
					Files.createDirectories(parentDir);
				}
				FileUtil.copyFile(filePath, destinationPath, overwrite);
			}
			return null;
		}
	}	
	
	/**
	 * Get files matching the input file name recursively from the specified directory
	 * @param dirPath Top directory path.
	 * @param fileName file name to match.
	 * @return A set of path matching the specified file name and top directory path.
	 * @throws IOException
	 */
	public static Set<Path> findFiles(final String dirPath, final String fileName) throws IOException {		
		final Set<Path> filePaths = new HashSet<>();
		// Empty arguments give an empty set; otherwise the whole tree is searched with no depth
		// limit, and a missing or unreadable start directory throws IOException.
		if (StringUtils.isNoneEmpty(dirPath, fileName)) {
			try (Stream<Path> paths = Files.find(Paths.get(dirPath), Integer.MAX_VALUE,
					(path, attrs) -> (path.endsWith(fileName)))) {
				paths.forEach(filePaths::add);
			}
		}
		return filePaths;
	}

	/**
	 * Search and list all regular files in the specified directory recursively.
	 * @param dirPath
	 * @return 
	 */
	public static Set<Path> listFiles(final String dirPath) {
		// Unlike findFiles, errors are swallowed: a missing directory, or a failure part way
		// through the walk, yields the paths gathered so far, possibly none.
		Set<Path> filePaths = new HashSet<>();
		try {
			if (StringUtils.isNotEmpty(dirPath)) {
				try (Stream<Path> paths = Files.find(Paths.get(dirPath), Integer.MAX_VALUE,
						(path, attrs) -> attrs.isRegularFile())) {
					paths.forEach(filePaths::add);
				}
			}
		}
		catch(Exception ex) {
			logger.debug(ex);
		}
		return filePaths; 
	}

	/**
	 * Get json for content store if it is json. 
	 * Legacy content path is converted to json.
	 * @param contentStoreDir
	 * @return json formatted content store.
	 */
	public static String getContentStoreJson(String contentStoreDir) {
		// Input that parses as JSON is returned unchanged; anything else is taken as a legacy
		// directory path and wrapped, so /srv/content becomes an object with type fileStore,
		// provider FileSystem and connectionString /srv/content.
		boolean isContentStoreDirJsonFormat = true;
		try {
			new JSONObject(contentStoreDir);
		}
		catch(JSONException jsonException) {
			isContentStoreDirJsonFormat = false;
		}

		if (!isContentStoreDirJsonFormat) {
			JSONObject contentStoreJSON = new JSONObject();
			contentStoreJSON.put(CONTENT_STORE_TYPE, CONTENT_STORE_FILE_STORE);
			contentStoreJSON.put(CONTENT_STORE_PROVIDER, "FileSystem");
			contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, contentStoreDir);
			contentStoreDir = contentStoreJSON.toString();
		}
		return contentStoreDir;
	}

	public static ProviderType getContentStoreProvider(String contentStore) {
		// Text that is not JSON is taken as a legacy directory path and reported as FileSystem;
		// only blank text is an error here.
		if (StringUtils.isBlank(contentStore)) {
			throw new PortalException("The content store configuration is null or empty.");
		}
		try {
			return getContentStoreProvider(new JSONObject(contentStore));
		}
		catch(JSONException je) {
			return ProviderType.FileSystem;
		}
	}

	public static ProviderType getContentStoreProvider(JSONObject contentStoreJSON) {
		if (contentStoreJSON == null) {
			throw new PortalException("The content store configuration JSON is null.");
		}
		// optString gives an empty string for a missing key, so an absent and an empty provider
		// fail with the same message, and a name ProviderType does not know fails with its own
		// message.
		String provider = contentStoreJSON.optString(CONTENT_STORE_PROVIDER);
		if (provider == null || provider.length() == 0) {
			throw new PortalException("Content store provider information is empty");
		}

		ProviderType providerObj = ProviderType.fromName(provider);
		if (providerObj == null) {
			throw new PortalException("Content store provider information " + provider + " is invalid.");
		}
		return providerObj;
	}

	/**
	 * Encrypts only the secret fields inside a JSON connectionString, one field at a time, and
	 * sets isConnectionStringEncrypted to true when it encrypts one. JSON already flagged
	 * encrypted, JSON without connectionString and non-JSON connection strings such as a directory
	 * path come back re-serialised but otherwise unchanged. Only a top-level parse failure throws.
	 */
	public static String encryptContentStoreJson(String contentStore) {
		try {			
			JSONObject contentStoreJson = new JSONObject(contentStore);
			boolean isEncrypted = false;
			if (contentStoreJson.has(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED)) {
				isEncrypted = contentStoreJson.getBoolean(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED);
			}
			
			if (!isEncrypted) {
				if (!contentStoreJson.has(CONTENT_STORE_CONNECTION_STRING)) {
					return contentStoreJson.toString();
				}
				String connectionString = contentStoreJson.getString(CONTENT_STORE_CONNECTION_STRING);
				
				try {
					JSONObject connectionStringJSON = new JSONObject(connectionString);
					AESCryptographer encryptor = new AESCryptographer();
					ProviderType providerType = ProviderType.fromName(contentStoreJson.getString(CONTENT_STORE_PROVIDER));
					if (providerType == ProviderType.AmazonS3) {
						try {
							// Both S3 keys are encrypted together, and only when accessKeyId is
							// present; a missing secretAccessKey leaves the stored
							// connectionString as it was.
							if(connectionStringJSON.has(CONTENT_STORE_ACCESS_KEY_ID)) {
								connectionStringJSON.put(CONTENT_STORE_ACCESS_KEY_ID, encryptor.encrypt(connectionStringJSON.getString(CONTENT_STORE_ACCESS_KEY_ID)));
								connectionStringJSON.put(CONTENT_STORE_SECRET_ACCESS_KEY, encryptor.encrypt(connectionStringJSON.getString(CONTENT_STORE_SECRET_ACCESS_KEY)));
								contentStoreJson.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, true);
								contentStoreJson.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
							}
						}
						catch(JSONException e) {
						}
					}
					else if (providerType == ProviderType.AzureBlob) {
						try {
							//CredentialType can be either of ACCESS_KEY or SAS_TOKEN or USER_ASSIGNED_IDENTITY or SERVICE_PRINCIPAL
							CredentialType credType = CredentialType.ACCESS_KEY;
							// credentialType defaults to ACCESS_KEY when absent. SAS_TOKEN
							// encrypts sasToken, ACCESS_KEY and any unlisted type encrypt
							// accountKey, SERVICE_PRINCIPAL encrypts clientSecret, and
							// USER_ASSIGNED_IDENTITY has no secret to encrypt.
							if (connectionStringJSON.has(CONTENT_STORE_CREDENTIAL_TYPE)) {
								credType = CredentialType.fromValue(connectionStringJSON.optString(CONTENT_STORE_CREDENTIAL_TYPE));
							}
							switch (credType) {
								case SAS_TOKEN:
									if (connectionStringJSON.has("sasToken")) {
										connectionStringJSON.put("sasToken", encryptor.encrypt(connectionStringJSON.getString("sasToken")));
										contentStoreJson.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, true);
										contentStoreJson.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
									}
									break;

								// default shares the ACCESS_KEY body; placing it before
								// SERVICE_PRINCIPAL does not change the outcome because every case
								// ends in break.
								case ACCESS_KEY:
								default:
									if (connectionStringJSON.has(CONTENT_STORE_ACCOUNT_KEY)) {
										connectionStringJSON
												.put(CONTENT_STORE_ACCOUNT_KEY, encryptor.encrypt(
														connectionStringJSON.getString(CONTENT_STORE_ACCOUNT_KEY)));
										contentStoreJson.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, true);
										contentStoreJson.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
									}
									break;
								case SERVICE_PRINCIPAL:
									if (connectionStringJSON.has("clientSecret")) {
										connectionStringJSON
												.put("clientSecret", encryptor.encrypt(
														connectionStringJSON.getString("clientSecret")));
										contentStoreJson.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, true);
										contentStoreJson.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
									}
									break;

								case USER_ASSIGNED_IDENTITY:
									break;
							}
						}
						catch(JSONException e) {
						}
					}
					else if(providerType == ProviderType.FileSystem) {
						contentStoreJson.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
					}
				}
				catch(Exception e) {
					/*
					* Content Store Connection string may not be JSON
					*/
				}
			}
			return contentStoreJson.toString();
		}
		catch(Exception e) {
			throw new PortalException("Unable to encrypt contentStoreJson.", e);
		}
	}

	public static void loadTemplateData(String dbName, String homeDir, String dbDir, int port, String user) {
		loadTemplateData(dbName, homeDir, dbDir, port, user, null);
	}

	/**
	 * Load the data.sql template to the database.
	 */
	public static void loadTemplateData(String dbName, String homeDir, String dbDir, int port, String user, String password) {
		try {
			logger.log(Level.INFO, AdminLogCode.LOADING_TEMPLATE_DATA_INTO_DATABASE);
			// Runs the data.sql template against the named database; a failure is logged at SEVERE
			// and rethrown unchecked, so callers need no catch.
			PostgresUtil.executeSQLFile(PathFinder.getTemplateSQLDir() + File.separator + DATA_SQL_FILE, dbName, homeDir, dbDir, port, user, password);
		} catch (Exception e) {
			logger.log(Level.SEVERE, AdminLogCode.LOADING_TEMPLATE_DATA_INTO_DATABASE_FAIL, e);
			throw new PortalException(AdminLogCode.LOADING_TEMPLATE_DATA_INTO_DATABASE_FAIL, e);
		}
	}

	/**
	 * Works on the decrypted form, so the result is plaintext unless encrypt is true. FileSystem
	 * input is returned decrypted and otherwise unchanged, whatever the other arguments are. S3
	 * changes apply only when objectStore is non-empty, setting objectStore and, when given, the
	 * top-level connectionStr and region keys; Azure overwrites objectStore and connectionString
	 * with what is passed. Any failure becomes a PortalException.
	 */
	public static String updateContentStoreJson(String contentStoreJsonStr, String objectStore, String region, String connectionStr, boolean encrypt) {
		try {
			contentStoreJsonStr = decryptContentStoreJson(contentStoreJsonStr);
			JSONObject contentStoreJSON = new JSONObject(contentStoreJsonStr);
			String provider = contentStoreJSON.getString(CONTENT_STORE_PROVIDER);
			ProviderType providerObj = null;
			if (provider == null || provider.isEmpty() ) {
				throw new PortalException("Content store provider information is empty");
			}
			if (provider == null || provider.isEmpty() ) {
				throw new PortalException("Content store provider information is empty");
			}
			providerObj = ProviderType.fromName(provider);
			if (providerObj == ProviderType.FileSystem) {
				// Reading connectionString makes a FileSystem JSON without that key fail here.
				contentStoreJSON.getString(CONTENT_STORE_CONNECTION_STRING);
				return contentStoreJsonStr;
			}
			else if (providerObj == ProviderType.AmazonS3) {
				if (objectStore != null && !objectStore.isEmpty() ) {
					contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, objectStore);
					if (connectionStr != null && !connectionStr.isEmpty() ) {
						contentStoreJSON.put("connectionStr", connectionStr);
					}
					if (region != null && region.length()>0) {
						contentStoreJSON.put(CONTENT_STORE_REGION, region);
					}
				}
			}
			else if (providerObj == ProviderType.AzureBlob) {
				contentStoreJSON.put(CONTENT_STORE_OBJECT_STORE, objectStore);
				contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionStr);
			}
			if(encrypt) {
				contentStoreJsonStr = encryptContentStoreJson(contentStoreJSON.toString());
			}
			else {
				contentStoreJsonStr = contentStoreJSON.toString();
			}
		}
		catch(Exception e) {
			throw new PortalException("Unable to update contentStoreJson.");
		}
		return contentStoreJsonStr;
	}

	/**
	 * Returns content store JSON with isConnectionStringEncrypted false wherever the secrets could
	 * be decrypted. Two stored forms are handled: first the whole connectionString is decrypted as
	 * one value, and when that fails the secret fields inside a JSON connectionString are
	 * decrypted one by one, mirroring encryptContentStoreJson. Unflagged JSON is only
	 * re-serialised.
	 */
	public static String decryptContentStoreJson(String contentStoreJsonStr) {
		try {
			JSONObject contentStoreJSON = null;
			try {
				contentStoreJSON = new JSONObject(contentStoreJsonStr);
			}
			catch(Exception je) {
				throw new PortalException("Invalid Content Store JSON format. Please check if the Content Store JSON is correctly formatted.");
			}
			boolean isEncrypted = false;
			if (contentStoreJSON.has(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED)) {
				isEncrypted = contentStoreJSON.getBoolean(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED);
			}
			
			if (isEncrypted) {
				if (!contentStoreJSON.has(CONTENT_STORE_CONNECTION_STRING)) {
					return contentStoreJSON.toString();
				}
				String connectionString = contentStoreJSON.getString(CONTENT_STORE_CONNECTION_STRING);
				
				JSONObject connectionStringJSON = null;
				AESCryptographer decryptor = new AESCryptographer();
				ProviderType providerObj = ProviderType.fromName(contentStoreJSON.getString(CONTENT_STORE_PROVIDER));
				try {
					// Whole-string form: a FileSystem store gets back the plain path and other
					// providers a parsed JSON object; a decrypt or parse failure falls through to
					// the field-level form below.
					connectionString = decryptor.decrypt(connectionString);
					if (providerObj == ProviderType.FileSystem) {
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionString);
					} else {
						contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, new JSONObject(connectionString));
					}
					contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
				}
				catch(Exception e) {
					// The field-level form needs connectionString to be a JSON object; if it is
					// not, the parse error reaches the outer catch and becomes the generic
					// decryption message.
					if (contentStoreJSON.has(CONTENT_STORE_PROVIDER)) {
						connectionStringJSON = new JSONObject(connectionString);
						// S3 needs both keys present; if either is missing nothing changes and the
						// flag stays true.
						if(providerObj == ProviderType.AmazonS3) {
							try {
								if(connectionStringJSON.has(CONTENT_STORE_ACCESS_KEY_ID) && connectionStringJSON.has(CONTENT_STORE_SECRET_ACCESS_KEY)) {
									connectionStringJSON.put(CONTENT_STORE_ACCESS_KEY_ID, decryptor.decrypt(connectionStringJSON.getString(CONTENT_STORE_ACCESS_KEY_ID)));
									connectionStringJSON.put(CONTENT_STORE_SECRET_ACCESS_KEY, decryptor.decrypt(connectionStringJSON.getString(CONTENT_STORE_SECRET_ACCESS_KEY)));
									contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
									contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
								}
							}
							catch(JSONException je1) {
							}
						}
						else if(providerObj == ProviderType.AzureBlob) {
							try {
								//CredentialType can be either of ACCESS_KEY or SAS_TOKEN or USER_ASSIGNED_IDENTITY or SERVICE_PRINCIPAL
								CredentialType credType = CredentialType.ACCESS_KEY;
								if (connectionStringJSON.has(CONTENT_STORE_CREDENTIAL_TYPE)) {
									credType = CredentialType.fromValue(connectionStringJSON.optString(CONTENT_STORE_CREDENTIAL_TYPE));
								}
								switch (credType) {
									case SAS_TOKEN:
										if (connectionStringJSON.has("sasToken")) {
											connectionStringJSON.put("sasToken", decryptor.decrypt(connectionStringJSON.getString("sasToken")));
											contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
											contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
										}
										break;

									case ACCESS_KEY:
									default:
										if (connectionStringJSON.has(CONTENT_STORE_ACCOUNT_KEY)) {
											connectionStringJSON.put(CONTENT_STORE_ACCOUNT_KEY,
													decryptor.decrypt(connectionStringJSON.getString(CONTENT_STORE_ACCOUNT_KEY)));
											contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
											contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
										}
										break;
									case SERVICE_PRINCIPAL:
										if (connectionStringJSON.has("clientSecret")) {
											connectionStringJSON.put("clientSecret",
													decryptor.decrypt(connectionStringJSON.getString("clientSecret")));
											contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
											contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, connectionStringJSON);
										}
										break;

									case USER_ASSIGNED_IDENTITY:
										break;
								}
							}
							catch(JSONException je1) {
							}
							}
						else {
							// A provider other than S3 and Azure just has the flag cleared,
							// leaving connectionString as stored.
							contentStoreJSON.put(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED, false);
						}
					}
				}
			}
			return contentStoreJSON.toString();
		}
		catch(Exception e) {
			// PortalExceptions, such as the invalid-format one above, pass through unchanged;
			// anything else gets the generic decryption message.
			if(e instanceof PortalException)
			{
				throw (PortalException)e;
			}
			throw new PortalException("Unable to decrypt connectionString. Please check if the Content Store JSON is correctly formatted. If the connectionString is not encrypted set 'isConnectionStringEncrypted' property to false.");
		}
	}

	/**
	 * Get keycodes directory path.
	 *
	 * @param version the portal version.
	 * @return
	 */
	public static String getKeyCodesDir(String version) {
		// Only the first character of the minor part is kept: 11.3.0 gives 11.3 and 10.91 gives
		// 10.9. A version without a dot throws ArrayIndexOutOfBoundsException.
		String major = version.split("\\.")[0];
		String minor = version.split("\\.")[1];
		String verName = major + "." + minor.charAt(0);
		// On Windows the folder is License<major.minor>/sysgen under a fixed vendor folder in
		// PROGRAMFILES; elsewhere it is framework/sysgen under the AGSPORTAL environment variable.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			return System.getenv("PROGRAMFILES") + File.separator + "ESRI" + File.separator + "License" + verName + File.separator + "sysgen";
		} else {
			return System.getenv("AGSPORTAL") + File.separator + "framework" + File.separator + "sysgen";
		}
	}

	public static ThreadFactory getDaemonThreadFactory() {
		// Daemon threads do not keep the JVM alive at exit, so pools built on this factory do not
		// hold the process open.
		final ThreadFactory threadFactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setDaemon(true);
				return thread;
			}
		};
		return threadFactory;
	}

	/**
	 * Backup the PostgreSQL binaries and dump the database schema.
	 * @throws Exception
	 */
	public static void backupPostgreSQL() throws Exception {
		// Copies the database home to <dir.data>/pgsql_<dbVersion>, then places the
		// create_tables.sql template and a schema-only pg_dump output in <dir.data>/sql. A missing
		// version entry throws MigrationException.
		PortalVersion portalVersion = PortalVersion.getCurrentVersion();
		VersionInfo versionInfo = VersionInfos.getVersionInfo(portalVersion);
		if (versionInfo == null) {
			throw new MigrationException("Cannot find the current version information.");
		}
		String dbVersion = versionInfo.getDBVersion();
		// A version entry with no database version skips the whole backup.
		if (dbVersion == null || dbVersion.isEmpty()) {
			return;
		}

		logger.log(Level.INFO, AdminLogCode.BACKUP_PGSQL_FOLDER);
		Properties props = new Properties();
		try (InputStream fis = new FileInputStream(PathFinder.getConfigDir() + File.separator + CONFIG_FILE)) {
			props.load(fis);
		}
		String dataDir = props.getProperty(DATA_DIR_PRO);
		if (dataDir == null || dataDir.isEmpty()) {
			throw new RuntimeException("Could not find 'dir.data' property in the configuration file.");
		}

		// backup the database home directory to $DATA_DIR/pgsql_<dbVersion>
		FileUtil.copyDir(PathFinder.getDBHomeDir(), dataDir + File.separator + "pgsql_" + dbVersion, true);

		//Copy the create_tables.sql to data dir
		String sqlDir = dataDir + File.separator + "sql";
		File sqlDirFile = new File(sqlDir);
		if (!sqlDirFile.exists()) {
			sqlDirFile.mkdir();
		}
		FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + CREATE_TABLE_SQL_FILE, sqlDir + File.separator + CREATE_TABLE_SQL_FILE, true);

		String postgresHomeDir = PathFinder.getDBHomeDir();
		// Port and database name come from admin properties, and the user and password from the
		// config store connection.
		int port = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));
		ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
		String db = AdminProperties.get("DEFAULT_DB_NAME");
		String username = connection.getString("username");
		String password = connection.getString("password");
		String schemaPath = sqlDir + File.separator + DB_SCHEMA_DUMP_SQL_FILE;
		String dbDir = getDBDir();
		String prog = PG_DUMP;
		// The arguments ask pg_dump for schema only, without ownership statements, in plain SQL
		// format, written to db_schema.sql.
		String[] args = new String[] { "-d", db, "-p", String.valueOf(port), "--schema-only", "--no-owner", "-F", "plain", "-U", username, "-f", schemaPath };

		// execute pg_dump command to generate database schema to sql file
		String output = null;
		try {
			output = PostgresUtil.executePGCommand(prog, args, postgresHomeDir, dbDir, port, password);
		} catch (Exception e) {
			logger.debug(output);
			logger.log(Level.WARNING, AdminLogCode.DUMP_DB_SCHEMA_FAIL, e);
		}
	}

	public static void cleanPostgreSQLBinaries() throws Exception {
		// Removes the binaries of every earlier database version except one equal to the current
		// version: with a current version of 14 and previous versions 12 and 14, only 12 is
		// removed. A missing version entry just returns.
		PortalVersion currentVersion = PortalVersion.getCurrentVersion();
		VersionInfo versionInfo = VersionInfos.getVersionInfo(currentVersion);
		if (versionInfo == null) {
			logger.debug("Failed to find the current version information.");
			return;
		}
		String dbVersion = versionInfo.getDBVersion();

		for (String version : VersionInfos.findPreviousDBVersions(currentVersion)) {
			if (!version.equalsIgnoreCase(dbVersion)) {
				removePostgreSQL(version);
			}
		}
	}

	public static String getTempPortalBackupDirectory() throws Exception {
		return getTempPortalBackupPath().normalize().toAbsolutePath().toString();
	}

	public static Path getTempPortalBackupPath() throws Exception {
		// Uses createDirectory, so the temp directory itself must already exist; the portal-backup
		// folder is created on the first call.
		Path portalTempBackup = Paths.get(getTempDirFromPortalConfigFile() + File.separator + PORTAL_BACKUP_DIR);
		if (!Files.exists(portalTempBackup)) {
			Files.createDirectory(portalTempBackup);
		}
		return portalTempBackup;
	}

	/**
	 * Delete the temporary portal backup folder
	 */
	public static void deleteTempPortalBackupDirectory() {
		try {
			// getTempPortalBackupPath creates the folder when it is missing, so it exists before
			// the delete; Files.delete removes only an empty directory, so a folder with contents
			// stays and the failure is logged at debug.
			Path tempBackupPath = getTempPortalBackupPath();
			Files.delete(tempBackupPath);
		} catch (Exception e) {
			logger.debug("Failed to delete the temporary portal backup directory.");
			logger.debug(e);
		}
	}

	/**
	 * Fetch the keystore of the given HA machine from the config store, delete
	 * the old samlcert and import the samlcert into the ssl/keystore file. Then
	 * create a default portal self-signed certificate.
	 * 
	 * @param mName HA machine name, it can be the DB host machine.
	 * @throws Exception
	 */
	public static void updateSAMLCertificate(String mName) throws Exception {
		if (StringUtils.isBlank(mName)) {
			logger.debug("The machine name is blank.");
			logger.log(Level.WARNING, AdminLogCode.HA_UPDATE_SAML_CERT_FAIL);
			return;
		}

		// The machine's keystore bytes come from the config store; a blank machine name or a
		// missing keystore only logs a warning and leaves the local keystore untouched.
		byte[] contents = ConfigStoreFactory.getConfigStore().getKeyStore(mName);
		if (contents == null) {
			logger.log(Level.WARNING, AdminLogCode.FAILED_TO_GET_KEYSTORE.params(mName));
			return;
		}

		Path keystore = Paths.get(PathFinder.getSSLDir() + File.separator + KeyTool.DEFAULT_KS_FILE);

		// The old samlcert entry is deleted before import because both use the same alias; the
		// portal certificate is then regenerated and the SSL manager reloads the keystore.
		deleteSAMLCertificateOnly();
		importSAMLCertificateIntoStandbyKeystore(contents, keystore.toFile());
		createDefaultPortalSelfSignedCertificate();
		SiteManager.getInstance().getSSLManager().updateKeyStore();
	}

	/**
	 * Retain only the saml certificate in the keystore and remove the rest of
	 * the certificates.
	 * 
	 * @throws Exception
	 */
	private static void remainSAMLCertificateOnly() throws Exception {
		String KS_PASSWORD = "portal.secret";
		String samlCert = "samlcert";

		KeyTool kt = new KeyTool();
		List<String> aliases = kt.listCertificates(KS_PASSWORD);

		for (String a : aliases) {
			if (!samlCert.equalsIgnoreCase(a)) {
				kt.deleteCertificate(a, KS_PASSWORD, KS_PASSWORD);
			}
		}
	}

	private static void deleteSAMLCertificateOnly() throws Exception {

		// Removes only the samlcert alias, matched without case, from the keystore KeyTool opens
		// with the fixed store password; other entries stay.
		String KS_PASSWORD = "portal.secret";

		KeyTool kt = new KeyTool();
		List<String> aliases = kt.listCertificates(KS_PASSWORD);

		for (String a : aliases) {
			if ("samlcert".equalsIgnoreCase(a)) {
				logger.debug("Deleting samlcert from keystore.");
				kt.deleteCertificate(a, KS_PASSWORD, KS_PASSWORD);
			}
		}
	}

	/**
	 * import saml certificate into standby keystore
	 * 
	 * @param contents
	 * @param dest
	 */
	private static void importSAMLCertificateIntoStandbyKeystore(byte[] contents, File dest) {
		// Import failures are logged at SEVERE and not rethrown, so updateSAMLCertificate goes on
		// to regenerate the portal certificate either way.
		try {
			String output = new KeyTool().importToJREKeyStore("portal.secret", "samlcert", new ByteArrayInputStream(contents),
					dest.getAbsolutePath(), KeyTool.DEFAULT_KS_FILE, "JKS", "portal.secret", "JKS");
			logger.debug("Importing samlcert to keystore.");
			logger.debug(output);
		} catch (Exception e) {
			logger.debug(e);
			logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_INSTALL_SAML_CERT);
		}
	}

	/**
	 * Replace the default portal self-signed certificate in ssl/keystore,
	 * deleting the existing one if present.
	 * 
	 * @throws Exception
	 */
	private static void createDefaultPortalSelfSignedCertificate() throws Exception {

		String KS_PASSWORD = "portal.secret";
		String portalAlias = "portal";

		// An existing portal alias is deleted first so the new key pair can take that alias; the
		// certificate subject uses this machine's fully qualified host name as CN. Any failure is
		// rethrown wrapped in a plain Exception.
		KeyTool kt = new KeyTool();
		try {
			List<String> aliases = kt.listCertificates(KS_PASSWORD);

			boolean found = false;
			for (String a : aliases) {
				if (portalAlias.equalsIgnoreCase(a)) {
					found = true;
					break;
				}
			}

			if (found) {
				kt.deleteCertificate(portalAlias, KS_PASSWORD, KS_PASSWORD);
			}

			logger.debug("Create default self-signed portal certificate for keystore.");

			kt.generateSelfSignedCertificate(portalAlias, KeyTool.DEFAULT_KEY_ALG, KeyTool.DEFAULT_KEYLEN, KeyTool.DEFAULT_SIG_ALG,
					"CN=" + IPUtil.getFQLocalHost() + ",OU=Self Signed Certificate", KS_PASSWORD, KS_PASSWORD, KeyTool.DEFAULT_KEY_VALIDITY,
					null);

		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Import the trusted certificates in ssl/keystore into the JRE keystore.
	 * 
	 * @throws Exception
	 */
	public static void importCertificateToJREKeyStore() throws Exception {

		// Copies each trusted certificate entry of the portal SSL keystore into the JRE keystore,
		// and does nothing before the site is initialised.
		String tce = "trustedCertEntry";
		String entryType = "Entry type";
		String e = "";

		List<String> aliases = new ArrayList<>();

		if (SiteManager.getInstance().isSiteInitialized()) {
			try {

				List<String> listAllAlias = SiteManager.getInstance().getSSLManager().listCertificates();
				for (String alias : listAllAlias) {

					List<String> info = SiteManager.getInstance().getSSLManager().listCertificate(alias);

					e = "";
					for (String inf : info) {
						// The entry type comes from the listing line that starts with Entry type;
						// the text after the first colon, trimmed, must equal trustedCertEntry,
						// ignoring case, for the alias to be imported.
						if (inf.startsWith(entryType)) {
							String[] split = inf.split(":");
							if (split != null && split.length > 0) {
								e = split[1].trim();
							}
							break;
						}

					}

					if (e.length() > 0 && e.equalsIgnoreCase(tce)) {
						aliases.add(alias);
					}
				}

				KeyTool kt = new KeyTool();
				for (String al : aliases) {
					// The keystore file is opened again for each alias because each import
					// consumes the stream it is given.
					try (FileInputStream fis = new FileInputStream(
							PathFinder.getSSLDir() + File.separator + KeyTool.DEFAULT_KS_FILE);
							BufferedInputStream bis = new BufferedInputStream(fis);) {

						String out = kt.importToJREKeyStore(KeyTool.CACERT_PASSWORD, al, bis, KeyTool.DEFAULT_KS_FILE,
								"JKS", "portal.secret", "JKS");

						logger.debug(out);
					}
				}
			} catch (Exception ex) {
				logger.debug(ex);
				logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_IMPORT_CERT_TO_JRE);
			}
		}

	}

	/**
	 * Remove existing PostgreSQL (including binaries) under $AGSPORTAL and
	 * $DATA_DIR.
	 * 
	 * @param dbVersion
	 *            the database version
	 * @throws Exception
	 */
	private static void removePostgreSQL(String dbVersion) throws Exception {
		// Deletes both the sibling <dbHome>_<version> folder and <dir.data>/pgsql_<version>;
		// deletePostgreSQL skips either one when it is not an existing directory.
		deletePostgreSQL(PathFinder.getDBHomeDir() + "_" + dbVersion);

		Properties props = new Properties();
		try (InputStream fis = new FileInputStream(PathFinder.getConfigDir() + File.separator + CONFIG_FILE)) {
			props.load(fis);
			String dataDir = props.getProperty(DATA_DIR_PRO);
			if (dataDir != null && !dataDir.isEmpty()) {
				deletePostgreSQL(dataDir + File.separator + "pgsql_" + dbVersion);
			}
		}
	}

	private static void deletePostgreSQL(String postgreSQLDir) throws Exception {
		File file = new File(postgreSQLDir);
		if (file.exists() && file.isDirectory()) {
			logger.log(Level.INFO, AdminLogCode.REMOVE_OLD_PGSQL.params(postgreSQLDir));
			FileUtil.deleteDir(postgreSQLDir);
		}
	}

	/**
	 * Returns the S3 endpoint for the store: an explicit connectionString endpoint is returned as
	 * is, otherwise a region is looked up in the regions file, and with neither the result is
	 * null. Any failure becomes a CLOUD_REGIONS_JSON_FORMAT_ERROR PortalException.
	 */
	private static String getS3RegionEndPoint(final JSONObject contentObj) throws Exception {
		String region = null;
		try {

			boolean isConnectionStrEncrypted = false;
			boolean isEndPointEnabled = false;
			String endPoint = null;

			JSONObject contentStoreProperties = contentObj;

			if (!contentStoreProperties.has(CONTENT_STORE_CONNECTION_STRING)) {
				throw new Exception("Missing connectionString in the Amazon S3 configuration JSON.");
			}
			if (contentStoreProperties.has(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED)) {
				isConnectionStrEncrypted = contentStoreProperties.getBoolean(CONTENT_STORE_IS_CONNECTION_STRING_ENCRYPTED);
			}
			JSONObject connectionStringJSON = null;
			// Decryption works on a copy made from contentObj's text, so the caller's JSON stays
			// encrypted while the connectionString can still be read as an object.
			if (isConnectionStrEncrypted) {
				String contentStoreJsonStr = decryptContentStoreJson(contentObj.toString());
				contentStoreProperties = new JSONObject(contentStoreJsonStr);
				connectionStringJSON = contentStoreProperties.getJSONObject(CONTENT_STORE_CONNECTION_STRING);
			}
			else {
				connectionStringJSON = contentStoreProperties.getJSONObject(CONTENT_STORE_CONNECTION_STRING);
			}
			if (connectionStringJSON == null) {
				return region;
			}
			if (!connectionStringJSON.has(CONTENT_STORE_ENDPOINT)) {
				isEndPointEnabled = false;
			} else {
				isEndPointEnabled = true;
				endPoint = connectionStringJSON.getString(CONTENT_STORE_ENDPOINT);
			}
			if(!isEndPointEnabled) {
				String bucketRegion = null;
				if (connectionStringJSON.has(CONTENT_STORE_REGION)) {
					bucketRegion = connectionStringJSON.getString(CONTENT_STORE_REGION);
					String file = PathFinder.getFrameworkDir() + File.separator + "etc" + File.separator + CLOUD_REGIONS_FILE;
					// Up to five lookups, each after a one-second sleep: tries runs 4, 3, 2, 1, 0,
					// so even a first-time hit costs one second and a constant miss costs about
					// five seconds before null is returned.
					int tries = 5;
					while (StringUtils.isEmpty(region) && --tries >= 0) {
						try {
							Thread.sleep(1000);
							region = CloudEndpointLocator.getS3EndPoint(file, bucketRegion);
						} catch (Exception x) {
							logger.debug(x.getLocalizedMessage());
						}
					}
				}
			}
			else {
				region = endPoint;
			}
		} catch (Exception e) {
			throw new PortalException(AdminLogCode.CLOUD_REGIONS_JSON_FORMAT_ERROR.message(), e);
		}
		return region;
	}

	public static String getDefaultAllowedOrigins() {
		if (defaultAllowedOrigins == null) {
			try {
				GWConfigProperties gwProps = new GWConfigProperties();
				if (gwProps.containsKey("config.default-allowed-origins")) {
					defaultAllowedOrigins = gwProps.getString("config.default-allowed-origins");
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return defaultAllowedOrigins;
	}

	/**
	 * Append /32 to the IP address or /128 to the IPV6 address
	 *
	 * @param ip
	 *            the ip address
	 * @return
	 */
	public static String normalizePGClientIP(String ip) {
		// Produces a single-host CIDR form for pg_hba.conf entries: an IPv4 literal gains /32 and
		// an IPv6 literal /128, while host names and anything else come back unchanged.
		if (IPUtil.isIpV4Address(ip)) {
			return ip + "/32";
		} else if (IPUtil.isIpV6Address(ip)) {
			return ip + "/128";
		}
		return ip;
	}

	/**
	 * Update postgresql.conf and restart the postgresql server for the update
	 * to be effective.
	 * 
	 * @param dbDir
	 * @param logsDir
	 * @throws Exception
	 */
	public static void updatePGSQLConf(String dbDir, String logsDir) throws Exception {
		updatePGSQLConf(dbDir, logsDir, true);
	}

	/**
	 * Update postgresql.conf. In order to make modified parameter effective,
	 * postgres database should be restarted. Should restart the server or not,
	 * depending on usage context.
	 * 
	 * @param dbDir
	 *            : database directory
	 * @param logsDir
	 *            : logs directory
	 * @param restart
	 *            : restart server if true
	 * @throws Exception
	 */
	public static void updatePGSQLConf(String dbDir, String logsDir, boolean restart) throws Exception {
		// Overwrites postgresql.conf and its .bak with the OS template, so local edits to either
		// are lost, then fills the @logsdir@, @framework@ and @archiveCommand@ placeholders.
		if (StringUtils.isEmpty(dbDir)) {
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(ConfigUtil.DB_DIR_NAME));
		}
		if (StringUtils.isEmpty(logsDir)) {
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(ConfigUtil.LOGS_DIR_NAME));
		}
		// A single trailing separator is dropped so the log path built below has no doubled
		// separator.
		if (logsDir.endsWith(File.separator)) {
			logsDir = logsDir.substring(0, logsDir.length() - 1);
		}
		// getWalArchiveDir also creates the backup and walarchive folders when they are missing.
		String archivePath = getWalArchiveDir();
		int port = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));
		String postgresLogFilePath = logsDir + File.separator + "database" + File.separator + "pgsql.log";

		String postgresConfPath = dbDir + File.separator + "postgresql.conf";
		String archiveCommand = null;
		if (OSUtil.isWindows()) {
			// %p and %f are the PostgreSQL archive_command placeholders for the WAL file's path
			// and name; on Windows the command is a plain copy into the archive folder.
			archiveCommand = "copy \"%p\" \"" + archivePath + File.separator + "%f\"";
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.windows",
					postgresConfPath, true);
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.windows",
					postgresConfPath + ".bak", true);

		} else {
			// On Unix the test refuses to overwrite a file already archived under the same name,
			// making the archive command report failure instead.
			archiveCommand = "test ! -f " + archivePath + File.separator + "%f" + " && cp %p " + archivePath + File.separator + "%f";
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.linux",
					postgresConfPath, true);
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.linux",
					postgresConfPath + ".bak", true);
		}

		// Paths go into the template with forward slashes.
		String logsDirFixedPath = logsDir.replace('\\', '/');
		TemplateEditor editor = new TemplateEditor(postgresConfPath).replace("@logsdir@", logsDirFixedPath).replace("@framework@",
				PathFinder.getFrameworkDir().replace('\\', '/'));
		if (OSUtil.isWindows()) {
			// Each Windows backslash in the command becomes two backslashes in the written file.
			editor = editor.replace("@archiveCommand@", archiveCommand.replace(File.separator, "\\\\"));
		} else {
			editor = editor.replace("@archiveCommand@", archiveCommand.replace('\\', '/'));
		}
		editor.write();

		if (restart) {
			logger.debug("Restarting the database server after updating the postgresql.conf file.");
			logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
			// Fixed five-second sleeps follow both the stop and the start; nothing here polls the
			// server state.
			PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, port);
			Thread.sleep(5000);
			logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
			PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, postgresLogFilePath, port);
			Thread.sleep(5000);
		}
	}

	/**
	 * Restart the postgresql server for the update of postgresql.conf to be
	 * effective.
	 * 
	 * @param conn
	 *            the database connection
	 * @param dbDir
	 *            the database directory path
	 * @param logsDir
	 *            the database logs directory path
	 * @throws Exception
	 */
	public static void updatePGSQLConf(ConfigStoreConnection conn, String dbDir, String logsDir) throws Exception {
		// Same template rewrite as the overload above, but the restart always happens and goes
		// through DBUtil with the given connection.
		if (StringUtils.isEmpty(dbDir)) {
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(ConfigUtil.DB_DIR_NAME));
		}
		if (StringUtils.isEmpty(logsDir)) {
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(ConfigUtil.LOGS_DIR_NAME));
		}
		if (logsDir.endsWith(File.separator)) {
			logsDir = logsDir.substring(0, logsDir.length() - 1);
		}
		String archivePath = getWalArchiveDir();
		int port = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));

		String postgresLogFilePath = logsDir + File.separator + "database" + File.separator + "pgsql.log";

		String postgresConfPath = dbDir + File.separator + "postgresql.conf";
		String archiveCommand = null;
		if (OSUtil.isWindows()) {
			archiveCommand = "copy \"%p\" \"" + archivePath + File.separator + "%f\"";
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.windows",
					postgresConfPath, true);
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.windows",
					postgresConfPath + ".bak", true);

		} else {
			archiveCommand = "test ! -f " + archivePath + File.separator + "%f" + " && cp %p " + archivePath + File.separator + "%f";
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.linux",
					postgresConfPath, true);
			FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "postgresql.conf.linux",
					postgresConfPath + ".bak", true);
		}

		String logsDirFixedPath = logsDir.replace('\\', '/');
		TemplateEditor editor = new TemplateEditor(postgresConfPath).replace("@logsdir@", logsDirFixedPath).replace("@framework@",
				PathFinder.getFrameworkDir().replace('\\', '/'));
		if (OSUtil.isWindows()) {
			editor = editor.replace("@archiveCommand@", archiveCommand.replace(File.separator, "\\\\"));
		} else {
			editor = editor.replace("@archiveCommand@", archiveCommand.replace('\\', '/'));
		}
		editor.write();

		// After stopping, it waits ten seconds and starts the server only if the connection does
		// not already report it ready.
		DBUtil.stopDatabase(conn, PathFinder.getDBHomeDir(), dbDir);
		Thread.sleep(10000);
		if (!DBUtil.isDatabaseReady(conn)) {
			DBUtil.startDatabase(conn, PathFinder.getDBHomeDir(), dbDir, postgresLogFilePath);
		}
	}

	/**
	 * Reset pg_hba.conf from the standalone template and set the database
	 * user. Stops and restarts the database server if requested.
	 * 
	 * @param dbDir
	 * @param postgresLogFilePath
	 * @param dbUser
	 * @param restart
	 */
	public static void updatePghbaInStandalone(String dbDir, String postgresLogFilePath, String dbUser, boolean restart) {

		// Replaces pg_hba.conf and its .bak with the standalone OS template and fills only
		// @dbuser@. With restart, a running server on port 7654 is stopped before the copy and
		// started afterwards if it is not running. Failures are logged and rethrown as
		// PortalException.
		int port = 7654;
		String pgHbaPath = dbDir + File.separator + PG_HBA_CONF;

		try {
			if (restart) {
				if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {
					logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
					PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, port);
				}
			}

			if (OSUtil.isWindows()) {
				FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.windows", pgHbaPath, true);
				FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.windows", pgHbaPath + ".bak", true);

			} else {
				FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.linux", pgHbaPath, true);
				FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.linux", pgHbaPath + ".bak", true);
			}

			// set database user name
			new TemplateEditor(pgHbaPath).replace("@dbuser@", dbUser).write();

			if (restart) {
				// Because the start depends only on the server not running, restart also starts a
				// server that was already stopped before the call.
				if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {
					logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
					PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, postgresLogFilePath, port);
				}
			}
		} catch (Exception e) {
			logger.debug(e);
			throw new PortalException(e);
		}
	}
	/**
	 * Reset pg_hba.conf on the primary from the HA master template and add the
	 * primary and standby machines to it.
	 * 
	 * @param dbDir
	 * @param postgresLogFilePath
	 * @param dbUser
	 * @param restart
	 */
	public static void updatePghbaInHA(String dbDir, String postgresLogFilePath, String dbUser, boolean restart) {
		// Has effect only when the config store connection string lists more than one database
		// server, and only when both a primary and a standby machine are registered; otherwise it
		// returns silently.
		ConfigStoreConnection conn = ConfigStoreFactory.getConfigStoreConnection();
		if (!isPortalHA(conn)) {
			return;
		}
			
		try {
			String primaryMachine = null, standbyMachine = null;
			try {
				primaryMachine = getMachineName("primary");
				standbyMachine = getMachineName("standby");
			}catch (Exception x) {
				logger.debug(x);
			}
			
			if (!StringUtils.isNoneEmpty(primaryMachine, standbyMachine)) {
				return;
			}

			String repUser = null;
			// The replication user from the config store fills @repuser@; without it the method
			// fails before touching pg_hba.conf.
			DatabaseUserCredential rep = ConfigStoreFactory.getConfigStore(conn, false).getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
			if (rep != null) {
				repUser = rep.getUsername();
			} else {
				logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
				throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
			}

			int port = 7654;

			if (restart) {
				if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {
			

					logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
					PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, port);
			
				}
			}

			String pgHbaPath = dbDir + File.separator + PG_HBA_CONF;
			// The master template replaces pg_hba.conf and its .bak.
			if (OSUtil.isWindows()) {
				FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "master/pg_hba.conf.windows",
						pgHbaPath, true);
				FileUtil.copyFile(
						PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "master/pg_hba.conf.windows",
						pgHbaPath + ".bak", true);

			} else {
				FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "master/pg_hba.conf.linux",
						pgHbaPath, true);
				FileUtil.copyFile(
						PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "master/pg_hba.conf.linux",
						pgHbaPath + ".bak", true);
			}

			// set database user name
			EnhancedProperties properties = getPortalHAConfigProperties();
			// Placeholders are filled, and the server started again, only when the content store
			// yields HA configuration properties.
			if (properties != null) {
				String pIp = IPUtil.getIPFromHost(primaryMachine);
				String sIp = IPUtil.getIPFromHost(standbyMachine);
				
				// Both host names and, when they resolve, both IP addresses become client entries,
				// each put into CIDR form by normalizePGClientIP.
				TemplateEditor editor = new TemplateEditor(pgHbaPath).replace("@dbuser@", dbUser).replace("@repuser@", repUser)
						.replace("@master@", normalizePGClientIP(primaryMachine)).replace("@standby@", normalizePGClientIP(standbyMachine));
	
				if (!StringUtils.isEmpty(pIp)) {
					editor = editor.replace("@masterip@", normalizePGClientIP(pIp));
				}
				if (!StringUtils.isEmpty(sIp)) {
					editor = editor.replace("@standbyip@", normalizePGClientIP(sIp));
				}
				editor.write();

				if (restart) {
					if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {
						logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
						PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, postgresLogFilePath, port);
					}
				}
			} else {
				logger.debug("Failed to get haconfig.propertis file");
			}
		} catch (Exception e) {
			logger.debug(e);
			throw new PortalException(e);
		}
	}
	
	/**
	 * Reset pg_hba.conf on the standby from the HA standby template and add the
	 * primary and local machines to it.
	 * 
	 * @param dbDir
	 * @param postgresLogFilePath
	 * @param dbUser
	 * @param restart
	 */
	public static void UpdateStandbyPghbaInHA(String dbDir, String postgresLogFilePath, String dbUser, boolean restart) {		
		// Standby counterpart of updatePghbaInHA: the primary comes from master.node in the
		// content store's nodes properties, the local fully qualified host name is used as the
		// standby, and the standby template is written. No HA check on the connection is made
		// first.
		try {
			String primaryMachine = null;
			// The content store is opened only to read the master node and is closed by
			// try-with-resources.
			try (ContentStore contentStore = validateAndCreateStore(ConfigUtil.CONTENT_DIR_NAME, getContentStoreJsonFromConfigFile())) {
				primaryMachine = getMasterNode(contentStore);
			}
			String localMachine =  IPUtil.getFQLocalHost();
			
			// Without both names nothing is changed and the server is not stopped.
			if (!StringUtils.isNoneEmpty(primaryMachine, localMachine)) {	
				return;
			}

			String repUser = null;
			DatabaseUserCredential rep = ConfigStoreFactory.getConfigStore().getDatabaseUserCredential(DatabaseUserCredential.UserType.REPLICATION);
			if (rep != null) {
				repUser = rep.getUsername();				
			} else {
				logger.log(Level.SEVERE, AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
				throw new PortalException(AdminLogCode.GET_DB_CREDENTIALS_FROM_STORE_FAIL.params(DatabaseUserCredential.UserType.REPLICATION));
			}
			
			int port = 7654;

			if (restart) {
				if (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {


					logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
					PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, port);

				}
			}

			String pgHbaPath = dbDir + File.separator + PG_HBA_CONF;

			if (OSUtil.isWindows()) {
				FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "standby/pg_hba.conf.windows",
						pgHbaPath, true);
				FileUtil.copyFile(
						PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "standby/pg_hba.conf.windows",
						pgHbaPath + ".bak", true);

			} else {
				FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "standby/pg_hba.conf.linux",
						pgHbaPath, true);
				FileUtil.copyFile(
						PathFinder.getTemplateDir() + File.separator + PORTAL_HA_TOOL_NAME + File.separator + "standby/pg_hba.conf.linux",
						pgHbaPath + ".bak", true);
			}
			// set database user name
			EnhancedProperties properties = getPortalHAConfigProperties();
			if (properties != null) {
				String pIp = IPUtil.getIPFromHost(primaryMachine);
				String sIp = IPUtil.getIPFromHost(localMachine);

				TemplateEditor editor = new TemplateEditor(pgHbaPath).replace("@dbuser@", dbUser).replace("@repuser@", repUser)
						.replace("@master@", normalizePGClientIP(primaryMachine)).replace("@standby@", normalizePGClientIP(localMachine));

				if (!StringUtils.isEmpty(pIp)) {
					editor = editor.replace("@masterip@", normalizePGClientIP(pIp));
				}
				if (!StringUtils.isEmpty(sIp)) {
					editor = editor.replace("@standbyip@", normalizePGClientIP(sIp));
				}
				editor.write();

				if (restart) {
					if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, port, dbUser)) {
						logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);
						PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, postgresLogFilePath, port);
					}
				}
			} else {
				logger.debug("Failed to get haconfig.propertis file");
			}
		} catch (Exception e) {
			logger.debug(e);
			throw new PortalException(e);
		}
	}

	public static boolean isHAPrimary() throws Exception {
		// Any failure, including an unreadable content store, reads as not primary.
		try {
			try (ContentStore contentStore = validateAndCreateStore(ConfigUtil.CONTENT_DIR_NAME, getContentStoreJsonFromConfigFile())) {
				return isPrimary(contentStore);
			}
		} catch (Exception e) {
			logger.debug(e);
			return false;
		}
	}

	private static EnhancedProperties getPortalHAConfigProperties() {
		// Null on any failure, which callers treat as missing HA configuration.
		EnhancedProperties portalHAProperties = null;
		try {
			try (ContentStore contentStore = validateAndCreateStore(ConfigUtil.CONTENT_DIR_NAME, getContentStoreJsonFromConfigFile())) {
				portalHAProperties = contentStore.getPortalHAConfigProperties();
			}
		} catch (Exception e) {
			logger.debug(e);
		}
		return portalHAProperties;
	}
	
	private static String getMachineName(String type) {
		// Returns the first registered machine whose role equals type, ignoring case, or null when
		// none does or no machine manager exists.
		PortalMachineManager portalMachineManager = SiteManager.getInstance().getPortalMachineManager();
		if (portalMachineManager != null) {
			ArrayList<PortalMachine> machines = portalMachineManager.getAllPortalMachines();
			if (machines != null && !machines.isEmpty()) {
				for (PortalMachine machine : machines) {
					if (machine.getRole().equalsIgnoreCase(type)) {
						return machine.getMachineName();
					}
				}
			}
		}
		return null;
	}
	
	public static void cleanDir(String dir) throws IOException {		
		// Empties an existing directory, deleting files and whole subdirectories, or creates it
		// with a single-level mkdir when it is missing.
		if (new File(dir).exists()) {
			File[] files = (new File(dir)).listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						FileUtil.deleteDir(file.getCanonicalPath());
					}
				}
			}
		}
		else {
			new File(dir).mkdir();
		}
	}
	
	public static String getContentStoreJsonFromConfigFile() throws Exception {
		// Same precedence as getContentStoreFromPortalConfigFile, content.store then dir.content
		// then dir.data plus content, but returns the JSON text instead of a store. A file-system
		// fallback is still checked and created through validateDir, and a stored content.store
		// value is returned as stored, encrypted or not.
		String portalPropertyFileName = PathFinder.getConfigDir() + File.separator + CONFIG_FILE;
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(portalPropertyFileName)) {
    		props.load(fis);
    	} catch(IOException e) {
    		throw new PortalException("Failed to load the properties from the " + portalPropertyFileName);
    	}
		String contentStore = props.getProperty(PORTAL_CONTENT_STORE_PROP); //content.store
		if (StringUtils.isEmpty(contentStore)) {
			String contentDir = props.getProperty(CONTENT_DIR_PRO);
			if (StringUtils.isEmpty(contentDir)) {
				String baseDir = props.getProperty(DATA_DIR_PRO);
				if (!StringUtils.isEmpty(baseDir)) {
					contentDir = normalizeFilePath(baseDir, "") + File.separator + CONTENT_DIR_NAME;
				}
			}
			validateDir(CONTENT_DIR_NAME, contentDir);
			
			JSONObject contentStoreJSON = new JSONObject();
			contentStoreJSON.put(CONTENT_STORE_TYPE, CONTENT_STORE_FILE_STORE);
			contentStoreJSON.put(CONTENT_STORE_PROVIDER, "FileSystem");
			contentStoreJSON.put(CONTENT_STORE_CONNECTION_STRING, contentDir);
			
			contentStore = contentStoreJSON.toString();
		}
		return contentStore;
	}

	public static Set<Integer> getIgnitePorts(){
		// Parsed from the three Ignite port properties on each call; being a set, equal values
		// collapse into one entry.
		return new HashSet<>(
				Arrays.asList(Integer.parseInt(AdminProperties.get("DEFAULT_IGNITE_DISCSPI_PORT")),
						Integer.parseInt(AdminProperties.get("DEFAULT_IGNITE_CLIENT_PORT")),
						Integer.parseInt(AdminProperties.get("DEFAULT_IGNITE_COMMSPI_PORT"))));
	}

	public static boolean allPortsAvailable(Set<Integer> ports) {
		// A null or empty set counts as available; otherwise the first port IPUtil reports as
		// unavailable ends the check with false.
		if(ports == null || ports.isEmpty()) {
			return true;
		}
		for(Integer port : ports) {
			if(!IPUtil.isPortAvailable(port)) {
				return false;
			}
		}
		return true;
	}

	public static Set<Integer> getElasticSearchPorts() {
		// Holds only ELASTIC_TRANSPORT_PORT.
		Set<Integer> ports = new HashSet<>();
		ports.add(ELASTIC_TRANSPORT_PORT);
		return ports;
	}

	public static void validateElasticSearchPortsOnPrimary(final String machineAdminUrl) {
		logger.log(Level.VERBOSE, AdminLogCode.JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT);
		try {
			// Only the host of the admin URL is used; each port must accept a TCP connection
			// within five seconds. PortalExceptions pass through and other errors are wrapped in
			// RuntimeException.
			URI uri = new URI(machineAdminUrl);
			String host = uri.getHost();
			for (int port : getElasticSearchPorts()) {
				if (!isNodeAlive(host, port)) {
					throw new PortalException(AdminLogCode.JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT_FAILURE.params(port, host));
				}
			}
			logger.log(Level.VERBOSE, AdminLogCode.JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT_SUCCESS);
		} catch (PortalException e) {
			throw e;
		} catch (Exception e) {
			logger.debug(e);
			throw new RuntimeException(e);
		}
	}

	public static void validateConnectionToIgnitePorts(String machineAdminUrl) {
		// A blank URL is rejected before any connection; then each Ignite port on the URL's host
		// must accept a TCP connection, with the same error handling as the search-port check.
		if (StringUtils.isBlank(machineAdminUrl)) {
			throw new PortalException(AdminLogCode.EMPTY_PARAMETER.params("machine URL"));
		}
		logger.log(Level.VERBOSE, AdminLogCode.VALIDATE_IGNITE_CONNECT);

		try {
			URI uri = new URI(machineAdminUrl);
			String host = uri.getHost();
			for (int port : getIgnitePorts()) {
				if (!isNodeAlive(host, port)) {
					throw new PortalException(AdminLogCode.VALIDATE_IGNITE_CONNECT_FAILURE.params(String.valueOf(port), host));
				}
			}
			logger.log(Level.VERBOSE, AdminLogCode.VALIDATE_IGNITE_CONNECT_SUCCESS);
		} catch (PortalException e) {
			throw e;
		} catch (Exception e) {
			logger.debug(e);
			throw new RuntimeException(e);
		}
	}
	
	 private static boolean isNodeAlive(String host, int port) {
	    // True only when a TCP connection completes within five seconds; any error, including an
	    // unresolved host, gives false, and the socket is closed in every case.
	    Socket s = new Socket();
	    try {
	      s.setReuseAddress(true);
	      s.connect(new InetSocketAddress(host, port), 5000);
	      return s.isConnected();
	    } catch (Exception e) {
	      return false;
	    } finally {
	      try {
	        s.close();
	      } catch (Exception ignored) {
	    	  //do nothing
	      }
	    }
	  }	 

	/**
	 * Promote the standby database to primary by running pg_ctl promote.
	 * 
	 * @throws Exception
	 */
	public static void promoteStandbyToPrimary(String dataDir) throws Exception {
		// A missing standby.signal is only logged at debug; pg_ctl promote still runs against
		// dataDir, waiting up to 60 seconds, with its output appended to db.log in the database
		// home.
		String postgresHomeDir = PathFinder.getDBHomeDir();
		
		File signalFile = new File(dataDir + File.separator + STANDBY_SIGNAL_FILE);

		if (!signalFile.exists()) {
			logger.debug("Cannot find " + signalFile.getAbsolutePath() + ". Maybe it is not in standby mode currently");
		}
		
		String prog = "." + File.separator + "bin" + File.separator + "pg_ctl";
		String[] args = new String[] { "promote", "-t", "60", "-D", dataDir };
		ProcessBuilder pb = ProcessUtil.generateShellProcessBuilder(postgresHomeDir, prog, args);
		File pgLog = new File(postgresHomeDir + File.separator + "db.log");
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.appendTo(pgLog));

		OutputStream out = new ByteArrayOutputStream();
		ProcessUtil.waitForProcessExec(pb, out);

		out.flush();
		out.close();
		// A further fixed ten-second sleep follows before the method returns.
		Thread.sleep(10000);
	}

	public static Properties readPropertiesFromPropertiesFile(String propertyFile) throws IOException {
		// An empty path gives empty properties; a missing file throws FileNotFoundException.
		Properties props = new Properties();
		if (!StringUtils.isEmpty(propertyFile)) {
			try (FileInputStream fis = new FileInputStream(propertyFile)) {
				props.load(fis);
			}
		}
		return props;
	}

	/**
	 * Get property in the specified key using the specified properties path.
	 *
	 * @param propertiesFilePath
	 *            the path to the properties file for getting.
	 * @param propertyKey
	 *            the property key to be got.
	 * @return the value if found
	 * @throws Exception
	 *             if the existing or the reading process of the property encounter
	 *             error.
	 */
	public static String getProperty(String propertiesFilePath, String propertyKey, boolean compulsion) {
		// With compulsion, a missing key or empty value throws; without it, a missing key gives
		// null and an empty value comes back as it is. Non-empty values are trimmed, unlike in the
		// two-argument getProperty.
		if (StringUtils.isEmpty(propertiesFilePath)) {
			throw new PortalException(AdminLogCode.EMPTY_PARAMETER);
		}

		if (StringUtils.isEmpty(propertiesFilePath)) {
			throw new PortalException(AdminLogCode.EMPTY_PARAMETER);
		}

		if (!new File(propertiesFilePath).exists()) {
			throw new PortalException(AdminLogCode.FILE_NOT_EXISTS.params(propertiesFilePath));
		}

		String propertyValue = null;

		try {
			Properties properties = readPropertiesFromPropertiesFile(propertiesFilePath);

			if (!properties.containsKey(propertyKey)) {
				if (compulsion) {
					throw new PortalException(AdminLogCode.REQUIRED_PROPERTY_NOT_FOUND.params(propertyKey, propertiesFilePath));
				}
			} else {

				propertyValue = properties.getProperty(propertyKey);
				if (StringUtil.isEmpty(propertyValue)) {
					if (compulsion) {
						throw new PortalException(AdminLogCode.EMPTY_PROPERTY_VALUE.params(propertyKey));
					}
				} else {
					propertyValue = propertyValue.trim();
				}
				return propertyValue;
			}
		} catch (PortalException e) {
			throw e;
		} catch (Exception e) {
			// Read errors are wrapped with the key and the file named in the message.
			throw new PortalException(AdminLogCode.GET_PROPERTY_FAIL.params(propertyKey, propertiesFilePath) + e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Set property in the specified key using the specified properties path and a
	 * given value.
	 *
	 * @param propertiesFilePath
	 *            the path to the properties file for setting.
	 * @param propertyKey
	 *            the property key to be set.
	 * @param propertyValue
	 *            the property value to set
	 * @param comments
	 *            the comments to set
	 * @throws Exception
	 *             if the existing or the setting process of the property encounter
	 *             error.
	 */

	public static void setProperty(String propertiesFilePath, String propertyKey, String propertyValue, String comments)
			throws RuntimeException {
		// The file must already exist. It is rewritten from the loaded Properties, so earlier
		// comment lines and key order are lost, and comments becomes the header, followed by a
		// timestamp line.
		if (StringUtils.isEmpty(propertiesFilePath)) {
			throw new PortalException(AdminLogCode.EMPTY_PARAMETER.params("property file"));
		}

		if (StringUtils.isEmpty(propertiesFilePath)) {
			throw new PortalException(AdminLogCode.EMPTY_PARAMETER.params("property key"));
		}

		if (!new File(propertiesFilePath).exists()) {
			throw new PortalException(AdminLogCode.FILE_NOT_EXISTS.params(propertiesFilePath));
		}

		try {
			Properties properties = readPropertiesFromPropertiesFile(propertiesFilePath);
			properties.setProperty(propertyKey, propertyValue);
			try (FileWriter writer = new FileWriter(propertiesFilePath)) {
				properties.store(writer, comments);
			}
		} catch (Exception e) {
			throw new PortalException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Normalize filePath. In a path, if there are ./ or ../, then remove them. Set
	 * the path from the current directory to the file path.
	 * 
	 * @param filePath
	 *            the file path
	 * @return normalized file path
	 */
	public static String normalizeFilePath(String filePath) {
		return normalizeFilePath(filePath, "");
	}

	/**
	 * Normalize filePath. In a path, if there are ./ or ../, then remove them. Set
	 * the path from the current directory to the file path.
	 * 
	 * @param filePath
	 *            the file path
	 * @param endSeparater the separator to trim the path at the end
	 * @return normalized file path
	 */
	public static String normalizeFilePath(String filePath, String endSeparater) {
		return normalizeFilePath(Paths.get(filePath), endSeparater);
	}

	/**
	 * Normalize filePath. Trim out the last separator.
	 * 
	 * @param path the file path
	 * @return normalized file path
	 */
	public static String normalizeFilePath(Path path, String endSeparater) {
		// Normalises, makes the path absolute against the working directory, removes one trailing
		// separator, then removes endSeparater once if the path still ends with it. Path text ends
		// with a separator only at a root, so / turns into an empty string and C:\ into C:. A null
		// path gives null.
		if (path != null) {
			String filePath = path.normalize().toAbsolutePath().toString();
			String returnPath = (filePath.endsWith(File.separator) ? filePath.substring(0, filePath.length() - 1) : filePath);
			if (!StringUtils.isEmpty(endSeparater)) {
				returnPath = (returnPath.endsWith(endSeparater) ? returnPath.substring(0, returnPath.length() - endSeparater.length()) : returnPath);
			}
			return returnPath;
		} else {
			return null;
		}
	}

	/**
	 * Update redirect_uris for clientIds of the registered federated servers.
	 * @throws Exception 
	 */
	public static void updateclientIdRedirectURIsForFederatedServers() throws Exception{
		// Update arcgisonline redirect URI
		ConfigStoreConnection conn = ConfigStoreFactory.getConfigStoreConnection();
		// For each server registered in the database, its https host URIs are added to the fixed
		// application's redirect list; when the server lists functions, the federation manager
		// then updates the redirect URIs of the client ids for those roles.
		for (Server server : new SharingAPIClient(conn).getRegisteredServersThroughDB()) {
			if (server != null) {
				String redirectURI = server.getUrl(), adminRedirectURI = server.getAdminUrl();
				ConfigUtil.updateArcGISOnlineRedirectURIs(redirectURI, adminRedirectURI);
				// update clientIds redirect uris
				String serverFunction = server.getServerFunction();
				if (StringUtils.isNotBlank(serverFunction)) {
					Set<String> roles = Server.getServerFunctionsAsSet(serverFunction);
					ServerFederationManager.getInstance().updateClientIdRedirectURIs(server, roles);
				}
			}
		}
	}

	/**
	 * return array list of tag content within given tag
	 * @param text
	 * @param tag
	 * @return
	 */
	public static String[] splitXMLTag(final String text, final String tag) {
		// Plain text matching, not XML parsing: text <a>1</a><a>2</a> with tag a gives 1 and 2,
		// while attributes on the opening tag or nested tags defeat the match. Null comes back for
		// empty text and when no pair is found.
		String[] tagValue = null;
		if (!StringUtils.isEmpty(text)) {
			String openingTag = "<" + tag + ">";
			String closingTag = "</" + tag + ">";
			tagValue = StringUtils.substringsBetween(text, openingTag, closingTag);
		}
		return tagValue;
	}

	/**
	 * Update the redirect Uris of ArcGIS Online application with the
	 * redirectURI and adminRedirectURI of the server.
	 *
	 * @param redirectUri
	 *            the address of the ArcGIS Server
	 * @param adminRedirectUri
	 *            the admin address of the ArcGIS Server
	 * @throws Exception
	 */
	public static void updateArcGISOnlineRedirectURIs(String redirectUri, String adminRedirectUri) throws Exception{
		updateClientIdRedirectURIs(redirectUri, adminRedirectUri, ARCGIS_ONLINE_APP_ID);
	}

	public static void updateClientIdRedirectURIs(String redirectUri, String adminRedirectUri, String clientId) throws Exception{
		// getRedirectURI reduces each URL to https plus its host, dropping port and path, so a
		// server URL and an admin URL on the same host collapse into one set entry.
		Set<String> redirectUris = new HashSet<>();
		try {
			String portalRedirectUri = getRedirectURI(redirectUri);
			if (!StringUtils.isEmpty(portalRedirectUri)) {
				redirectUris.add(portalRedirectUri);
			}
			String portalAdminRedirectURI = getRedirectURI(adminRedirectUri);
			if (!StringUtils.isEmpty(portalAdminRedirectURI)) {
				redirectUris.add(portalAdminRedirectURI);
			}
			String[] redirectArray = redirectUris.toArray(new String[redirectUris.size()]);
			ConfigStoreConnection conn = ConfigStoreFactory.getConfigStoreConnection();
			new SharingAPIClient(conn).insertRedirectURIsForAppThroughDB(clientId, redirectArray);
		} catch (Exception e) {
			logger.debug(e);
			throw new Exception(AdminMessages.UPDATE_ONLINE_REDIRECT_URIS_FAILED.getMessage(redirectUri, adminRedirectUri, clientId), e);
		}
	}

	private static String getRedirectURI(String originalURL) throws URISyntaxException {
		// Blank input, or a URI with no host such as a relative path, gives null; a malformed URI
		// throws URISyntaxException.
		if (StringUtils.isBlank(originalURL)) {
			return null;
		}
		String redirectURI = null;
		originalURL = originalURL.trim();
		URI uri = new URI(originalURL);
		String host = uri.getHost();

		if (StringUtils.isEmpty(host)) {
			return redirectURI;
		}
		redirectURI = "https://" + host;
		return redirectURI;
	}

	public static boolean isPortalHA(ConfigStoreConnection conn) {
		// HA is inferred from the config store's JDBC connectionString naming more than one
		// server.
		if(Util.splitJDBCUrlsIntoServers(conn.getString("connectionString")).size() > 1) {
			return true;
		}
		return false;
	}
	
	public static boolean isPrimaryIdentical(ContentStore contentStore, String machineName) throws Exception {
		// False when master.node is unset; otherwise IPUtil decides whether the two names denote
		// the same host.
		String primaryMachine = getMasterNode(contentStore);
		if (StringUtils.isEmpty(primaryMachine)) {
			return false;
		} else {
			return IPUtil.isHostIdentical(primaryMachine, machineName);
		}
	}

	public static boolean isPrimary(ContentStore contentStore) throws Exception {
		// This machine is primary when master.node names it and the database directory holds no
		// standby.signal file.
		return isPrimaryIdentical(contentStore, IPUtil.getFQLocalHost()) && !isStandby();
	}

	private static boolean isStandby() throws Exception {
		return Paths.get(getDBDir(), STANDBY_SIGNAL_FILE).toFile().exists();
	}

	public static String getMasterNode(ContentStore contentStore) {
		// Null when the store or its nodes properties are missing.
		EnhancedProperties nodesProperties = null;
		if (contentStore != null &&
		(nodesProperties = contentStore.getNodesProperties()) != null)
			return nodesProperties.getString(MASTER_NODE);
		else
			return null;
	}
	
	public static void resetDBConnection(ConfigStoreConnection conn, String dbDir) throws Exception {
		// Restores the standalone pg_hba.conf template with the connection's user name but does
		// not reload or restart the server.
		String dbUser = conn.getString("username");
	
		String pgHbaPath = dbDir + File.separator + PG_HBA_CONF;
		if (OSUtil.isWindows()) {
			FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.windows", pgHbaPath, true);
			FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.windows", pgHbaPath + ".bak", true);
		} else {
			FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.linux", pgHbaPath, true);
			FileUtil.copyFile(PathFinder.getTemplateSQLDir() + File.separator + "pg_hba.conf.linux", pgHbaPath + ".bak", true);
		}
		new TemplateEditor(pgHbaPath).replace("@dbuser@", dbUser).write();
	}

	public static Set<String> getLivingAtlasItemIds() {
		return getItemIds(LIVING_ATLAS_ITEMS_FILE);
	}

	public static Set<String> getNavigatorItemIds() {
		return getItemIds(MANIFESTS_DIR + File.separator + NAVIGATOR_ITEMS_FILE);
	}

	public static Set<String> getNavigatorGroupIds() {
		Set<String> groupIds = new HashSet<>();
		groupIds.add("51737b8d761b4374a87df098d5e0f63b");
		groupIds.add("795d0cce3e4d4168b7e9726d52090675");
		return groupIds;
	}

	public static Set<String> getWebstylesItemIds() {
		return getItemIds(MANIFESTS_DIR + File.separator + WEBSTYLES_ITEMS_FILE);
	}

	public static Set<String> getWebstylesGroupIds() {
		Set<String> groupIds = new HashSet<>();
		groupIds.add("14cc3d23bc0041158681ca95263fee83");
		groupIds.add("b7bbf5165e4b4159be665204554202f0");
		groupIds.add("360e826a2f91456d8c172a81097e1b74");
		groupIds.add("8f258cae2fdf44deb303a94188f35423");
		return groupIds;
	}

	private static Set<String> getItemIds(String fileName) {
		// Reads a comma-separated id list from the template directory; a missing file or read
		// error gives an empty set, and an empty file gives a set holding one empty string.
		Set<String> itemIds = new HashSet<>();
		try {
			String filePath = PathFinder.getTemplateDir() + File.separator + fileName;
			if (!(new File(filePath)).exists()) {
				return itemIds;
			}
			String itemIdsString = FileUtil.readFileAsString(filePath);
			String[] itemIdsArray = itemIdsString.split(",");
			for (String itemId : itemIdsArray) {
				itemIds.add(itemId.trim());
			}
		} catch (Exception e) {
			logger.debug(e);
		}
		return itemIds;
	}
	
	public static boolean isHostnameChanged() {
		// The flag is simply whether a marker file exists in the config directory.
		return Paths.get(PathFinder.getConfigDir() + File.separator + HOSTNAME_CHANGED_FILE).toFile().exists();
	}
	
	public static void setHostnameChanged(boolean value) {
		// Creating or deleting the marker is idempotent; a failure to create it is logged at debug
		// and the flag then stays false.
		File hostnameDiffFile = Paths.get(PathFinder.getConfigDir() + File.separator + HOSTNAME_CHANGED_FILE).toFile();
		if(value) {
			if(!hostnameDiffFile.exists()) {
				try {
					hostnameDiffFile.createNewFile();
				} catch (IOException e) {
					logger.debug(e);
					//this could occur if the user doesn't have the write permissions to the directory
				}
			}
		}
		else {
			if(hostnameDiffFile.exists()) {
				hostnameDiffFile.delete();
			}
		}
	}

	/**
	 * Export data from PostgreSQL database for the tables to SQL file
	 *
	 * @param conn
	 *            the database connection
	 * @param dbDir
	 *            the database directory
	 * @param tables
	 *            the table to be exported
	 * @param outSQLFile
	 *            the name of the SQL file to export to
	 */
	public static void backupDataFromPGDatabase(ConfigStoreConnection conn, String dbDir, Set<String> tables, String outSQLFile) {
		// Runs pg_dump for data only with one -t per table; with an empty table set no -t is
		// passed and pg_dump exports the data of every table. Failures are logged at SEVERE and
		// rethrown unchecked.
		String prog = PG_DUMP;
		String dbName = AdminProperties.get("DEFAULT_DB_NAME");
		String dbUser = conn.getString("username");
		String password = conn.getString("password");
		int dbPort = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));

		List<String> args = new ArrayList<>();
		args.add("-d");
		args.add(dbName);
		args.add("-p");
		args.add(String.valueOf(dbPort));
		args.add("-U");
		args.add(dbUser);
		args.add("--data-only");
		for (String table : tables) {
			args.add("-t");
			args.add(table);
		}
		args.add("-f");
		args.add(outSQLFile);

		// execute pg_dump command to export table data to sql file
		String output = null;
		try {
			output = PostgresUtil.executePGCommand(prog, args.toArray(new String[] {}), PathFinder.getDBHomeDir(), dbDir, dbPort, password);
		} catch (Exception e) {
			logger.debug(output);
			logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_EXPORT_DATA_FROM_DATABASE_CORRECTLY, e);
			throw new PortalException(AdminLogCode.FAILED_TO_EXPORT_DATA_FROM_DATABASE_CORRECTLY.message(), e);
		}
	}

	/**
	 * Load data to PostgreSQL database
	 *
	 * @param conn
	 *            the database connection
	 * @param dbDir
	 *            the database directory
	 * @param sqlFilePath
	 *            the SQL file to be loaded
	 */
	public static void loadDataToPGDatabase(ConfigStoreConnection conn, String dbDir, String sqlFilePath) {
		// The SQL file must exist; it runs through PostgresUtil with the config store credentials,
		// and any failure becomes an unchecked PortalException.
		if (!new File(sqlFilePath).exists()) {
			throw new PortalException(AdminLogCode.FILE_NOT_EXISTS.params(sqlFilePath));
		}
		String dbName = AdminProperties.get("DEFAULT_DB_NAME");
		String dbUser = conn.getString("username");
		String password = conn.getString("password");
		int dbPort = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));
		logger.log(Level.INFO, AdminLogCode.LOADING_NEW_DATA.params(sqlFilePath));

		String output = null;
		try {
			output = PostgresUtil.executeSQLFile(sqlFilePath, dbName, PathFinder.getDBHomeDir(), dbDir, dbPort, dbUser, password);
		} catch (Exception e) {
			logger.debug(output);
			throw new PortalException(AdminLogCode.FAILED_TO_IMPORT_DATA_TO_DATABASE_CORRECTLY.message(), e);
		}
	}

	public static String getTime(long milliSeconds) {
		// Splits the duration into hours, minutes, seconds and milliseconds by subtracting each
		// larger unit: 3723004 gives 01hr:02min:03sec:04millisec. Hours are not capped at 24, and
		// milliseconds above 99 print all three digits.
		long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds - TimeUnit.HOURS.toMillis(hours));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
		long millis = TimeUnit.MILLISECONDS.toMillis(milliSeconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds));

		String formatted = String.format("%02dhr:%02dmin:%02dsec:%02dmillisec", hours, minutes, seconds, millis);
		return formatted;
	}


	/**
	 * Execute SQL command on PGSQL database
	 * 
	 * @param conn
	 *            the database connection
	 * @param dbDir
	 *            the database directory
	 * @param sqlCommand
	 *            the sql command to execute
	 * @throws Exception
	 *             thrown if any errors occur
	 */
	public static String executeSQLCommand(ConfigStoreConnection conn, String dbDir, String sqlCommand) throws Exception {
		// Requires the server to be running on DEFAULT_DB_PORT, then runs psql -c with the
		// password passed in PGPASSWORD rather than on the command line.
		String dbName = AdminProperties.get("DEFAULT_DB_NAME");
		String dbUser = conn.getString("username");
		String password = conn.getString("password");
		String dbHomeDir = PathFinder.getDBHomeDir();
		int port = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));
	
		if (!PostgresUtil.isServerRunning(dbHomeDir, dbDir, port, dbUser)) {
			throw new Exception("Database server is not running on port '" + port + "'. " + "Please start the server before invoking this call.");
		}
	
		String prog = "." + File.separator + "bin" + File.separator + "psql";
		String[] args = new String[] { "-d", dbName, "-p", String.valueOf(port), "-U", dbUser, "-c", sqlCommand };
		ProcessBuilder pb = ProcessUtil.generateShellProcessBuilder(dbHomeDir, prog, args);
		if (password != null) {
			pb.environment().put("PGPASSWORD", password);
		}
		Process p = pb.start();
		InputStream stream = p.getInputStream();
	
		try {
			String sqlOutput = StreamUtil.readStringFromStream(stream);
			// Output containing error or fatal, in any case, is treated as failure and quoted
			// together with the command in the exception.
			if (StringUtil.normalize(sqlOutput, StringUtil.LOWER).contains("error") || StringUtil.normalize(sqlOutput, StringUtil.LOWER).contains("fatal")) {
				throw new Exception("Failed to execute SQL command ' " + sqlCommand + "'. " + sqlOutput);
			}
			return sqlOutput;
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	public static LogManager getLogManager()  {
		// Initialises the shared LogManager again on every call, with the config store when one is
		// available and null otherwise.
		LogManager logManager = LogManager.getInstance();
		if (logManager != null) {
			ConfigStore configStore = null;
			try {
				configStore = ConfigStoreFactory.getConfigStore(false);
			} catch (Exception ex) {

			}
			logManager.initialize(configStore);
		}
		return logManager;
	}

	public static void updateLogLevel(LogConfig logConfiguration, Level loglevel) {
		// Sets the level on the given configuration and applies it locally only; null arguments do
		// nothing.
		if (loglevel != null && logConfiguration != null) {
			logConfiguration.setLogLevel(loglevel);
			LogManager logManager = ConfigUtil.getLogManager();
			if (logManager != null) {
				logManager.updateLogConfigurationLocal(logConfiguration);
			}
		}
	}

	/**
	 * Enabling moves any level other than DEBUG to DEBUG; disabling changes only a level that is
	 * null or neither DEBUG nor VERBOSE, setting it to VERBOSE.
	 */
	public static void updateLogLevel(LogConfig logConfiguration, boolean enable) {
		if (logConfiguration == null) {
			return;
		}
		Level logLevel = logConfiguration.getLogLevel();
		if (enable) {
			// enable debug
			if (logLevel == null || !logLevel.equals(Level.DEBUG)) {
				ConfigUtil.updateLogLevel(logConfiguration, Level.DEBUG);
			}
		} else {
			// disable debug
			if (logLevel == null || (!logLevel.equals(Level.DEBUG) && !logLevel.equals(Level.VERBOSE))) {
				ConfigUtil.updateLogLevel(logConfiguration, Level.VERBOSE);
			}
		}
	}
	
	public static String addTypeKeywordToItemInfo(String iteminfo, String typeKeyword) {
		// Appends one typekeyword element under typekeywords and returns the re-serialised XML;
		// blank input, a missing typekeywords element or any parse error gives null rather than
		// the original text.
		if(StringUtils.isNotBlank(iteminfo)) {
			try {
				Document itemInfo = null;
				itemInfo = XMLUtil.openXMLDocument(StreamUtil.convertToStream(iteminfo));
				if (itemInfo == null) {
					logger.debug("Failed to read the iteminfo.xml");
					return null;
				} 

				Element docElement = itemInfo.getDocumentElement();
				if (docElement == null) {
					logger.debug("Failed to read the document element from file iteminfo.xml");
					return null;
				} 

				Element typekeys = XMLUtil.getChildElementByName(docElement, "typekeywords");
				if (typekeys == null) {
					logger.debug("Failed to find the child element typekeywords from file iteminfo.xml");
					return null;
				}

				XMLUtil.createChildElement(typekeys, "typekeyword", typeKeyword);

				return XMLUtil.xmlDocumentToString(itemInfo);

			} catch (Exception e) {
				logger.debug(e);
			}
		}
		return null;
	}
}
