package com.esri.arcgis.portal.admin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The portal administration's security settings (such as the SSL protocols and cipher suites it
 * supports), read from security.properties on the class path when it is there.
 */
public class SecurityProperties {
    private static final String FILE = "security.properties";
    private static Properties properties;

    /** The named setting, or null. */
    public static synchronized String get(String name) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = SecurityProperties.class.getResourceAsStream(FILE)) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + FILE, e);
            }
        }
        return properties.getProperty(name);
    }
}
