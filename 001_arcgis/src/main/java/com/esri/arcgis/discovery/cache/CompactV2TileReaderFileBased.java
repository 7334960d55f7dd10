/*
 * Reads tiles and tile-availability maps from bundle files, each covering 128 by 128 tiles. Both
 * readMapTile and generateTileMap find a bundle by rounding row and column down to a multiple of
 * 128 and build its path with getBundlePath. computeOffset then locates a tile's 8-byte
 * little-endian index entry, which lies 64 bytes past the file start plus 8 bytes per tile in
 * row-major order. readIndexEntry splits an entry into a 40-bit data offset and the size above it,
 * so readMapTile can seek straight to the tile bytes. generateTileMap copies the index into memory
 * and emits one availability byte per requested tile.
 */
package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;

public class CompactV2TileReaderFileBased extends TileReader {
    
    /**
     * Byte range [start, end) of one tile's data in the bundle, plus the content type to report
     * for it.
     */
    private class TileRecord {
        long start = 0L;
        long end = 0L;
        String contentType = null;
    }
    
    /**
     * Bytes per index entry, and so also the stride between consecutive tiles' entries.
     */
    private static final int entrySize = 8;
        /**
         * Tiles per bundle side; row and column are reduced modulo these to get the tile's place
         * inside its bundle.
         */
        private static final int bundleRows = 128;
        private static final int bundleCols = 128;

    private static final String[] strings;

