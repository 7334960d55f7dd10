package com.esri.arcgis.discovery.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File and directory helpers.
 */
public class FileUtil {
    public static boolean controlFlag;

    protected FileUtil() {
    }

    /** Whether the directory or file at the path can be written by this process. */
    public static boolean canWrite(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return file.canWrite();
        }
        try {
            File probe = File.createTempFile("write", ".tmp", file);
            return probe.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole content of a UTF-8 text file. */
    public static String readFileAsString(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to the file in UTF-8, creating its parent directories.
     *
     * @param overwrite true to replace the file's content, false to append to it
     */
    public static void writeStringToFile(String path, String content, boolean overwrite) throws IOException {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, !overwrite), StandardCharsets.UTF_8)) {
            w.write(content == null ? "" : content);
        }
    }

    /** Copies the stream to the file through a channel, and closes the stream. */
    public static void writeStreamToFileNIO(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ReadableByteChannel src = Channels.newChannel(in);
                FileChannel dest = new FileOutputStream(file).getChannel()) {
            long position = 0;
            long count;
            while ((count = dest.transferFrom(src, position, 1 << 20)) > 0) {
                position += count;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies a file. When the destination is an existing directory the file keeps its
     * name inside it.
     */
    public static void copyFile(String source, String destination, boolean overwrite) throws IOException {
        File src = new File(source);
        File dest = new File(destination);
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (overwrite) {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (!dest.exists()) {
            Files.copy(src.toPath(), dest.toPath());
        }
    }

    /** Copies the content of a directory into another, recursively. */
    public static void copyDir(String source, String destination, boolean overwrite) throws IOException {
        File src = new File(source);
        File dest = new File(destination);
        if (!src.isDirectory()) {
            throw new IOException(source + " is not a directory");
        }
        dest.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getPath(), target.getPath(), overwrite);
            } else {
                copyFile(child.getPath(), target.getPath(), overwrite);
            }
        }
    }

    /** Deletes a directory with all it holds, or a file. */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }

    /** Deletes a directory, trying again after a pause while it still exists. */
    public static boolean deleteDirWithRetries(String path, int retries, long waitMillis) {
        for (int i = 0; ; i++) {
            if (deleteDir(path)) {
                return true;
            }
            if (i >= retries) {
                return false;
            }
            try {
                Thread.sleep(waitMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The files directly in a directory whose names match the spec: '*' and '?' are
     * wildcards, and a spec without '*' matches the names that begin with it.
     */
    public static List<File> findFiles(File dir, String spec) {
        StringBuilder regex = new StringBuilder();
        for (char c : spec.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        if (spec.indexOf('*') < 0) {
            regex.append(".*");
        }
        final java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex.toString());
        return findFiles(dir, new java.io.FileFilter() {
            @Override
            public boolean accept(File file) {
                return pattern.matcher(file.getName()).matches();
            }
        });
    }

    /** The files directly in a directory that the filter accepts. */
    public static List<File> findFiles(File dir, java.io.FileFilter filter) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && (filter == null || filter.accept(child))) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    /**
     * A resource next to the class on the class path, else a file of that path; null
     * when neither exists.
     */
    public static InputStream getFileResourceAsStream(Class<?> clazz, String name) throws IOException {
        InputStream in = clazz.getResourceAsStream(name);
        if (in == null) {
            in = clazz.getClassLoader() == null ? null : clazz.getClassLoader().getResourceAsStream(name);
        }
        if (in == null && new File(name).isFile()) {
            in = Files.newInputStream(new File(name).toPath());
        }
        return in;
    }
}
