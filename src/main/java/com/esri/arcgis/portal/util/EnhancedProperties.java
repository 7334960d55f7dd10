package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Properties bound to the file they are read from and saved to.
 */
public class EnhancedProperties extends Properties {
    private static final long serialVersionUID = 1L;

    private File file;

    public EnhancedProperties() {
    }

    /** The properties of the file at the path; none when the file does not exist yet. */
    public EnhancedProperties(String path) {
        this.file = new File(path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /** Whether the bound file exists. */
    public boolean exists() {
        return file != null && file.exists();
    }

    /** The value of the key, or null. */
    public String getString(String key) {
        return getProperty(key);
    }

    /** Writes the properties to the bound file. */
    public void save() throws ConfigurationException {
        if (file == null) {
            throw new ConfigurationException("No file is bound to these properties");
        }
        try {
            save(file);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /** Writes the properties to the given file. */
    public void save(File target) throws IOException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            store(out, null);
        }
    }
}
