package com.esri.arcgis.discovery.cache;

import java.io.IOException;

/**
 * A file of a tile cache read by byte ranges, wherever it is kept (local disk or cloud storage).
 */
public interface CacheRandomAccessFile {
    void open(String path, AccessCredentials accessCredentials, CacheRandomAccessFileType type);

    /** The bytes from start up to (not including) end. */
    byte[] read(long start, long end) throws IOException;

    /** The whole file. */
    byte[] read() throws IOException;

    long lastModified() throws IOException;

    boolean exists() throws IOException;

    void close() throws IOException;

    /** Drops what the readers of this type keep in memory. */
    void clearCache();
}
