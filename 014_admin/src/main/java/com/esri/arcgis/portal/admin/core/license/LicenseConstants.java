/*
 * Holds the JSON property names used to read a license document's nested sections: the top level,
 * definitions, provision, license management, user types, app bundles, apps, extensions,
 * entitlements and portal capabilities. It also holds keys for the stored license config, readable
 * labels for licensed entity kinds, two temporary user type ids, a cache-clearing endpoint path,
 * client ids and a long limit. Besides these fixed values, the class keeps one mutable static
 * string, cachedKey. The static initializer seeds it, and any caller can replace it through
 * setCachedKey, so every reader in the same class loader sees the most recent value.
 */
package com.esri.arcgis.portal.admin.core.license;

public class LicenseConstants {

    /* Constants in MyEsri JSON string */
    public static final String LICENSE_MY_ESRI = "MyEsri";
    /**
     * The same "signature" name recurs inside each provisioned user type, app bundle, app and
     * extension below. These constants are equal by value and differ only in which nested object
     * they are read from.
     */
    public static final String LICENSE_SIGNATURE = "signature";
    public static final String MY_ESRI_VERSION = "version";
    public static final String MY_ESRI_DEFINITIONS = "definitions";
    public static final String MY_ESRI_PROVISION = "provision";
    public static final String MY_ESRI_PORTAL_CAPABILITIES = "portalCapabilities";
    public static final String MY_ESRI_CAPABILITIES = "capabilities";
    public static final String MY_ESRI_LICENSE_MANAGEMENT = "licenseManagement";
    public static final String MY_ESRI_FILE_ID = "fileId";
    public static final String MY_ESRI_PORTAL_URL = "portalURL";

    /* Constants in MyEsri.Definitions */
    public static final String DEFINITIONS_USER_TYPES = "userTypes";
    /**
     * This has the same value as PROVISION_APP_BUNDLES. Which section it selects depends on
     * whether the parent object being read is definitions or provision.
     */
    public static final String DEFINITIONS_APP_BUNDLES = "appBundles";

    /* Constants in MyEsri.Provision */
    public static final String PROVISION_APP_BUNDLES = "appBundles";
    public static final String PROVISION_APPS = "apps";
    public static final String PROVISION_EXTENSIONS = "extensions";
    public static final String PROVISION_USER_TYPES = "userTypes";

    /* Constants in MyEsri.LicenseManagement */
    public static final String LICENSE_MANAGEMENT_LICENSES = "licenses";
    public static final String LICENSE_MANAGEMENT_LICENSE_MANAGER_INFO = "licenseManagerInfo";

    /* Constants for MyEsri.Definitions.UserTypes */
    public static final String USER_LICENSE_TYPE_ID = "id";
    public static final String USER_LICENSE_TYPE_NAME = "name";
    public static final String USER_LICENSE_TYPE_DESCRIPTION = "description";
    public static final String USER_LICENSE_TYPE_LEVEL = "level";
    public static final String USER_LICENSE_TYPE_IS_ESRIDEFAULT = "isEsriDefault";
    public static final String USER_LICENSE_TYPE_APPS = "apps";
    public static final String USER_LICENSE_TYPE_EXTENSIONS = "extensions";
    public static final String USER_LICENSE_TYPE_APPS_ID = "id";
    public static final String USER_LICENSE_TYPE_EXTENSIONS_ID = "id";
    public static final String USER_LICENSE_TYPE_SUPPORTING_SIGN_IN_ONLY_FROM_UT_APPS = "supportsSignInOnlyFromUTApps";
    public static final String USER_LICENSE_TYPE_PREVENT_SIGN_IN_FROM_NON_UT_ERSI_APPS = "preventSignInFromNonUTEsriApps";

    /* Constants for MyEsri.Definitions.AppBundle */
    public static final String APP_BUNDLE_ITEM_ID = "appBundleItemId";
    public static final String APP_BUNDLE_NAME = "name";
    public static final String APP_BUNDLE_DESCRIPTION = "description";
    public static final String APP_BUNDLE_APPS = "apps";
    public static final String APP_BUNDLE_APPS_ID = "id";

    /* Constants for MyEsri.Provision.UserLicenseType */
    public static final String PROVISION_USER_LICENSE_TYPE_ID = "id";
    public static final String PROVISION_USER_LICENSE_TYPE_MAX_USERS = "maxUsers";
    public static final String PROVISION_USER_LICENSE_TYPE_START_DATE = "startDate";
    public static final String PROVISION_USER_LICENSE_TYPE_APPS = "apps";
    public static final String PROVISION_USER_LICENSE_TYPE_EXTENSIONS = "extensions";
    public static final String PROVISION_USER_LICENSE_TYPE_APPS_ID = "id";
    public static final String PROVISION_USER_LICENSE_TYPE_EXTENSIONS_ID = "id";
    public static final String PROVISION_USER_LICENSE_TYPE_SIGNATURE = "signature";

