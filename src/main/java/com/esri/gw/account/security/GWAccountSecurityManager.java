package com.esri.gw.account.security;

import com.esri.gw.data.GWAccount;

/**
 * Keeps an organization's key pair and certificate: made on request, looked up, deleted.
 */
public interface GWAccountSecurityManager {

    /** The organization's key pair and certificate; null if it has none. */
    GWKeypairAndCertificate getKeypairAndCertificate(GWAccount account);

    GWKeypairAndCertificate generateAndStoreKeypairAndCertificate(GWAccount account, String username);

    void deleteKeypairAndCertificate(GWAccount account);
}