    // Strings are stored XOR-masked with a five-value repeating key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        int[] key = {81, 50, 3, 68, 31};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            strings[i] = new String(chars).intern();
        }
    }

	public CompactV2TileReaderFileBased(String cacheDir, String mapName, String tileImgExtn, String cacheHeader)
	{
		super(cacheDir, mapName, tileImgExtn, cacheHeader);
	}

        public CompactV2TileReaderFileBased(String cacheDir)
	{
		super(cacheDir);
	}

	@Override
	public Tile readMapTile(String layer, int level, int row, int col) throws Exception
	{
                RandomAccessFile irf = null;

		try{
			if (layer == null) {
				layer = strings[7];
			}
                        // Rounds down to the bundle's first row and column, e.g. row 300 gives 256
                        // and col 90 gives 0.
                        int bundleRow = row / bundleRows * bundleRows;
                        int bundleCol = col / bundleCols * bundleCols;
			String bundlePath = getBundlePath(getLayerDir(layer), level, bundleRow, bundleCol, null);
			File bundleFile = new File(bundlePath + strings[6]);
			irf = new RandomAccessFile(bundleFile, "");

                        //read the index record
                        long offset = computeOffset(level, row, col);
                        // computeOffset uses only the position inside the bundle, so every row
                        // from 256 to 383 maps into the same bundle's index.
                        TileRecord tileRecord = readIndexEntry(irf, offset);

                        int nBytesToRead = (int)(tileRecord.end - tileRecord.start);
                        // A zero-size entry marks a tile that is not cached; it is turned into
                        // FileNotFoundException so the catch below yields null, the same as a
                        // missing bundle.
                        if (nBytesToRead == 0) {
				throw new FileNotFoundException();
			}

                        //move to data record at offset
                        irf.seek(tileRecord.start);
                        // On success irf stays open, positioned at the first data byte, and is
                        // handed to Tile with the byte count; it is closed here only on the
                        // not-found path.
                        return new Tile(irf, nBytesToRead, tileRecord.contentType, bundleFile.lastModified());

                } catch (FileNotFoundException e) {
                        if (irf != null) {
                            irf.close();
                        }
                        return null;
		}
	}

	@Override
	public boolean isSuperTileLocked(String layer, int level, int row, int col) throws Exception {
            // Super-tiles span 4096 divided by the tile size from the base class; with _tileCols
            // of 256 that is 16 tiles, so col 37 rounds down to 32. A zero tile size would throw
            // ArithmeticException.
            int superTileCols = 4096 / _tileCols;
            int superTileRows = 4096 / _tileRows;
            int superTileCol = col / superTileCols * superTileCols;
            int superTileRow = row / superTileRows * superTileRows;

            String superTilePath = getBundlePath(getLayerDir(layer),
                    level, superTileRow, superTileCol, strings[2]);
            File f = new File(superTilePath);
            // The lock is signalled only by the presence of this file; its contents are not read.
            return f.exists();
	}

        private TileRecord readIndexEntry(RandomAccessFile f, long offset) throws IOException {
            int nBytesToRead = entrySize;
            byte readBuf[] = new byte[nBytesToRead];
            f.seek(offset);
            // A single read call may return fewer than 8 bytes near end of file; bytes not read
            // stay zero.
            f.read(readBuf);
            BigInteger offVal = new BigInteger(new byte[]{0x00});
            // Assembles the bytes little-endian: byte i goes to bits 8*i, and BigInteger keeps all
            // 64 bits unsigned.
            for (int i1= 0; i1 < nBytesToRead; i1++) {
                    // The & 0xFF stops a negative byte from sign-extending across the higher bits.
                    BigInteger val = BigInteger.valueOf((short)(readBuf[i1] & 0xFF)).shiftLeft(8 * i1);
                    offVal = offVal.or(val);
            }
            // 1099511627775 is 2^40 - 1, so the low 40 bits give the data offset and the bits from
            // 40 up give the size.
            long dataOffset = offVal.and(BigInteger.valueOf(1099511627775L)).longValue();
            long dataSize = offVal.shiftRight(40).longValue();
            
            TileRecord tileRecord = new TileRecord();
            tileRecord.start = dataOffset;
            tileRecord.end = tileRecord.start + dataSize;

            // The content type depends only on the configured image extension, not on the tile
            // bytes.
            if (_tileImgExtn != null && _tileImgExtn.equalsIgnoreCase(strings[3])) {
                tileRecord.contentType = (strings[5]);
            } else {
                tileRecord.contentType = (strings[4]);
            }
            return tileRecord;
        }

        /*
         * Reads five bytes at the offset and converts them with toLong.
         */
        private long readPackedLong(RandomAccessFile f, long offset) throws IOException {
            byte readBuf[] = new byte[5];
            f.seek(offset);
            f.read(readBuf);
            return toLong(readBuf);
        }

        private long computeOffset(int level, long row, long col) {
            //Calculate relative row and col Id based on tiles per bundle
            long r = row - (row / bundleRows) * bundleRows;
            long c = col - (col / bundleCols) * bundleCols;
            // Tiles are numbered row-major from 1, e.g. row 130, col 5 gives r 2, c 5 and tileId 5
            // + 256 + 1 = 262.
            long tileId = (c + (r * bundleRows)) + 1;  //+1 since tileid starts with 1
            if (tileId < 0) {
                throw new IllegalArgumentException(strings[0]);
            }
            int nIndexInPacket = 1024;
            // Splitting into packets of 1024 and recombining gives (tileId - 1) * 8, since
            // packetIndex * 1024 + indexInPacket equals tileId - 1.
            long packetIndex = ((tileId  - 1) / nIndexInPacket);
            long indexInPacket = ((tileId - 1) % nIndexInPacket);            
            int offPacketSize = 8;
            int nPackets = 5;
            // 20 + 44 is the same 64-byte header that generateTileMap skips; for tileId 262 the
            // result is 64 + 261 * 8 = 2152.
            return (4 * nPackets) + packetIndex * nIndexInPacket * offPacketSize +
                    indexInPacket * offPacketSize + 44;
        }

        /**
         * Builds the path of a bundle; bundleRow and bundleCol should be at the beginning of the bundle.
         * A non-empty bundleName is appended after 8-digit row and column parts.
         */
	private String getBundlePath(String layerPath, int level, int bundleRow, int bundleCol, String bundleName) {
            StringBuilder sb = new StringBuilder(layerPath);
            sb.append(File.separator);
            String levelPrefix = "";
            String sLevel = String.valueOf(level);
            if (level < 10){
                sLevel = levelPrefix + sLevel;
            }

            sb.append(levelPrefix).append(sLevel).append(File.separator);
            if (bundleName != null && bundleName.length() > 0) {
                sb.append(levelPrefix).append(toHexString(bundleRow, 8)).append(levelPrefix).append(toHexString(bundleCol, 8));
                sb.append(levelPrefix).append(bundleName);
            } else {
                // Without a bundle name, row and column are each written by toHexString at width
                // 4, forming the base name that callers extend.
                sb.append(levelPrefix).append(toHexString(bundleRow, 4)).append(levelPrefix).append(toHexString(bundleCol, 4));
            }
            return sb.toString();
            
	}

    @Override
    public TileMap generateTileMap(String layer, int level, long row, long column, short width, short height) {
            //Row and Col will be relative to beginning of layer not to the bundle on disk
            if (row < 0){row = 0;}
            if (column < 0){column = 0;}
            if (width < 0){width = 8;}
            if (height < 0){height = 8;}
            // startCol and startRow are positions inside the bundle, e.g. column 120 stays 120 and
            // column 300 becomes 44.
            short startCol = (short)(column - (column / (long)bundleCols) * (long)bundleCols); //starting col local to the bundle which begins at column
            short startRow = (short)(row - (row / bundleRows) * bundleRows); //starting row local to the bundle
            short endCol = (short)(startCol + (width - 1));
            short endRow = (short)(startRow + (height - 1));
            int bundleOrigRow = (int)(row / bundleRows) * bundleRows; //bundle pointer to beginning tile in bundle in col/row terms
            int bundleOrigCol = (int)(column / bundleCols) * bundleCols;

            int bundlePixelWidth = bundleRows;
            int bundlePixelHeight = bundleCols;
            boolean isTruncated = false;
            // A window running past the bundle edge is cut at index 127 and flagged, e.g. startCol
            // 120 with width 16 gives endCol 135, clamped to 127, and a location width of 8.
            if (endCol >= bundleCols ){
                endCol = (short)(bundlePixelWidth - 1);
                isTruncated = true;
            }
            if (endRow >= bundlePixelHeight ){
                endRow = (short)(bundlePixelHeight - 1);
                isTruncated = true;
            }
            Location location = new Location(column, row, width, height);
            if(isTruncated){
                location = new Location(column, row,
                        (short)(endCol - startCol + 1),
                        (short)(endRow - startRow + 1));
            }
            // Holds the whole index without its header: 128 * 128 entries of 8 bytes, 131072
            // bytes, with entry k at byte 8 * k.
            byte[] bundleData = new byte[bundlePixelWidth * bundlePixelHeight * entrySize];
            long headerSize = 64l;
            long fileIndexOffset = headerSize;
            // Only the index from the first requested tile onward is read; earlier entries stay
            // zero, and every entry the loop reads lies at or after this one.
            long targetOffset = computeOffset(level, row, column);
            File bundleFile = null;
            RandomAccessFile irf = null;
			try{
                            String bundlePath = getBundlePath(getLayerDir(layer), level, bundleOrigRow, bundleOrigCol, null);
                            bundleFile = new File(bundlePath + strings[1]);
                            irf = new RandomAccessFile(bundleFile, "");

                            //read the index record
                            byte buf[] = new byte[(int)((entrySize * bundlePixelWidth * bundlePixelHeight) + headerSize - targetOffset)];
                            try{
                                irf.seek(targetOffset);
                                irf.read(buf);
                                irf.close();
                                irf = null;
                            }catch(IOException ignore){}
                            // Subtracting the 64-byte header puts each entry back at byte 8 * k of
                            // bundleData.
                            System.arraycopy(buf, 0, bundleData,(int)( targetOffset - fileIndexOffset), buf.length);
                        }catch(Exception ex){
                            //A missing or unreadable bundle leaves its tiles marked as unavailable in the map
                        }finally{
                            
                            if(irf != null){
                                try{
                                    irf.close();
                                }catch(IOException ignore){}
                            }
                        }
            ArrayList<Byte> tileMapAvailMask = new ArrayList(location.getWidth() * location.getHeight());
            boolean isPartiallyCached = false;
            long endByteOff = 0l;
            long startByteOff = 0l;
            for(int row1= startRow; row1 <= endRow; row1++){
                // Both branches give 8 * (row1 * 128 + startCol), the entry of the row's first
                // requested column.
                if(row1 > 0){
                    startByteOff = (((row1 * bundleRows) + (startCol+1)) * entrySize) - entrySize;
                    endByteOff = startByteOff + entrySize;
                }else{
                    //No need to multiply by  bundleRows if we are getting the first row
                    startByteOff = ((startCol+1) * entrySize) - entrySize;
                    endByteOff = startByteOff + entrySize;
                }

                for(int col1= startCol; col1 <= endCol; col1++){
                    // read the index entry of this col in the row we are interested in
                    BigInteger mask = new BigInteger(new byte[]{0x00});
                    int shift = 0;
                    for(long i = startByteOff; i < endByteOff; i++){
                        mask = mask.or(BigInteger.valueOf((short)(bundleData[(int)i] & 0xFF)).shiftLeft(8 * shift));
                        shift++;
                    }
                    // These are the bits from 40 up, the ones readIndexEntry treats as the size,
                    // so a nonzero value means the tile has data.
                    long offset = mask.shiftRight(40).longValue();
                    if(offset > 0l){
                            isPartiallyCached = true;
                            // Mask bytes are appended row by row and, within a row, column by
                            // column, so their count matches the location's width times height.
                            tileMapAvailMask.add((byte)1);
                    }else{
                           tileMapAvailMask.add((byte)0);
                    }
                    // Entries in a row are contiguous, so the window just slides forward by 8
                    // bytes.
                    startByteOff = endByteOff;
                    endByteOff = startByteOff + entrySize;
                }
            }
            return new TileMap(isPartiallyCached, isTruncated, location, tileMapAvailMask);
	}
}
