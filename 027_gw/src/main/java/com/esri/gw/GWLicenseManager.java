package com.esri.gw;

import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.util.json.JSONObject;

/**
 * This is the interface that handles License Management operations.
 */
public interface GWLicenseManager {
	
	/**
	 * Returns true if the license is valid.
	 */
	public boolean isLicenseValid();



	/**
	 * Returns if licenses allow account creation of the specified user.
	 */
	public boolean canCreateNewAccount(GWUser user);

	/**
	 * Returns true if the validator allows a user to log into the portal.
	 */
	public boolean canAccountLogin(GWUser user);

	/**
	 * return the License Manager info.
	 */
	 public JSONObject getLicenseManagerInfo();
	 
	 /**
	  * Returns the private key used to sign licenses.
	  */
	 public byte[] getPrivateKeyForSigningLicenses();
	 
	 /**
	  * Returns the public key used to verify entitlement signatures.
	  */
	 public byte[] getPublicKeyForEntitlementsSignatureVerification(String applicationID);
	 
	    /**
	     * Returns if org enterprise level entitlement is valid.
	     */
	    public boolean isOrgEntitlementsValid(GWRegisteredApp app, String purchaserAccountId);

	    /**
	     * Returns true if user level up or down is permitted.
	     */
	public boolean canChangeUserLevel(GWUser user, GWUserLevel level);
	
	public boolean isLicenseLevel1Only();
	
	public boolean hasPreviousLicense();

	/** Forgets the licence information read so far, so that it is read again. */
	public void clearCache();
}
