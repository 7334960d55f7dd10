package com.esri.gw.util;

import com.esri.arcgis.discovery.admin.util.AcceptAllTrustManager;

/**
 * Accepts every certificate; used only where the configuration asks not to verify certificates.
 */
public class TrustAllCertsManager extends AcceptAllTrustManager {
}
