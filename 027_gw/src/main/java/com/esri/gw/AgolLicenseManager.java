/*
 * Implements GWLicenseManager with fixed answers and no state. Every validity and permission check
 * returns true, while the level-1-only and previous-license checks return false. The info getter
 * returns null, both key getters return a new zero-length array, and clearCache does nothing.
 */
package com.esri.gw;

import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.util.json.JSONObject;

/**
 * License manager for ArcGIS Online.
 */
public class AgolLicenseManager implements GWLicenseManager {

	@Override
	public boolean isLicenseValid() {
		return true;
	}
	
	@Override
	public boolean canCreateNewAccount(GWUser user) {
		return true;
	}

	@Override
	public boolean canAccountLogin(GWUser user) {
		return true;
	}
	@Override
    public JSONObject getLicenseManagerInfo() {
		// The result is null, not an empty JSON object, so a caller reading fields from it must
		// check for null first.
		return null;
    }
	
	@Override
	public byte[] getPrivateKeyForSigningLicenses() {
		// A new empty array is made on each call and it is never null, so its length can be read
		// without a null check.
		return new byte[0];
	}
	
	@Override
	public byte[] getPublicKeyForEntitlementsSignatureVerification(String licenseProvider) {
		return new byte[0];
	}

	/**
	 * Returns if org enterprise level entitlement is valid.
	 */
	@Override
    public boolean isOrgEntitlementsValid(GWRegisteredApp app, String purchaserAccountId) {
		return true;
    }
	
	@Override
    public boolean canChangeUserLevel(GWUser user, GWUserLevel level) {
	    return true;
    }
	
	@Override
    public boolean isLicenseLevel1Only() {
	    return false;
    }
	
	@Override
	public boolean hasPreviousLicense() {
		return false;
	}

	/**
	 * Nothing is read or kept here, so there is nothing to forget.
	 */
	@Override
	public void clearCache() {
	}
}
