/*
 * Enumerates the portal administration's log codes, each a fixed number from 7000 to 7177 paired
 * with a message template. value() and message() return them as declared, so any {n} placeholders
 * stay in the text. Alongside the codes the enum keeps a set of mutable static fields shared by
 * every caller in the JVM, read and written through plain static getters and setters; none of the
 * enum's own value or message methods touch them.
 */
package com.esri.arcgis.portal.admin;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * Log codes and messages of the portal administration.
 */
public enum AdminLogCode implements LogCode {
    /**
     * Numbers rise by one per constant in declaration order, from 7000 here to 7177 on the last
     * line; the constructor stores whatever number it is given and nothing checks for repeats, so
     * a new constant needs a number no other constant uses. Templates with no placeholder end in a
     * plain period.
     */
    SITE_NOT_INITIALIZED(7000, "Site not initialized."),
    LANGUAGE_CONFIG_DISABLED(7001, "Language config disabled."),
    /**
     * Templates with {0} come back from message() with the placeholder still in them; unlike the
     * node agent's codes, this enum has no method that fills it.
     */
    PRIVILEGE_FORBIDDEN_EXCEPTION(7002, "Privilege forbidden exception. {0}"),
    LICENSE_FILE_NULL(7003, "License file null."),
    LICENSE_JSON_FORMAT_ERROR(7004, "License json format error."),
    EMPTY_PARAMETER(7005, "Empty parameter. {0}"),
    LICESEN_ADD_LICENSED_APP_FAIL(7006, "Licesen add licensed app fail. {0}"),
    INSUFFICENT_PRIVILEGES_EXCEPTION(7007, "Insufficent privileges exception."),
    INVALIAD_URL_ALIAS(7008, "Invaliad url alias."),
    POSTUPGREADE_STANDBY_NOT_IN_HA(7009, "Postupgreade standby not in ha. {0}"),
    POSTUPGREADE_STANDBY_NOT_IN_SAME_HA(7010, "Postupgreade standby not in same ha. {0}"),
    INVALIAD_SPECIAL_CHARS_ALIAS(7011, "Invaliad special chars alias."),
    VALIDATE_USER_NOT_FOUND(7012, "Validate user not found."),
    VALIDATE_NO_PARENT_FOLDER(7013, "Validate no parent folder. {0}"),
    DIR_HAS_NO_READ_ACCESS(7014, "Dir has no read access. {0}"),
    DIR_HAS_NO_WRITE_ACCESS(7015, "Dir has no write access. {0}"),
    /**
     * Two placeholders, {0} then {1}; MessageFormat fills them by argument position, so the order
     * in which a caller passes values decides where each lands.
     */
    VALIDATE_HAS_NO_FULL_PERMISSION(7016, "Validate has no full permission. {0} {1}"),
    FOLDER_CREATE_FAILED(7017, "Folder create failed. {0}"),
    PATH_CONTAINS_DOT(7018, "Path contains dot. {0}"),
    DIR_PATH_EMPTY(7019, "Dir path empty. {0}"),
    SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_SETTING_FILE(7020, "Shared content folder has no account setting file."),
    SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_ID_FOLDER(7021, "Shared content folder has no account id folder."),
    SHARED_CONTENT_FOLDER_HAS_NO_ACCOUNT_FOLDER(7022, "Shared content folder has no account folder."),
    SHARED_CONTENT_FOLDER_HAS_NO_PROPERTIES_FILE(7023, "Shared content folder has no properties file."),
    SHARED_CONTENT_FOLDER_HAS_NO_REGIONS_FOLDER(7024, "Shared content folder has no regions folder."),
    SHARED_CONTENT_FOLDER_HAS_NO_LANG_FOLDER(7025, "Shared content folder has no lang folder."),
    SHARED_CONTENT_FOLDER_HAS_NO_PORTAL_FOLDER(7026, "Shared content folder has no portal folder."),
    SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER(7027, "Shared content folder has no items folder."),
    ERROR_ACCESSING_S3_BUCKET(7028, "Error accessing s3 bucket. {0}"),
    ERROR_ACCESSING_AZURE_CONTAINER(7029, "Error accessing azure container. {0}"),
    CLOUD_STORAGE_ACCESS_ISSUE(7030, "Cloud storage access issue."),
    S3_BUCKET_NOT_EXIST(7031, "S3 bucket not exist. {0}"),
    INVALID_CONTAINER_NAME(7032, "Invalid container name. {0}"),
    CHANGE_PERMISSION_FAIL(7033, "Change permission fail. {0}"),
    CHANGE_PERMISSION_RESPONSE(7034, "Change permission response. {0}"),
    GET_CONTENT_STORE_FROM_PORTAL_PROPERTY_FAIL(7035, "Get content store from portal property fail."),
    JOIN_SITE_INVALID_PORTAL(7036, "Join site invalid portal."),
    MACHINE_ADMIN_URL_INCORRECT(7037, "Machine admin url incorrect."),
    PATH_NOT_FOUND(7038, "Path not found. {0}"),
    LOADING_TEMPLATE_DATA_INTO_DATABASE(7039, "Loading template data into database."),
    LOADING_TEMPLATE_DATA_INTO_DATABASE_FAIL(7040, "Loading template data into database fail."),
    BACKUP_PGSQL_FOLDER(7041, "Backup pgsql folder."),
    DUMP_DB_SCHEMA_FAIL(7042, "Dump db schema fail."),
    HA_UPDATE_SAML_CERT_FAIL(7043, "Ha update saml cert fail."),
    FAILED_TO_GET_KEYSTORE(7044, "Failed to get keystore. {0}"),
    FAILED_TO_INSTALL_SAML_CERT(7045, "Failed to install saml cert."),
    FAILED_TO_IMPORT_CERT_TO_JRE(7046, "Failed to import cert to jre."),
    REMOVE_OLD_PGSQL(7047, "Remove old pgsql. {0}"),
    CLOUD_REGIONS_JSON_FORMAT_ERROR(7048, "Cloud regions json format error."),
    STOP_DATABASE(7049, "Stop database."),
    STARTING_DATABASE(7050, "Starting database."),
    GET_DB_CREDENTIALS_FROM_STORE_FAIL(7051, "Get db credentials from store fail. {0}"),
    JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT(7052, "Join site validate elastic search connect."),
    /**
     * Sits between its start code 7052 and its success code 7054; only this failure variant
     * carries placeholders, two of them.
     */
    JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT_FAILURE(7053, "Join site validate elastic search connect failure. {0} {1}"),
    JOIN_SITE_VALIDATE_ELASTIC_SEARCH_CONNECT_SUCCESS(7054, "Join site validate elastic search connect success."),
    VALIDATE_IGNITE_CONNECT(7055, "Validate ignite connect."),
    /**
     * Follows the same start, failure, success pattern as 7052 to 7054, with two placeholders on
     * the failure code only.
     */
    VALIDATE_IGNITE_CONNECT_FAILURE(7056, "Validate ignite connect failure. {0} {1}"),
    VALIDATE_IGNITE_CONNECT_SUCCESS(7057, "Validate ignite connect success."),
    FILE_NOT_EXISTS(7058, "File not exists. {0}"),
    REQUIRED_PROPERTY_NOT_FOUND(7059, "Required property not found. {0} {1}"),
    EMPTY_PROPERTY_VALUE(7060, "Empty property value. {0}"),
    GET_PROPERTY_FAIL(7061, "Get property fail. {0} {1}"),
    FAILED_TO_EXPORT_DATA_FROM_DATABASE_CORRECTLY(7062, "Failed to export data from database correctly."),
    LOADING_NEW_DATA(7063, "Loading new data. {0}"),
    FAILED_TO_IMPORT_DATA_TO_DATABASE_CORRECTLY(7064, "Failed to import data to database correctly."),
    CONFIG_STANDBY_DATABASE(7065, "Config standby database."),
    RENAMING_DB_DIRECTORY(7066, "Renaming db directory."),
    HA_FAILED_FULL_DB_SNAPSHOT_OF_MASTER_DB(7067, "Ha failed full db snapshot of master db."),
    HA_DB_SNAPSHOT_MASTER_DB(7068, "Ha db snapshot master db."),
    CONFIG_STANDBY_DATABASE_SUCCESS(7069, "Config standby database success."),
    HA_CONFIG_STANDBY_DATABASE_FAIL(7070, "Ha config standby database fail."),
    COULD_NOT_UPDATE_KEYS_IN_MACHINE(7071, "Could not update keys in machine."),
    FAILED_TO_START_DB_SERVER_DUE_TO_TIMEOUT(7072, "Failed to start db server due to timeout."),
    FAILED_TO_STOP_DB_SERVER_DUE_TO_TIMEOUT(7073, "Failed to stop db server due to timeout."),
    URL_EMPTY(7074, "Url empty. {0}"),
    NO_RESPONSE(7075, "No response. {0}"),
    /**
     * Three placeholders; formatted with MessageFormat and only two arguments, {2} would stay in
     * the text literally.
     */
    VALIDATE_COMPONENT_RESPONSE(7076, "Validate component response. {0} {1} {2}"),
    /**
     * Codes 7077 to 7081 each take two placeholders, so backup and restore outcomes carry two
     * values whether they succeed or fail.
     */
    BACKUP_FAILED(7077, "Backup failed. {0} {1}"),
    BACKUP_FILE_NOT_ACCESSIBLE(7078, "Backup file not accessible. {0} {1}"),
    BACKUP_SUCCESS(7079, "Backup success. {0} {1}"),
    RESTORE_SUCCESS(7080, "Restore success. {0} {1}"),
    RESTORE_FAILED(7081, "Restore failed. {0} {1}"),
    FILE_EMPTY(7082, "File empty. {0}"),
    COPYING_DIRECTORY_INACCESSIBLE(7083, "Copying directory inaccessible."),
    UNZIPPING_TEMPLATE_CONTENT(7084, "Unzipping template content."),
    UNABLE_TO_UNZIP_PORTAL_CONTENT(7085, "Unable to unzip portal content."),
    UNABLE_TO_UNZIP_ADDITIONAL_CONTENT(7086, "Unable to unzip additional content."),
    FAILED_TO_REGISTER_PORTAL_DIR(7087, "Failed to register portal dir. {0} {1}"),
    ERROR_AT_CHECK_UPDATE_URL(7088, "Error at check update url."),
    SHARED_CONTENT_FOLDER_EMPTY(7089, "Shared content folder empty."),
    SHARED_CONTENT_FOLDER_NOT_EXISTS(7090, "Shared content folder not exists."),
    SHARED_CONTENT_FOLDER_HAS_NO_WRITE_ACCESS(7091, "Shared content folder has no write access."),
    CONTENT_ITEM_NOT_FOUND_LIST(7092, "Content item not found list. {0}"),
    CONTENT_ITEM_NOT_FOUND(7093, "Content item not found."),
    RENAME_DIR_FAILED(7094, "Rename dir failed. {0}"),
    COPY_CONTENT_FAILED(7095, "Copy content failed."),
    LICENSE_NO_REQUIRED_ATTRIBUTE(7096, "License no required attribute. {0}"),
    LICENSE_PRIVATE_KEY_NULL(7097, "License private key null."),
    LICENSE_PUBLIC_KEY_NULL(7098, "License public key null."),
    ADMIN_PROP_FILE_NOT_FOUND(7099, "Admin prop file not found. {0}"),
    ADMIN_MISSING_KEY_PROP(7100, "Admin missing key prop. {0}"),
    CONTENT_STORE_MIGRATION_TIME_TAKEN(7101, "Content store migration time taken. {0}"),
    MERGING_HELPER_SERVICES(7102, "Merging helper services."),
    MERGING_ACCOUNTSETTINGS_PROPERTIES(7103, "Merging accountsettings properties."),
    MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES(7104, "Merging account config settings properties."),
    FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY(7105, "Failed to import data to content directory correctly. {0}"),
    SSL_GENERATE_CERTIFICATE_PERFORMED(7106, "Ssl generate certificate performed."),
    GENERATE_CERTIFICATE_FAILED(7107, "Generate certificate failed."),
    SSL_EXPORT_CERTIFICATE_PERFORMED(7108, "Ssl export certificate performed."),
    SSL_IMPORT_ROOT_OR_INTERMED_CERT_PERFORMED(7109, "Ssl import root or intermed cert performed."),
    SSL_IMPORT_EXISTING_SERVER_CERT_PERFORMED(7110, "Ssl import existing server cert performed."),
    INVALID_WEBSERVER_CERT(7111, "Invalid webserver cert. {0}"),
    PORTAL_HA_SITE_EXISTS_JOINS(7112, "Portal ha site exists joins."),
    PORTAL_HA_SITE_EXISTS(7113, "Portal ha site exists."),
    PROPERTY_NOT_FOUND(7114, "Property not found."),
    PORTAL_NOT_RUNNING(7115, "Portal not running."),
    HA_CONFIG_PROP_NOT_FOUND(7116, "Ha config prop not found."),
    JOIN_SITE_ALREADY_CONFIGURED(7117, "Join site already configured."),
    MASTER_PROP_FILE_MORE_THAN_ONE_NODE(7118, "Master prop file more than one node."),
    MASTER_PROP_FILE_EMPTY(7119, "Master prop file empty."),
    MASTER_PROP_FILE_NOT_FOUND(7120, "Master prop file not found."),
    MACHINE_ALREADY_ADDED_TO_SITE(7121, "Machine already added to site."),
    INVALID_CREDENTIALS_FOR_DB(7122, "Invalid credentials for db."),
    PORTAL_INSTALL_FOLDER_EMPTY(7123, "Portal install folder empty."),
    PORTAL_INSTALL_FOLDER_NOT_EXISTS(7124, "Portal install folder not exists."),
    PORTAL_DATA_FOLDER_EMPTY(7125, "Portal data folder empty."),
    PORTAL_DATA_FOLDER_NOT_EXISTS(7126, "Portal data folder not exists."),
    PORTAL_DATA_FOLDER_HAS_NO_WRITE_ACCESS(7127, "Portal data folder has no write access."),
    OTHER_MACHINES_NAMES_EMPTY(7128, "Other machines names empty."),
    OTHER_MACHINES_NAMES_INVALID(7129, "Other machines names invalid."),
    JOIN_SITE_MACHINE_NOT_IN_LIST(7130, "Join site machine not in list."),
    JOIN_SITE_FAILED_TO_CONNECT_TO_MASTER(7131, "Join site failed to connect to master."),
    JOIN_SITE_PRIMARYDB_DOWN(7132, "Join site primarydb down."),
    NODES_PROP_FILE_NOT_FOUND(7133, "Nodes prop file not found."),
    JOIN_SITE_VALIDATE_PORTAL_INSTALL(7134, "Join site validate portal install."),
    JOIN_SITE_VALIDATED_PORTAL_INSTALL(7135, "Join site validated portal install."),
    JOIN_SITE_VALIDATE_PORTAL_DATA(7136, "Join site validate portal data."),
    JOIN_SITE_VALIDATED_PORTAL_DATA(7137, "Join site validated portal data."),
    JOIN_SITE_CREATE_HA_CONFIG(7138, "Join site create ha config."),
    JOIN_SITE_HA_CONFIG_CREATED(7139, "Join site ha config created."),
    JOIN_SITE_STORE_MONITOR_CONFIG_MODULE(7140, "Join site store monitor config module."),
    JOIN_SITE_STORED_MONITOR_CONFIG_MODULE(7141, "Join site stored monitor config module."),
    JOIN_SITE_UPDATE_JDBC_URL(7142, "Join site update jdbc url."),
    JOIN_SITE_UPDATED_JDBC_URL(7143, "Join site updated jdbc url."),
    JOIN_SITE_INTIALIZE_DATABASE(7144, "Join site intialize database."),
    JOIN_SITE_INTIALIZED_DATABASE(7145, "Join site intialized database."),
    JOIN_UPDATE_TOKEN_CONFIG(7146, "Join update token config."),
    JOIN_UPDATED_TOKEN_CONFIG(7147, "Join updated token config."),
    JOIN_SITE_EDIT_DIRECTORY(7148, "Join site edit directory."),
    JOIN_SITE_EDITED_DIRECTORY(7149, "Join site edited directory."),
    FAILED_TO_START_WEB_SERVER_TIMEDOUT(7150, "Failed to start web server timedout."),
    UNABLE_TO_FIND_SERVER_DIRECTORY(7151, "Unable to find server directory."),
    FAILED_TO_START_PORTAL_DUE_TO_TIMEOUT(7152, "Failed to start portal due to timeout."),
    BACKUP_STORE_REGISTER_FAILED_INVALID_SETTING(7153, "Backup store register failed invalid setting. {0}"),
    BACKUP_STORE_ALREADY_EXISTS(7154, "Backup store already exists. {0}"),
    BACKUP_LOCATION_ALREADY_EXISTS(7155, "Backup location already exists. {0}"),
    CONTENTSTORE_VALIDATION_FAILURE(7156, "Contentstore validation failure."),
    LIVING_ATLAS_UPGRADE_FOR_GROUP_FAILED(7157, "Living atlas upgrade for group failed. {0}"),
    MIGRATION_PRIMARY_NOT_FOUND(7158, "Migration primary not found."),
    POSTUPGREADE_STANDBY_INACCESSIBLE(7159, "Postupgreade standby inaccessible. {0}"),
    UPGREADE_OTHER_MACHINE_INACCESSIBLE(7160, "Upgreade other machine inaccessible. {0} {1}"),
    /**
     * Three placeholders, against two on its neighbours 7160 and 7163.
     */
    POSTUPGREADE_STANDBY_ERROR_SAME_VERSION(7161, "Postupgreade standby error same version. {0} {1} {2}"),
    /**
     * The widest template here, with five placeholders {0} to {4}; MessageFormat.format(message(),
     * "a", "b", "c", "d", "e") gives "Upgreade other machine not same version. a b c d e".
     */
    UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION(7162, "Upgreade other machine not same version. {0} {1} {2} {3} {4}"),
    POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL(7163, "Postupgreade standby upgrade fresh install. {0} {1}"),
    UPGREADE_OTHER_MACHINE_FRESH_INSTALL(7164, "Upgreade other machine fresh install. {0} {1}"),
    SITE_UNAVAILABLE(7165, "Site unavailable."),
    UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE(7166, "Upgreade other machine site unavailable. {0} {1}"),
    POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED(7167, "Postupgreade standby upgrade not required. {0}"),
    UPGREADE_OTHER_MACHINE_NOT_REQUIRED(7168, "Upgreade other machine not required. {0} {1}"),
    UPGREADE_PORTAL_FAILURE(7169, "Upgreade portal failure. {0} {1}"),
    UPGREADE_PORTAL_ERROR(7170, "Upgreade portal error. {0}"),
    RUN_FULL_REINDEX(7171, "Run full reindex."),
    REINDEX_TIME_TAKEN(7172, "Reindex time taken. {0}"),
    LIVING_ATLAS_DEFAULT_CONTENT_DISABLED(7173, "Living atlas default content disabled. {0}"),
    LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID(7174, "Living atlas arcgisonline user not valid. {0} {1}"),
    CLEANING_ELASTIC_CONFIG(7175, "Cleaning elastic config."),
    HA_CREATING_FULL_DB_SNAPSHOT_OF_MASTER_DATABASE(7176, "Ha creating full db snapshot of master database."),
    /**
     * Last constant, 7177; the semicolon after it ends the constant list, so new constants go
     * before it.
     */
    HACONFIG_PROP_FILE_NOT_FOUND(7177, "Haconfig prop file not found.");

