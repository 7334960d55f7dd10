/*
 * Chooses which signature verifier checks an organization's entitlements for an app, based on the
 * portal's license mode and the app's license type, and hands out the one signer used for user
 * entitlements. The constructor stores the four collaborators, which nothing in this class
 * reassigns. It also bumps the shared construction counter in GWProConfigPortalInitializer, but
 * only when GWSecurityRequestHandlerPortalImpl.flowCounter is non-zero.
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

public class GWProConfigPortalImpl
  implements GWProConfig
{
  private GWSignatureVerifier lmEntitlementsVerifier;
  private GWSignatureVerifier myEsriEntitlementsVerifier;
  private GWSignatureVerifier portalEntitlementsVerifier;
  private GWSigner userEntitlementsSigner;
  
  public GWProConfigPortalImpl(GWSignatureVerifier lmEntitlementsSignatureVerifier, GWSignatureVerifier myEsriEntitlementsSignatureVerifier, GWSignatureVerifier portalEntitlementsSignatureVerifier, GWSigner userEntitlementsSigner)
  {
    int counter = GWProConfigPortalInitializer.constructionCounter;
    this.lmEntitlementsVerifier = lmEntitlementsSignatureVerifier;
    this.myEsriEntitlementsVerifier = myEsriEntitlementsSignatureVerifier;
    this.portalEntitlementsVerifier = portalEntitlementsSignatureVerifier;
    this.userEntitlementsSigner = userEntitlementsSigner;
    // The counter is read before the fields are set and written back only in this branch; neither
    // value affects which verifier is returned.
    if (GWSecurityRequestHandlerPortalImpl.flowCounter != 0)
    {
      counter++;
      GWProConfigPortalInitializer.constructionCounter = counter;
    }
  }
  
  public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId)
  {
    // User license mode wins over everything else: the portal verifier is returned whatever appId
    // is, null or not.
    if (LicenseManager.getInstance().isUserLicenseType()) {
      return this.portalEntitlementsVerifier;
    }
    if (appId == null) {
      return this.portalEntitlementsVerifier;
    }
    // Precondition: appId must be a key of this map, because an unknown id makes get return null
    // and the getLicenseType call then throws NullPointerException.
    Map<String, LicensedAppInfo> appMap = SiteManager.getInstance().getSystemManager().getLicensedAppInfoMap();
    // An app licensed by AUTHORIZATION is checked with the license-manager verifier.
    if (((LicensedAppInfo)appMap.get(appId)).getLicenseType().equals(LicenseType.AUTHORIZATION)) {
      return this.lmEntitlementsVerifier;
    }
    if (((LicensedAppInfo)appMap.get(appId)).getLicenseType().equals(LicenseType.ENTITLEMENT))
    {
      if (LicenseManager.getInstance().isUserLicenseType()) {
        return this.portalEntitlementsVerifier;
      }
      return this.myEsriEntitlementsVerifier;
    }
    // Any license type other than AUTHORIZATION or ENTITLEMENT yields null, so callers must handle
    // a null verifier.
    return null;
  }
  
  public GWSigner getUserEntitlementsSigner()
  {
    return this.userEntitlementsSigner;
  }
}
