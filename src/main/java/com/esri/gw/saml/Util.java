package com.esri.gw.saml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the SAML classes.
 */
public final class Util {

    private Util() {
    }

    /** The UTF-8 bytes of the text as a stream. */
    public static InputStream getStringAsStream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
