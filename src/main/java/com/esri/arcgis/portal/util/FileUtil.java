package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers of the portal: those of the discovery library and a few more.
 */
public final class FileUtil extends com.esri.arcgis.discovery.util.FileUtil {
    private FileUtil() {
    }

    /** The absolute path with '.' and '..' resolved and no trailing separator. */
    public static String getNormalizedPath(String path) {
        if (path == null) {
            return null;
        }
        String normalized = new File(path).toPath().toAbsolutePath().normalize().toString();
        while (normalized.length() > 1 && normalized.endsWith(File.separator)) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /** Whether the two paths name the same directory. */
    public static boolean isSameDir(File a, File b) {
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    public static byte[] readFileAsBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void writeStringToFile(File file, String content, boolean overwrite) throws IOException {
        writeStringToFile(file.getPath(), content, overwrite);
    }

    /** Renames a file or directory, failing with an IOException. */
    public static void renameTo(String from, String to) throws IOException {
        if (!new File(from).renameTo(new File(to))) {
            throw new IOException("Could not rename " + from + " to " + to);
        }
    }
}
