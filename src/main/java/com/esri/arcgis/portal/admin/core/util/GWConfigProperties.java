/*
 * Holds a properties file in memory: it is read once when the object is made, changed with
 * setProperty, and written back whole by save(). Changes are lost if save() is not called.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The sharing API's settings file (PathFinder.getGwConfigPropertiesFilePath()), read when made and
 * written back by save().
 */
public class GWConfigProperties {
    private final File file = new File(PathFinder.getGwConfigPropertiesFilePath());
    private final Properties properties = new Properties();

    public GWConfigProperties() throws IOException {
        // A missing file is not an error; the object starts with no keys, and save() creates the
        // file.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void save() throws IOException {
        // Parent directories are made first, and then the file is overwritten with every key held.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
