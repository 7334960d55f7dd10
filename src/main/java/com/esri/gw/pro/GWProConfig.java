package com.esri.gw.pro;

import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

/**
 * The keys of the desktop (Pro) licensing: the verifier of an organization's entitlements and the
 * signer of a user's.
 */
public interface GWProConfig {

    GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId);

    GWSigner getUserEntitlementsSigner();
}
