package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.security.AESCryptographer;

/**
 * Reads secret keys kept encrypted in files.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    /** The key held, encrypted with the default {@link AESCryptographer}, in the file at the path. */
    public static String readAndDecryptKey(String path) throws Exception {
        return new AESCryptographer().decrypt(FileUtil.readFileAsString(path).trim());
    }
}