    /* Constants for MyEsri.Provision.AppBundle */
    public static final String PROVISION_APP_BUNDLE_ID = "id";
    public static final String PROVISION_APP_BUNDLE_MAX_USERS = "maxUsers";
    public static final String PROVISION_APP_BUNDLE_START_DATE = "startDate";
    public static final String PROVISION_APP_BUNDLE_APPS = "apps";
    public static final String PROVISION_APP_BUNDLE_APPS_ID = "id";
    public static final String PROVISION_APP_BUNDLE_SIGNATURE = "signature";

    /* Constants for MyEsri.Provision.App */
    public static final String PROVISION_APP_ID = "id";
    public static final String PROVISION_APP_MAX_USERS = "maxUsers";
    public static final String PROVISION_APP_START_DATE = "startDate";
    public static final String PROVISION_APP_ENTITLEMENTS = "entitlements";
    public static final String PROVISION_APP_SIGNATURE = "signature";

    /* Constants for MyEsri.Provision.Extensions */
    public static final String PROVISION_EXTENSION_ID = "id";
    public static final String PROVISION_EXTENSION_MAX_USERS = "maxUsers";
    public static final String PROVISION_EXTENSION_START_DATE = "startDate";
    public static final String PROVISION_EXTENSION_ENTITLEMENTS = "entitlements";
    public static final String PROVISION_EXTENSION_SIGNATURE = "signature";

    /* Constants for MyEsri.Provision.App.Entitlements */
    public static final String PROVISION_APPS_ENTITLEMENTS_API_NAME = "apiName";
    public static final String PROVISION_APPS_ENTITLEMENTS_LICENSE = "license";

    /* Constants for MyEsri.PortalCapabilities */
    public static final String PORTAL_CAPABILITY_ID = "id";
    public static final String PORTAL_CAPABILITY_START_DATE = "startDate";
    public static final String PORTAL_CAPABILITY_END_DATE = "endDate";

    /* Constants for the license config */
    public static final String LICENSE_CONFIG_LICENSE = "license";
    public static final String LICENSE_CONFIG_IS_POPULATED = "isLicensePopulated";
    public static final String LICENSE_CONFIG_LAST_UPDATED = "lastUpdated";

    /* Constants for different Licensed entities */
    public static final String LICENSE_USER_TYPE_NAME = "user license type";
    public static final String LICENSE_APP_BUNDLE_NAME = "app bundle";
    public static final String LICENSE_APP_NAME = "app";
    public static final String LICENSE_EXTENSION_NAME = "extension";
    public static final String LICENSE_PORTAL_CAPABILITY_NAME = "portal capability";
    public static final String LICENSE_FUTURE_PROVISION = "provision";
    
    /* Constants for user type */
    public static final String STANDARD_USER_TYPE_ID = "standardTemporaryUT";
    public static final String LITE_USER_TYPE_ID = "liteTemporaryUT";

    /* Constants for the API to clear the license cache */
    public static final String CLEAR_LICENSE_CACHE_URL = "/license/clearLicenseCache";

    /* Constants for drone2map*/
    public static final String DRONE2MAP_CLIENT_ID = "drone2map";
    public static final String NEW_DRONE2MAP_CLIENT_ID = "arcgisd2m";

    /* Constants for license constraints */
    public static final long MAX_CLOCK_MANIPULATION_LIMIT = 0;

    /**
     * This is the only mutable state in the class. It starts as null, the static block below seeds
     * it, and setCachedKey can overwrite it at any time, for example from the LicensedApp
     * constructor.
     */
    private static String cachedKey;

    /**
     * This replaces the value for every reader. Passing null leaves it null, because only the
     * static block checks for null.
     */
    public static void setCachedKey(String $cachedKey) {
        cachedKey = $cachedKey;
    }

    /**
     * Returns whatever was stored last. The result is null only if setCachedKey(null) was called
     * after the class was initialized.
     */
    public static String getCachedKey() {
        return cachedKey;
    }
    static {
        if (LicenseConstants.getCachedKey() == null) {
            setCachedKey("D8jnHc");
        }

    }
    
    /**
     * Every member is static. Throwing AssertionError makes even reflective instantiation fail
     * instead of producing an unused instance.
     */
    private LicenseConstants() {
        throw new AssertionError();
    }
}
