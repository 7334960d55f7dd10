/*
 * Supplies SQL statement text to the admin client, looked up by key in a properties resource that
 * is loaded once when the class is initialized. The static initializer gets the resource name from
 * decodeStrings and decode, opens the resource through FileUtil with AdminProperties as the anchor
 * class, and loads it into the shared properties table. The public String constants are the keys
 * that callers pass to get, which answers lookups against that table. Loading happens during class
 * initialization, so a missing or unreadable resource leaves the class unusable rather than giving
 * an empty table.
 */
package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.util.FileUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * Contains the keys of the SQL strings in gw-sql.properties.
 */
public class GWSQLProperties {

    /**
     * Names the resource file, but the static initializer gets its resource name separately
     * through decodeStrings, so changing this value alone does not change what is loaded.
     */
    public static final String GWSQL_PROP_FILE  = "gw-sql.properties";
    /**
     * Each key constant's value is identical to its field name and must match a key in the loaded
     * resource character for character, including spellings such as LCENSED and DUPLICATEDED.
     * Changing a value without editing the resource makes get throw for that key.
     */
    public static final String INSERT_USER_SQL = "INSERT_USER_SQL";
    public static final String UPDATE_USER_SQL = "UPDATE_USER_SQL";
    public static final String INSERT_USER_USAGE_SQL = "INSERT_USER_USAGE_SQL";
    public static final String GET_USERS_IN_ROLE_SQL = "GET_USERS_IN_ROLE_SQL";
    public static final String GET_USERS_IN_ROLE_TIMESTAMP_SQL = "GET_USERS_IN_ROLE_TIMESTAMP_SQL";
    public static final String GET_USERS_IN_LEVEL_SQL = "GET_USERS_IN_LEVEL_SQL";
    public static final String GET_USERS_IN_LEVEL_TIMESTAMP_SQL = "GET_USERS_IN_LEVEL_TIMESTAMP_SQL";
    public static final String GET_GROUPS_SQL = "GET_GROUPS_SQL";
    public static final String GET_GROUPS_TIMESTAMP_SQL = "GET_GROUPS_TIMESTAMP_SQL";
    public static final String GET_GROUPS_BY_OWNER_SQL = "GET_GROUPS_BY_OWNER_SQL";
    public static final String DELETE_USER_SQL = "DELETE_USER_SQL";
    public static final String DELETE_USER_USAGE_SQL = "DELETE_USER_USAGE_SQL";
    public static final String DELETE_GROUP_BY_TITLE_SQL = "DELETE_GROUP_BY_TITLE_SQL";
    public static final String DELETE_ITEM_PROXY_BY_ITEM_ID_SQL = "DELETE_ITEM_PROXY_BY_ITEM_ID_SQL";
    public static final String GET_USERS_TIMESTAMP_SQL = "GET_USERS_TIMESTAMP_SQL";
    public static final String GET_USERS_SQL = "GET_USERS_SQL";
    public static final String GET_USER_PWDSALT_SQL = "GET_USER_PWDSALT_SQL";
    public static final String INSERT_GROUP_SQL = "INSERT_GROUP_SQL";
    public static final String INSERT_GROUP_USER_SQL = "INSERT_GROUP_USER_SQL";
    public static final String GET_ESRI_USER_ITEMS_SQL = "GET_ESRI_USER_ITEMS_SQL";
    public static final String INSERT_DEFAULT_ORG_ACCOUNT_SQL = "INSERT_DEFAULT_ORG_ACCOUNT_SQL";
    public static final String GET_REGISTERED_APPS_SQL = "GET_REGISTERED_APPS_SQL";
    public static final String UPDATE_REGISTERED_APPS_URLS_SQL = "UPDATE_REGISTERED_APPS_URLS_SQL";
    public static final String UPDATE_REGISTERED_APPS_APP_ID_SQL = "UPDATE_REGISTERED_APPS_APP_ID_SQL";
    public static final String UPDATE_REGISTERED_APPS_REDIRECT_URIS_SQL = "UPDATE_REGISTERED_APPS_REDIRECT_URIS_SQL";
    public static final String UPDATE_ACCOUNTS_SERVERS_NAME_ADMINURL_SQL = "UPDATE_ACCOUNTS_SERVERS_NAME_ADMINURL_SQL";
    public static final String UPDATE_ACCOUNTS_SERVERS_SERVER_ROLE_FUNCTION_SQL = "UPDATE_ACCOUNTS_SERVERS_SERVER_ROLE_FUNCTION_SQL";
    public static final String GET_ACCOUNTS_SERVERS_SQL = "GET_ACCOUNTS_SERVERS_SQL";
    public static final String GET_REGISTERED_APPS_SQL_BY_CLIENT_ID = "GET_REGISTERED_APPS_SQL_BY_CLIENT_ID";
    public static final String GET_CUSTOM_ROLES = "GET_CUSTOM_ROLES";
    public static final String RELEASE_LICENSE_SQL = "RELEASE_LICENSE_SQL";
    public static final String INSERT_USER_METADATA_SQL = "INSERT_USER_METADATA_SQL";
    public static final String GET_ITEMS_TIMESTAMP_SQL = "GET_ITEMS_TIMESTAMP_SQL";
    public static final String GET_ITEMS_IN_GROUP_SQL = "GET_ITEMS_IN_GROUP_SQL";
    public static final String GET_USERS_COUNTS_IN_LEVEL_SQL = "GET_USERS_COUNTS_IN_LEVEL_SQL";
    public static final String GET_REGISTERED_USERS_COUNTS_SQL = "GET_REGISTERED_USERS_COUNTS_SQL";
    public static final String GET_ROLE_PRIVILEGES_SQL = "GET_ROLE_PRIVILEGES_SQL";
    public static final String UPDATE_ROLE_PRIVILEGES_SQL = "UPDATE_ROLE_PRIVILEGES_SQL";
    public static final String GET_ITEMS_OWNER_SQL = "GET_ITEMS_OWNER_SQL";
    public static final String UPDATE_ITEMS_RESERVED_TYPE_KEYWORDS_SQL = "UPDATE_ITEMS_RESERVED_TYPE_KEYWORDS_SQL";
    public static final String UPDATE_ITEM_SCORE_COMPLETENESS_SQL = "UPDATE_ITEM_SCORE_COMPLETENESS_SQL";
    public static final String GET_DUPLICATEDED_IDP_USERS_COUNTS_SQL = "GET_DUPLICATEDED_IDP_USERS_COUNTS_SQL";
    public static final String ALTER_USERS_UNIQUE_SQL = "ALTER_USERS_UNIQUE_SQL";
    public static final String GET_ITEMS_BY_ITEMINFO_TYPE_SQL = "GET_ITEMS_BY_ITEMINFO_TYPE_SQL";
    public static final String GET_BUILT_IN_USERS_COUNTS_IN_HAS_SECURITY_ANSWER_SQL = "GET_BUILT_IN_USERS_COUNTS_IN_HAS_SECURITY_ANSWER_SQL";
    public static final String UPDATE_BUILT_IN_USERS_SECURITY_ANSWER_SQL = "UPDATE_BUILT_IN_USERS_SECURITY_ANSWER_SQL";
    public static final String ADD_USER_LICENSE_TYPE_SQL = "ADD_USER_LICENSE_TYPE_SQL";
    public static final String GET_APP_BUNDLE_PROVISION_COUNTS_SQL = "GET_APP_BUNDLE_PROVISION_COUNTS_SQL";
    public static final String GET_USER_TYPE_PROVISION_COUNTS_SQL = "GET_USER_TYPE_PROVISION_COUNTS_SQL";
    public static final String GET_APPS_PROVISION_COUNTS_SQL = "GET_APPS_PROVISION_COUNTS_SQL";
    public static final String CLEAR_APP_BUNDLE_PROVISION_SQL = "CLEAR_APP_BUNDLE_PROVISION_SQL";
    public static final String CLEAR_USER_TYPE_PROVISION_SQL = "CLEAR_USER_TYPE_PROVISION_SQL";
    public static final String CLEAR_APPS_PROVISION_SQL = "CLEAR_APPS_PROVISION_SQL";
    public static final String GET_APP_BUNDLE_PROVISION_SQL = "GET_APP_BUNDLE_PROVISION_SQL";
    public static final String GET_USER_TYPE_PROVISION_SQL = "GET_USER_TYPE_PROVISION_SQL";
    public static final String GET_APPS_PROVISION_SQL = "GET_APPS_PROVISION_SQL";
    public static final String UPDATE_APP_BUNDLE_PROVISION_MAX_USERS_SQL = "UPDATE_APP_BUNDLE_PROVISION_MAX_USERS_SQL";
    public static final String UPDATE_USER_TYPE_PROVISION_MAX_USERS_SQL = "UPDATE_USER_TYPE_PROVISION_MAX_USERS_SQL";
    public static final String UPDATE_APPS_PROVISION_MAX_USERS_SQL = "UPDATE_APPS_PROVISION_MAX_USERS_SQL";
    public static final String GET_LCENSED_APPS_SQL_BY_APP_ID = "GET_LCENSED_APPS_SQL_BY_APP_ID";
    public static final String GET_LCENSED_APPS_SQL_BY_ITEM_ID = "GET_LCENSED_APPS_SQL_BY_ITEM_ID";
    public static final String INSERT_LCENSED_APPS_SQL = "INSERT_LCENSED_APPS_SQL";
    public static final String UPDATE_LCENSED_APPS_SQL = "UPDATE_LCENSED_APPS_SQL";
    public static final String GET_ITEM_BY_ID_SQL = "GET_ITEM_BY_ID_SQL";
    public static final String GET_USERS_COUNTS_IN_USER_TYPE_ID_SQL = "GET_USERS_COUNTS_IN_USER_TYPE_ID_SQL";
    public static final String UPDATE_USERS_USER_TYPE_ID_BY_LEVEL_SQL = "UPDATE_USERS_USER_TYPE_ID_BY_LEVEL_SQL";
    public static final String GET_APP_BUNDLE_DEFINITION_COUNTS_SQL = "GET_APP_BUNDLE_DEFINITION_COUNTS_SQL";
    public static final String GET_USER_TYPE_DEFINITION_COUNTS_SQL = "GET_USER_TYPE_DEFINITION_COUNTS_SQL";
    public static final String ADD_APP_BUNDLE_SQL = "ADD_APP_BUNDLE_SQL";
    public static final String UPDATE_APP_BUNDLE_DEFINITION_SQL = "UPDATE_APP_BUNDLE_DEFINITION_SQL";
    public static final String UPDATE_USER_TYPE_DEFINITION_SQL = "UPDATE_USER_TYPE_DEFINITION_SQL";
    public static final String GET_APP_BUNDLE_DEFINITION_SQL = "GET_APP_BUNDLE_DEFINITION_SQL";
    public static final String GET_USER_TYPE_DEFINITION_SQL = "GET_USER_TYPE_DEFINITION_SQL";
    public static final String UPDATE_ACCOUNTS_ORG_CAPABILITIES_SQL = "UPDATE_ACCOUNTS_ORG_CAPABILITIES_SQL";
    public static final String SELECT_ACCOUNTS_ORG_CAPABILITIES_SQL = "SELECT_ACCOUNTS_ORG_CAPABILITIES_SQL";
    public static final String ADD_ACCOUNTS_USER_LICENSE_TYPE_SQL = "ADD_ACCOUNTS_USER_LICENSE_TYPE_SQL";
    public static final String RESET_USER_TYPE_DEFINITION_ENCRYPTION_SQL = "RESET_USER_TYPE_DEFINITION_ENCRYPTION_SQL";
    public static final String RESET_APP_BUNDLE_DEFINITION_ENCRYPTION_SQL = "RESET_APP_BUNDLE_DEFINITION_ENCRYPTION_SQL";
    public static final String DELETE_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENTS_SQL = "DELETE_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENTS_SQL";
    public static final String DELETE_APP_BUNDLE_ACCOUNT_ENTITLEMENTS_SQL = "DELETE_APP_BUNDLE_ACCOUNT_ENTITLEMENTS_SQL";
    public static final String GET_ACCOUNT_APP_BUNDLE_APP_ENTITLEMENTS_SQL = "GET_ACCOUNT_APP_BUNDLE_APP_ENTITLEMENTS_SQL";
    public static final String GET_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENTS_SQL = "GET_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENTS_SQL";
    public static final String CREATE_APP_BUNDLE_ACCOUNT_ENTITLEMENT_SQL = "CREATE_APP_BUNDLE_ACCOUNT_ENTITLEMENT_SQL";
    public static final String CREATE_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENT_SQL = "CREATE_ACCOUNT_USER_LICENSE_TYPE_ENTITLEMENT_SQL";
    public static final String DELETE_ITEM_USER_ENTITLEMENTS_BY_USER_TYPE_SQL = "DELETE_ITEM_USER_ENTITLEMENTS_BY_USER_TYPE_SQL";
    public static final String DELETE_ITEM_USER_ENTITLEMENT_BY_USER_TYPE_SQL = "DELETE_ITEM_USER_ENTITLEMENT_BY_USER_TYPE_SQL";
    public static final String GET_ACCOUNT_USER_DEFAULT_SETTINGS_SQL = "GET_ACCOUNT_USER_DEFAULT_SETTINGS_SQL";
    public static final String GET_ACCOUNT_USER_DEFAULT_SETTINGS_COUNTS_SQL = "GET_ACCOUNT_USER_DEFAULT_SETTINGS_COUNTS_SQL";
    public static final String UPDATE_ACCOUNT_USER_DEFAULT_SETTINGS_SQL = "UPDATE_ACCOUNT_USER_DEFAULT_SETTINGS_SQL";
    public static final String INSERT_ACCOUNT_USER_DEFAULT_SETTINGS_SQL = "INSERT_ACCOUNT_USER_DEFAULT_SETTINGS_SQL";
    public static final String UPDATE_ACCOUNTS_IDP_SQL = "UPDATE_ACCOUNTS_IDP_SQL";

