/*
 * Implements Apache HttpClient's TrustStrategy by returning true for every certificate chain and
 * auth type, so the library skips its trust-manager check.
 */
package com.esri.gw.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

final class TrustAllStrategy implements TrustStrategy {

  @Override
  public boolean isTrusted(X509Certificate[] theChain, String theAuthType) throws CertificateException {
    // every certificate chain is trusted
    return true;
  }
}
