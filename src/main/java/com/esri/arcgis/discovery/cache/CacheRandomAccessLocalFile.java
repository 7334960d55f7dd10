/*
 * Reads a tile cache file on local disk. open only records the path. The RandomAccessFile is
 * opened lazily in read mode on the first read and reused until close; a later read then opens it
 * again.
 */
package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A tile cache file on local disk. */
public class CacheRandomAccessLocalFile implements CacheRandomAccessFile {
    private File file;
    private RandomAccessFile raf;

    @Override
    public void open(String path, AccessCredentials accessCredentials, CacheRandomAccessFileType type) {
        file = new File(path);
    }

    private RandomAccessFile file() throws IOException {
        if (raf == null) {
            raf = new RandomAccessFile(file, "r");
        }
        return raf;
    }

    @Override
    public byte[] read(long start, long end) throws IOException {
        RandomAccessFile f = file();
        // end is clamped to the file length, and a start at or past it gives an empty array: on a
        // 100-byte file, read(90, 200) returns the 10 bytes from 90.
        long stop = Math.min(end, f.length());
        byte[] bytes = new byte[(int) Math.max(0, stop - start)];
        f.seek(start);
        f.readFully(bytes);
        return bytes;
    }

    @Override
    public byte[] read() throws IOException {
        return read(0, file().length());
    }

    @Override
    public long lastModified() throws IOException {
        // lastModified and exists ask the File directly, so they never open the stream.
        return file.lastModified();
    }

    @Override
    public boolean exists() throws IOException {
        // isFile is false for a folder, so the factory's connect rejects a folder as not found.
        return file.isFile();
    }

    @Override
    public void close() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    @Override
    public void clearCache() {
    }
}
