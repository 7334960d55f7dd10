/*
 * Reads single tiles from a compact cache on local disk, where tiles are grouped in blocks of 128
 * by 128, each stored as a bundle file plus an index file. readMapTile rounds the row and column
 * down to their block and builds the block's path. It then reads the tile's 5-byte index entry to
 * get a bundle position, and reads the 4-byte length and the leading data bytes found there. The
 * result is a Tile holding the bundle file positioned at the tile data, with the index file
 * closed. A missing file or an empty tile yields null.
 */
package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Handles reading of the tiles for local file based compact cache.
 */
public class CompactTileReaderFileBased extends TileReader {
    /**
     * Bytes per index entry; each tile's entry lies at 16 + tileNumber * 5.
     */
    private static final int ENTRY_SIZE = 5;
    private static final int SUPER_TILE_COLS = 128;
    private static final int SUPER_TILE_ROWS = 128;

    private static final String[] lookupStrings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Reverses the XOR masking of the string table.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public CompactTileReaderFileBased(String cacheDir, String mapName, String tileImgExtn, String cacheHeader) {
        super(cacheDir, mapName, tileImgExtn, cacheHeader);
    }

    public CompactTileReaderFileBased(String cacheDir) {
        super(cacheDir);
    }

    @Override
    public Tile readMapTile(String layerDirName, int level, int r, int c) throws Exception {
        RandomAccessFile bundle = null, index = null;
        try {
            if (layerDirName == null)
                layerDirName = lookupStrings[1];

            // Integer division rounds down to the block's first row and column, so row 300 gives
            // 256.
            int rowOffset = r / SUPER_TILE_ROWS * SUPER_TILE_ROWS;
            int colOffset = c / SUPER_TILE_COLS * SUPER_TILE_COLS;

            String rootDir = getLayerDir(layerDirName);

            String layerPath = buildTilePath(rootDir, level, rowOffset, colOffset, null);
            bundle = new RandomAccessFile(layerPath + lookupStrings[2], "");
            index = new RandomAccessFile(layerPath + lookupStrings[3], "");

            // The tile's modification time is taken from this file on disk, not from the bundle.
            File indexFile = new File(layerPath + lookupStrings[4]);
            long lastModified = indexFile.lastModified();

            // The value in the index entry is the bundle position of the tile's record, and that
            // record starts with its length.
            long tileOffset = computeIndexOffset(level, r, c);
            long offset = readTileSize(index, tileOffset);
            TileLocation tileLocation = readTileLocation(bundle, offset);

            bundle.seek(tileLocation.startOffset);
            int size = (int) (tileLocation.endOffset - tileLocation.startOffset);

            // A zero-length record means there is no tile; the bundle is closed, and the thrown
            // FileNotFoundException leads to the null return below.
            if (size == 0) {
                close(bundle);
                throw new FileNotFoundException();
            }

            // The bundle stays open and is handed to the Tile, which reads size bytes from the
            // current position; only the index is closed here.
            return new Tile(bundle, size,
                    tileLocation.contentType, lastModified);

        } catch (FileNotFoundException ex) {
            // do nothing and return null
        } finally {
            if (index != null)
                close(index);
        }

        return null;
    }

    @Override
    public boolean isSuperTileLocked(String layerDirName, int level, int row, int c) throws Exception {
        // Lock files use their own block size, 4096 / _tileCols columns wide and 4096 / _tileRows
        // rows high. With _tileCols at 256 the width is 16, and column 37 rounds down to 32.
        int superTileWidth = 4096 / _tileCols;
        int superTileHeight = 4096 / _tileRows;

        int colOffset = c / superTileWidth * superTileWidth;
        int rowOffset = row / superTileHeight * superTileHeight;

        String rootDir = getLayerDir(layerDirName);

        // Unlike bundle paths, the lock path uses the 8-wide hex form and ends with the lock
        // suffix.
        String layerPath = buildTilePath(rootDir, level, rowOffset, colOffset, lookupStrings[9]);
        File lockFile = new File(layerPath);

        return lockFile.exists();
    }

    private long computeIndexOffset(int level, long row, long col) {
        long rowOffset = row / SUPER_TILE_ROWS * SUPER_TILE_ROWS;
        // Takes the column within its block; the row within the block is row minus rowOffset.
        long colOffset = col - (col / SUPER_TILE_COLS * SUPER_TILE_COLS);

        // Entries run column by column. Row 130 and column 5 sit at row 2, column 5 of their
        // block, giving tile 5 * 128 + 2 = 642 and offset 16 + 642 * 5 = 3226.
        long longTileNum = colOffset * SUPER_TILE_ROWS + (row - rowOffset);

        // Negative rows or columns end here: row -1 rounds to offset 0, which leaves -1 as the
        // in-block row.
        if (longTileNum < 0) throw new IllegalArgumentException(lookupStrings[0]);

        return 16 + longTileNum * ENTRY_SIZE;
    }

    private long readTileSize(RandomAccessFile f, long tileOffset) throws IOException {
        byte[] buffer = new byte[ENTRY_SIZE];
        f.seek(tileOffset);
        f.read(buffer);

        return toLong(buffer);
    }

    private TileLocation readTileLocation(RandomAccessFile f, long tileOffset) throws IOException {

        byte[] buffer = new byte[8];
        f.seek(tileOffset);
        f.read(buffer);

        // The first four bytes give the data length; bytes 4 to 7 are the start of the tile data
        // itself and are used below to detect its type.
        long tileSize = toLong(buffer, 0, 4);

        TileLocation tl = new TileLocation();

        // Data starts right after the length field, so a length of 100 at offset 5000 gives data
        // from 5004 up to 5104, end exclusive.
        tl.startOffset = tileOffset + 4;
        tl.endOffset = tileOffset + 4 + tileSize;

        // A configured extension that matches the table entry decides the type first; otherwise
        // the PNG signature is checked before falling back to the default.
        if (_tileImgExtn != null && _tileImgExtn.equalsIgnoreCase(lookupStrings[6])) {
            tl.contentType = lookupStrings[5];
        } else if (buffer[4] == -119 && buffer[5] == 80 && buffer[6] == 78 && buffer[7] == 71) {
            // first 4 bytes: 89 50 4e 47 =>  -119 80 78 71
            tl.contentType = lookupStrings[7];
        } else {
            tl.contentType = lookupStrings[8];
        }

        return tl;
    }

    private String buildTilePath(String rootDir, int level, int rowOffset, int colOffset, String lockStr) {
        StringBuilder b = new StringBuilder(rootDir);
        b.append(File.separator);

        String tLstr = String.valueOf(level);

        if (level < 10) {
            tLstr = "" + tLstr;
        }

        b.append("");
        b.append(tLstr);
        b.append(File.separator);

        if (lockStr != null && lockStr.length() > 0) {
            // Row and column offsets become hex strings of width 8 for lock paths and width 4 for
            // bundle paths.
            b.append("").append(toHexString(rowOffset, 8)).append("").append(toHexString(colOffset, 8));
            b.append("").append(lockStr);
        } else
            b.append("").append(toHexString(rowOffset, 4)).append("").append(toHexString(colOffset, 4));

        return b.toString();
    }

    @Override
    public TileMap generateTileMap(String layer, int level, long row, long column, short width, short height) {
        // This reader builds no tile map, so callers always get null.
        return null;
    }

    /**
     * endOffset is exclusive, so endOffset - startOffset is the tile's byte count.
     */
    private class TileLocation {
        long startOffset = 0;
        long endOffset = 0;
        String contentType = null;
    }
}
