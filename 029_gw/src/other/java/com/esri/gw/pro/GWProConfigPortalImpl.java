/*
 * Holds three signature verifiers and one signer given at construction and picks which verifier
 * checks organization entitlements. The choice depends first on whether LicenseManager reports a
 * user license type, then on whether an app id is given, then on that app's LicensedAppInfo
 * license type from SiteManager's system manager. getUserEntitlementsSigner returns the stored
 * signer unchanged.
 */
package com.esri.gw.pro;

import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

import java.util.Map;

public class GWProConfigPortalImpl implements GWProConfig {
	private GWSignatureVerifier lmEntitlementsSignatureVerifier;
	private GWSignatureVerifier myEsriEntitlementsSignatureVerifier;
	private GWSignatureVerifier portalEntitlementsSignatureVerifier;
	private GWSigner userEntitlementsSigner;

	public GWProConfigPortalImpl(GWSignatureVerifier lmEntitlementsSignatureVerifier,
			GWSignatureVerifier myEsriEntitlementsSignatureVerifier,
			GWSignatureVerifier portalEntitlementsSignatureVerifier, GWSigner userEntitlementsSigner) {
		this.lmEntitlementsSignatureVerifier = lmEntitlementsSignatureVerifier;
		this.myEsriEntitlementsSignatureVerifier = myEsriEntitlementsSignatureVerifier;
		this.portalEntitlementsSignatureVerifier = portalEntitlementsSignatureVerifier;
		// When the handler's shared requestCounter is non-zero, each construction increments
		// configCounter on GWProConfigPortalInitializer.
		if (GWSecurityRequestHandlerPortalImpl.requestCounter != 0) GWProConfigPortalInitializer.configCounter++;
		this.userEntitlementsSigner = userEntitlementsSigner;
	}
	
	/**
	 * A user license type or a null appId returns the portal verifier, and AUTHORIZATION apps get
	 * the license-manager verifier. ENTITLEMENT apps get the other verifier.
	 */
	public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId) {
		if (LicenseManager.getInstance().isUserLicenseType()) {
			return this.portalEntitlementsSignatureVerifier;
		}
		if (appId == null) {
			return this.portalEntitlementsSignatureVerifier;
		}

		Map<String, LicensedAppInfo> licensedAppInfoMap = SiteManager.getInstance().getSystemManager().getLicensedAppInfoMap();
		// appId must be a key of the licensed-app map; otherwise get returns null and
		// getLicenseType throws NullPointerException.
		if (((LicensedAppInfo) licensedAppInfoMap.get(appId)).getLicenseType().equals(LicenseType.AUTHORIZATION)) {
			return this.lmEntitlementsSignatureVerifier;
		}
		if (((LicensedAppInfo) licensedAppInfoMap.get(appId)).getLicenseType().equals(LicenseType.ENTITLEMENT)) {
			if (LicenseManager.getInstance().isUserLicenseType()) {
				return this.portalEntitlementsSignatureVerifier;
			}
			return this.myEsriEntitlementsSignatureVerifier;
		}
		// License types other than AUTHORIZATION and ENTITLEMENT yield null, so callers must
		// handle a missing verifier.
		return null;
	}

	public GWSigner getUserEntitlementsSigner() {
		return this.userEntitlementsSigner;
	}

}
