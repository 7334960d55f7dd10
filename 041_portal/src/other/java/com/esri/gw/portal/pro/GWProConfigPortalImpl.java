/*
 * Holds three signature verifiers and one signer passed in at construction.
 * getOrgEntitlementsSignatureVerifier chooses which verifier checks an app's organization
 * entitlements, based on the portal's license type and the license type in the app's licensed-app
 * record. The constructor also reads and may rewrite a static flag on
 * GWProConfigPortalInitializer.
 */
package com.esri.gw.portal.pro;

import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.pro.GWProConfig;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

import java.util.Map;

public class GWProConfigPortalImpl implements GWProConfig {

  private GWSignatureVerifier authorizationVerifier;

  private GWSignatureVerifier entitlementVerifier;

  private GWSignatureVerifier portalVerifier;
  
  private GWSigner userSigner;

  public GWProConfigPortalImpl(GWSignatureVerifier lmEntitlementsSignatureVerifier, 
    GWSignatureVerifier myEsriEntitlementsSignatureVerifier,
    GWSignatureVerifier portalEntitlementsSignatureVerifier,
    GWSigner userEntitlementsSigner) {
    this.authorizationVerifier = lmEntitlementsSignatureVerifier;
    // The initializer flag is read before the fields are set; when the security handler's
    // controlFlag is true, the negation of this earlier value is written back.
    boolean flag = GWProConfigPortalInitializer.controlFlag;
    this.entitlementVerifier = myEsriEntitlementsSignatureVerifier;
    this.portalVerifier = portalEntitlementsSignatureVerifier;
    this.userSigner = userEntitlementsSigner;
    if (GWSecurityRequestHandlerPortalImpl.controlFlag) {
      GWProConfigPortalInitializer.controlFlag = !flag;
    }
  }

  public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId) {
    // Under the user license type, the portal verifier is returned for every appId, including
    // null.
    if (LicenseManager.getInstance().isUserLicenseType()) {
      return portalVerifier;
    }
    if (appId == null) {
      return portalVerifier;
    }
    // An appId with no entry in this map gets null from get, so the license-type call below throws
    // a NullPointerException.
    Map<String, LicensedAppInfo> licencedApps = SiteManager.getInstance().getSystemManager().getLicensedAppInfoMap();
    if (licencedApps.get(appId).getLicenseType().equals(LicenseType.AUTHORIZATION)) {
      return authorizationVerifier;
    } else if (licencedApps.get(appId).getLicenseType().equals(LicenseType.ENTITLEMENT)) {
      if (LicenseManager.getInstance().isUserLicenseType()) {
        return portalVerifier;
      }
      return entitlementVerifier;
    }
    // Any license type other than AUTHORIZATION or ENTITLEMENT gives null, so callers must be
    // ready for no verifier.
    return null;    
  }
  
  public GWSigner getUserEntitlementsSigner() {
    return userSigner;
  }
}
