package com.esri.arcgis.portal.admin.core.license.security;

import com.esri.gw.security.comm.GWSigner;

/**
 * Signs license data with a private key; the sharing API's signer does the work.
 */
public class Signer extends GWSigner {

    public Signer(String keyPairAlgorithm, String signatureAlgorithm, byte[] privateKey) {
        super(keyPairAlgorithm, signatureAlgorithm, privateKey);
    }
}
