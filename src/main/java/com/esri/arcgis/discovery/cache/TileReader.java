package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the tiles of a map cache: cacheDir holds a folder per layer, with a folder per level. The
 * readers differ by how the tiles of a level are stored (one file a tile, or bundles of 128 x 128
 * tiles).
 */
public abstract class TileReader {
    protected final String _cacheDir;
    protected final String _mapName;
    protected final String _tileImgExtn;
    protected final String _cacheHeader;
    /** Tiles a bundle holds across and down. */
    protected int _tileRows = 128;
    protected int _tileCols = 128;
    protected CacheRandomAccessFileFactory cacheRandomAccessFileFactory = new CacheRandomAccessFileFactory(CacheRandomAccessFileType.FILE, null);

    public TileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader) {
        _cacheDir = cacheDir;
        _mapName = mapName;
        _tileImgExtn = tileImgExtn;
        _cacheHeader = cacheHeader;
    }

    public TileReader(String cacheDir) {
        this(cacheDir, null, null, null);
    }

    /** The tile, or null when the cache does not hold it. */
    public abstract Tile readMapTile(String layer, int level, int row, int col) throws Exception;

    /** Whether the super tile holding the tile is locked (being written) by the caching tools. */
    public abstract boolean isSuperTileLocked(String layer, int level, int row, int col) throws Exception;

    /** Which tiles of the rectangle the cache holds (null where the reader cannot tell). */
    public abstract TileMap generateTileMap(String layer, int level, long row, long column, short width, short height);

    /** The folder of the layer in the cache. */
    protected String getLayerDir(String layer) {
        return _cacheDir + File.separator + (layer == null ? "" : layer);
    }

    /** The value in lower-case hex, padded with zeros to at least the digits given. */
    protected static String toHexString(int value, int digits) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value));
        while (hex.length() < digits) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }

    /** The little-endian unsigned number of all the bytes. */
    protected static long toLong(byte[] bytes) {
        return toLong(bytes, 0, bytes.length);
    }

    /** The little-endian unsigned number of length bytes from offset. */
    protected static long toLong(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    protected static void close(RandomAccessFile file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
