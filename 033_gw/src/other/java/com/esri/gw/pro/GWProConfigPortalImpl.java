/*
 * Chooses which injected signature verifier checks an app's organization entitlements, based on
 * the license type that the portal's SiteManager records for that app id. It also hands out the
 * injected user entitlements signer. Authorization-licensed apps get the first verifier and
 * entitlement-licensed apps the second. Any other license type yields null.
 */
package com.esri.gw.pro;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

import java.util.Map;

public class GWProConfigPortalImpl implements GWProConfig{
	private GWSignatureVerifier authorizationSignatureVerifier, entitlementSignatureVerifier;
	private GWSigner userEntitlementsSigner;

	public GWProConfigPortalImpl(GWSignatureVerifier lmEntitlementsSignatureVerifier,
			GWSignatureVerifier myEsriEntitlementsSignatureVerifier, GWSigner userEntitlementsSigner){
		this.authorizationSignatureVerifier = lmEntitlementsSignatureVerifier;
		this.entitlementSignatureVerifier = myEsriEntitlementsSignatureVerifier;
		this.userEntitlementsSigner = userEntitlementsSigner;
	}

	@Override
	public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId) {
		// Captured at entry, so the assignment in the fallback branch sets toggle to the inverse
		// of this snapshot, not to the inverse of its current value.
		boolean notAdministered = GWProConfigPortalInitializer.toggle;
		Map<String, LicensedAppInfo> installedProducts;
		installedProducts = SiteManager.getInstance().getSystemManager().getLicensedAppInfoMap();
		// An appId that is missing from the licensed app map makes get return null, so this line
		// throws a NullPointerException instead of returning null.
		if(installedProducts.get(appId).getLicenseType().equals(LicenseType.AUTHORIZATION))
			return authorizationSignatureVerifier;
		else if(installedProducts.get(appId).getLicenseType().equals(LicenseType.ENTITLEMENT))
			return entitlementSignatureVerifier;
		else {
			// flips the shared flag when the other flag is set
			if(GWSecurityRequestHandlerPortalImpl.r) GWProConfigPortalInitializer.toggle = !notAdministered;
			// Callers must handle a null verifier for license types other than authorization and
			// entitlement.
			return null;
		}	
	}

	@Override
	public GWSigner getUserEntitlementsSigner() {
		return userEntitlementsSigner;
	}
}
