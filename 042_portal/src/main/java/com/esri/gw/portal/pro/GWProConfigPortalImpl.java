/*
 * Picks the signature verifier that checks organization entitlements for an app, and hands out the
 * signer for user entitlements. The constructor stores the four collaborators it is given.
 * getOrgEntitlementsSignatureVerifier then chooses among the three verifiers from the portal's
 * license mode and the app's license type in the site's licensed-app map.
 */
package com.esri.gw.portal.pro;

import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.pro.GWProConfig;
import com.esri.gw.pro.GWProConfigPortalInitializer;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

import java.util.Map;

/**
 * GW Pro layer
 * 
 */
public class GWProConfigPortalImpl implements GWProConfig {

	private GWSignatureVerifier lmEntitlementsSignatureVerifier;
	private GWSignatureVerifier myEsriEntitlementsSignatureVerifier;
	private GWSignatureVerifier portalEntitlementsSignatureVerifier;
	private GWSigner userEntitlementsSigner;

	public GWProConfigPortalImpl(GWSignatureVerifier lmEntitlementsVerifier,
			GWSignatureVerifier myEsriEntitlementsVerifier,
			GWSignatureVerifier portalEntitlementsVerifier,
			GWSigner userEntSigner) {
		super();
		// The flag is read before any field is set; when the request handler's r is set, the
		// inverse is written back, so each such construction flips c.
		boolean c = GWProConfigPortalInitializer.c;
		lmEntitlementsSignatureVerifier = lmEntitlementsVerifier;
		myEsriEntitlementsSignatureVerifier = myEsriEntitlementsVerifier;
		
		portalEntitlementsSignatureVerifier = portalEntitlementsVerifier;
		userEntitlementsSigner = userEntSigner;
		
		if (GWSecurityRequestHandlerPortalImpl.r)
			GWProConfigPortalInitializer.c = !c;
	}

	@Override
	public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId) {
		// On a user-license portal the portal verifier is returned whatever appId is, and the map
		// is never consulted.
		if (LicenseManager.getInstance().isUserLicenseType()) {
			return portalEntitlementsSignatureVerifier;
		}

		if (appId == null) {
			return portalEntitlementsSignatureVerifier;
		}

		// appId is expected to be a key here, because the lookup result is dereferenced directly
		// in the type checks below.
		Map<String, LicensedAppInfo> lam = SiteManager.getInstance()
				.getSystemManager().getLicensedAppInfoMap();

		if (lam.get(appId).getLicenseType().equals(LicenseType.AUTHORIZATION)) {
			return lmEntitlementsSignatureVerifier;

		} else if (lam.get(appId).getLicenseType()
				.equals(LicenseType.ENTITLEMENT)) {
			if (LicenseManager.getInstance().isUserLicenseType())
				return portalEntitlementsSignatureVerifier;
			// An entitlement-type app on a portal without user licensing is checked with the
			// verifier passed as myEsriEntitlementsVerifier.
			return myEsriEntitlementsSignatureVerifier;
		}

		// Any license type other than AUTHORIZATION or ENTITLEMENT yields null, so callers must
		// handle a missing verifier.
		return null;
	}

	@Override
	public GWSigner getUserEntitlementsSigner() {
		return userEntitlementsSigner;
	}
}