    /**
     * JVM-wide state follows. This field starts as FALSE, and because b(boolean) stores
     * Boolean.valueOf results, the methods shown never set it to null. Java forbids the enum's
     * constructor from reading these non-constant static fields, and their initializers run only
     * after every constant above is built.
     */
    private static Boolean flag = Boolean.FALSE;
    /**
     * Holds the array reference passed to b(AdminLogCode[]), not a copy, so later changes the
     * caller makes to that array show up here.
     */
    private static AdminLogCode[] codes;
    /**
     * Null until setFlags is called; setFlags keeps the caller's array itself, not a copy.
     */
    private static int[] flags;
    /**
     * Starts at zero and changes only through setCounter; nothing in the enum increments it.
     */
    private static int counter;
    /**
     * False until setToggled(true) is called.
     */
    private static boolean toggled;
    /**
     * controlFlag, primaryFlag and singleFlag each start false and change only through their own
     * setters.
     */
    private static boolean controlFlag;
    private static boolean primaryFlag;
    private static boolean secondaryFlag;
    private static boolean singleFlag;
    private static boolean resetRequested;
    /**
     * An untyped slot holding the last object given to setCache; it starts null, and getCache
     * returns it as Object, so callers must cast it.
     */
    private static Object cache;

    /**
     * Per-constant and final, unlike the static fields above, so value() and message() always
     * return what the constructor received.
     */
    private final int code;
    private final String text;

    AdminLogCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * Returns the number given in the declaration, for example 7003 for LICENSE_FILE_NULL.
     */
    @Override
    public int value() {
        return code;
    }

    /**
     * Returns the template verbatim; for PATH_NOT_FOUND that is "Path not found. {0}", with the
     * placeholder unfilled.
     */
    @Override
    public String message() {
        return text;
    }

    /**
     * Returns the Boolean object itself, FALSE at first; c() gives the same answer as a primitive.
     */
    public static Boolean b() { return flag; }
    /**
     * Overloaded with b() and b(AdminLogCode[]); this one takes a primitive and boxes it.
     */
    public static void b(boolean value) { flag = Boolean.valueOf(value); }
    /**
     * Shares its name with the flag setter but writes the codes array instead; the argument type
     * alone decides which field changes.
     */
    public static void b(AdminLogCode[] value) { codes = value; }
    /**
     * True only when flag is non-null and TRUE; a null flag yields false rather than an unboxing
     * NullPointerException.
     */
    public static boolean c() { return flag != null && flag.booleanValue(); }
    /**
     * Hands back the stored array itself, so callers can change its elements in place.
     */
    public static int[] getFlags() { return flags; }
    public static void setFlags(int[] value) { flags = value; }
    public static int getCounter() { return counter; }
    /**
     * Overwrites counter outright; stepping it takes setCounter(getCounter() + 1), for example.
     */
    public static void setCounter(int value) { counter = value; }
    /**
     * True as soon as setFlags receives any non-null array, even an empty one; it reads no
     * element.
     */
    public static boolean isFlagSet() { return flags != null; }
    public static boolean isToggled() { return toggled; }
    /**
     * A plain assignment, not a flip: calling setToggled(true) twice leaves it true.
     */
    public static void setToggled(boolean value) { toggled = value; }
    public static boolean isResetRequested() { return resetRequested; }
    public static boolean shouldResetKey() { return resetRequested && codes != null; }
    /**
     * Null until setCache is first called.
     */
    public static Object getCache() { return cache; }
    public static void setCache(Object value) { cache = value; }
    public static boolean getControlFlag() { return controlFlag; }
    /**
     * Each of the control, primary and single flags has its own getter and setter; setting one
     * leaves the others unchanged.
     */
    public static void setControlFlag(boolean value) { controlFlag = value; }
    public static boolean getPrimaryFlag() { return primaryFlag; }
    public static void setPrimaryFlag(boolean value) { primaryFlag = value; }
    public static boolean getSecondaryFlag() { return secondaryFlag; }
    /**
     * Reads singleFlag, which is separate from flag (read by b() and c()) and from the flags
     * array.
     */
    public static boolean getFlag() { return singleFlag; }
    /**
     * Writes singleFlag only; flag keeps its value.
     */
    public static void setFlag(boolean value) { singleFlag = value; }
}