    /**
     * Masks used by decode, picked by character position modulo the seven entries.
     */
    private static final int[] KEY = {29, 124, 88, 115, 94, 51, 11};

    /**
     * Shared by every caller and assigned only in the static initializer. get reads it without
     * synchronization, which relies on Java finishing class initialization before any static
     * method of the class can run.
     */
    private static Properties properties = null;
  
    /**
     * Load all the properties required in this class
     */
    static {
        // Yields two decoded chunks: index 1 is the resource name handed to FileUtil, and index 0
        // is the name reported in the not-found message.
        String[] strings = decodeStrings("", '\u0011');
        try {
            // Passes AdminProperties.class rather than this class as the anchor for the lookup, so
            // the resource is located by that class's context. A null stream is treated as not
            // found.
            InputStream fIn = FileUtil.getFileResourceAsStream(AdminProperties.class, strings[1]);
            if (fIn == null) {
                // The message comes from the admin log code and carries the decoded name from
                // index 0.
                throw new Exception(AdminLogCode.ADMIN_PROP_FILE_NOT_FOUND.params(strings[0]).message());
            }
            // The table is created only after the stream is known to exist, so properties stays
            // null when the resource is missing.
            properties = new Properties();
            properties.load(fIn);
        }
        catch (Exception e) {
            // Wrapping in an unchecked exception lets the failure escape the static initializer.
            // The JVM reports it as ExceptionInInitializerError on first use, and later uses of
            // the class then fail with NoClassDefFoundError.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Get property from property file
     * @param propName
     *            The property to look for
     * @return The property value
     * @throws RuntimeException
     *             If the property is not in the list of properties
     */
    public static String get(String propName) throws RuntimeException {
        // Checks presence first because getProperty returns null for an absent key. Throwing here,
        // with the key name in the message, makes a mismatch between a constant and the resource
        // fail at the lookup site rather than later as a null SQL string.
        if (!properties.containsKey(propName)) {
            throw new RuntimeException(AdminLogCode.ADMIN_MISSING_KEY_PROP.params(propName).message());
        }
        return properties.getProperty(propName);
    }

    /**
     * Splits a packed string into its length-prefixed chunks and decodes each one.
     */
    private static String[] decodeStrings(String packed, char firstLength) {
        // Sized for the two chunks that the static initializer reads.
        String[] result = new String[2];
        int count = 0;
        int length = packed.length();
        // The first chunk's length comes from the argument, and each later length is read from the
        // packed string itself as the numeric value of a single char.
        char chunkLength = firstLength;
        // Starting at -1 makes the increment at the top of the loop land on index 0 for the first
        // chunk. On later passes the same increment steps past the length character that ended the
        // previous chunk.
        int pos = -1;
        while (true) {
            pos++;
            // Math.min clamps both substring bounds to the string length, so a chunk length that
            // runs past the end yields a shorter or empty chunk instead of throwing.
            result[count++] = decode(packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray());
            // For a seven-character input with firstLength 3, the first pass reads indices 0 to 2,
            // and pos becomes 3, whose character gives the next length. If that length is 3, the
            // second pass reads indices 4 to 6, pos becomes 7, which is not below 7, and the loop
            // ends.
            if ((pos += chunkLength) < length) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decode(char[] chars) {
        // Works in place on the array it is given, which here is a fresh copy from toCharArray.
        // The mask for position i is 55 XOR KEY[i % 7], so positions 0 and 7 share a mask. XOR
        // with the same mask twice restores the input, so this routine both encodes and decodes.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (55 ^ KEY[i % 7]));
        }
        // intern returns the pooled canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
