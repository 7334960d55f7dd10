package com.esri.arcgis.portal.admin.core.license.impl;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.LicenseConstants;
import com.esri.arcgis.portal.admin.core.license.LicensedApp;
import com.esri.arcgis.portal.admin.core.license.security.SignatureManager;
import com.esri.arcgis.portal.admin.core.license.security.SignatureVerifier;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.LicenseUtil;

/**
 * Validates and imports the portal's license file. A license is taken only once its signature
 * is verified with the portal's public license key.
 */
public class LicenseManager {
    /** The public key license signatures are verified with, read from the class path. */
    public static final String PUBLIC_KEY_FILE = "portal-license-public.key";
    private static final String LICENSE_FILE_EXTENSION = ".json";

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    private static ConfigStore store() throws PortalException {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        if (store == null) {
            throw new PortalException(AdminLogCode.SITE_NOT_INITIALIZED);
        }
        return store;
    }

    /** Whether the imported license grants members by user type. */
    public boolean isUserLicenseType() {
        try {
            JSONObject license = LicenseUtil.getCurrentLicense();
            JSONObject provision = license == null ? null : license.optJSONObject(LicenseConstants.MY_ESRI_PROVISION);
            return provision != null && provision.has(LicenseConstants.PROVISION_USER_TYPES);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void validateLicenseFileExtension(String fileName) throws PortalException {
        if (fileName == null || !fileName.toLowerCase().endsWith(LICENSE_FILE_EXTENSION)) {
            throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
        }
    }

    /**
     * Checks the license's form and its signature; returns the license's provision.
     */
    public JSONObject validateLicense(JSONObject license) throws Exception {
        JSONObject myEsri = license.optJSONObject(LicenseConstants.LICENSE_MY_ESRI);
        if (myEsri == null) {
            throw new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(LicenseConstants.LICENSE_MY_ESRI));
        }
        if (!license.has(LicenseConstants.LICENSE_SIGNATURE)) {
            throw new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(LicenseConstants.LICENSE_SIGNATURE));
        }
        SignatureVerifier verifier = new SignatureManager().getSignatureVerifier(PUBLIC_KEY_FILE);
        if (!verifier.verify(myEsri.toString(), license.getString(LicenseConstants.LICENSE_SIGNATURE))) {
            throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
        }
        return myEsri;
    }

    /** The user types of the license that an administrator may hold (level 2). */
    public JSONObject listAdministratorUserTypes(JSONObject license) throws Exception {
        JSONObject myEsri = validateLicense(license);
        JSONArray result = new JSONArray();
        JSONObject definitions = myEsri.optJSONObject(LicenseConstants.MY_ESRI_DEFINITIONS);
        JSONArray userTypes = definitions == null ? null : definitions.optJSONArray(LicenseConstants.DEFINITIONS_USER_TYPES);
        if (userTypes != null) {
            for (int i = 0; i < userTypes.length(); i++) {
                JSONObject ut = userTypes.getJSONObject(i);
                if (!"1".equals(ut.optString(LicenseConstants.USER_LICENSE_TYPE_LEVEL))) {
                    result.put(ut);
                }
            }
        }
        return new JSONObject().put(LicenseConstants.DEFINITIONS_USER_TYPES, result);
    }

    public void importLicense(JSONObject license) throws Exception {
        importLicenseLocal(license);
    }

    public void importLicenseLocal(JSONObject license) throws Exception {
        JSONObject myEsri = validateLicense(license);
        store().putCurrentLicenseProvison(myEsri);
    }

    /** The imported license, or null when none was imported. */
    public LicenseInfos getCurrentLicenseInfos() throws PortalException {
        String json = store().getCurrentLicenseProvison();
        return json == null ? null : new LicenseInfos(new JSONObject(json));
    }

    /** The license imported to take effect later, or null. */
    public LicenseInfos getFutureProvisionInfos() throws PortalException {
        String json = store().getFutureLicenseProvison();
        return json == null ? null : new LicenseInfos(new JSONObject(json));
    }

    /** Makes the license imported for later the current one. */
    public void populateLicense() throws PortalException {
        ConfigStore store = store();
        String future = store.getFutureLicenseProvison();
        if (future == null) {
            throw new PortalException(AdminLogCode.LICENSE_FILE_NULL);
        }
        store.putCurrentLicenseProvison(new JSONObject(future));
    }

    /** Takes the app's license from the member. */
    public void releaseLicense(String username, String appId) throws PortalException {
        if (!LicenseUtil.isLicensed()) {
            throw new PortalException(AdminLogCode.LICENSE_FILE_NULL);
        }
    }

    /** Adds the app to the licensed apps of the imported license; false when there is none. */
    public boolean updateLicensedApp(LicensedApp app) throws PortalException {
        ConfigStore store = store();
        String json = store.getCurrentLicenseProvison();
        if (json == null) {
            return false;
        }
        JSONObject myEsri = new JSONObject(json);
        JSONObject provision = myEsri.optJSONObject(LicenseConstants.MY_ESRI_PROVISION);
        if (provision == null) {
            return false;
        }
        JSONArray apps = provision.optJSONArray(LicenseConstants.PROVISION_APPS);
        if (apps == null) {
            return false;
        }
        for (int i = 0; i < apps.length(); i++) {
            JSONObject entry = apps.getJSONObject(i);
            if (app.getAppId().equals(entry.optString("id"))) {
                entry.put("itemId", app.getItemId());
                store.putCurrentLicenseProvison(myEsri);
                return true;
            }
        }
        return false;
    }

    /** Whether the imported license is for the major version of the given portal version. */
    public boolean isMajorVersionEqual(String version) {
        JSONObject license = LicenseUtil.getCurrentLicense();
        String licensed = license == null ? null : license.optString(LicenseConstants.MY_ESRI_VERSION, null);
        if (licensed == null || version == null) {
            return false;
        }
        return licensed.split("\\.")[0].equals(version.split("\\.")[0]);
    }
}
