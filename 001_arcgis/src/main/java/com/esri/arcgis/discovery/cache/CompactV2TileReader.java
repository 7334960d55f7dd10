package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CompactV2TileReader extends TileReader {

	private static final int entrySize	= 8; // number of bytes to represent tile entry
	
	private class TileEntry {
		long	start;
		long	end;
		String	format;
		
		TileEntry() {
			start	= 0;
			end		= 0;
			format	= null;
		}
	}

     public CompactV2TileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader) {
        super(cacheDir, mapName, tileImgExtn, cacheHeader);
	}
	
	public CompactV2TileReader(String cacheDir) {
		super(cacheDir);
	}

	@Override
    public Tile readMapTile(String refMapName, int zoomLevel, int y, int x) throws Exception
    {
        CacheRandomAccessFile	  cacheStream			= null;
        String					  cacheFilePath 		= null;
        try {
            // use the default layer when none is given
            if(refMapName == null) {
                refMapName = strings[4];
            }

            int normRow	= (int)((y / _tileRows) * _tileRows);
            int normCol = (int)((x / _tileCols) * _tileCols);
            // find the directory from layer name
            String layerDirPath = getLayerDir(refMapName);
            cacheFilePath = buildTilePath(layerDirPath, zoomLevel, normRow, normCol, null);
            File cacheFilePtr = new File(cacheFilePath + strings[3]);
		
            cacheStream = cacheRandomAccessFileFactory.connect(cacheFilePtr.getPath());
            // Byte offset into index to locate tile entry 
            long indexOffset = this.computeIndexOffset(zoomLevel, y, x);
            // Get tile entry structure
            TileEntry tileEntry	= this.readTileEntry(cacheStream, indexOffset);
            // Bytes to read from tile entry
            int lenToRead = (int) (tileEntry.end - tileEntry.start);
			
            // read tile image if available
            if (lenToRead == 0) { 
                throw new FileNotFoundException();
            } else {
                return new Tile(cacheStream, tileEntry.start, lenToRead, tileEntry.format);
            }
        } catch (FileNotFoundException | RuntimeException e) {
            // tile not available: release the file and report no tile
            if (cacheStream != null) {
                cacheStream.close();
            }
            return null;
        }
	}
	
	
	// Whether the lock file of the super tile exists
	@Override
	public boolean isSuperTileLocked(String refMapName, int zoomLevel, int y, int x)  throws Exception
	{
		String cacheFilePath = null;
	    
		int superTileCols = 4096 / _tileCols;
		int superTileRows = 4096 / _tileRows;
		int superTileXOffset = (x / superTileCols) * superTileCols;
		int superTileYOffset = (y / superTileRows) * superTileRows;

		// Locate the tile to read
		String layerFolderPath = getLayerDir(refMapName);
		cacheFilePath = buildTilePath(layerFolderPath, zoomLevel, superTileYOffset, superTileXOffset, strings[7]);

		File cacheFile = new File(cacheFilePath);
		return cacheFile.exists();
	}
	
	// read tile to get the offset/length of tile image data
	private TileEntry readTileEntry(CacheRandomAccessFile accessStream, long offset) throws IOException
	{
		long startOffset	= 0;
		long endOffset		= 0;
		long packetLength	= 0;
		String format		= null;
		
		byte[] tileBlock = accessStream.read(offset, offset + entrySize);
		BigInteger tileEntry = new BigInteger(new byte[] { 0x0 });
		
		for (int i=0; i<entrySize;i++) {
            tileEntry = tileEntry.or(BigInteger.valueOf((short) (tileBlock[i] & 0xFF)).shiftLeft(8*i));
		}
		
        startOffset = tileEntry.and(BigInteger.valueOf(0xFFFFFFFFFFl)).longValue();// lower 40bits
		packetLength = tileEntry.shiftRight(40).longValue();
		endOffset	 = startOffset + packetLength;
		
		// determine tile type
		if( _tileImgExtn != null && _tileImgExtn.equalsIgnoreCase(strings[1]) ) {
			format = strings[0];
		}
		else{
			format = strings[2];
		}

		TileEntry entry = new TileEntry();
		entry.start		= startOffset;
		entry.end		= endOffset;
		entry.format	= format;
		
		return entry;
	}//readTileEntry
	
	// Compute byte offset of the tile's index entry in the bundle file
	private long computeIndexOffset(int zoomLevel, long row, long col) {
		long rowNorm = (row / _tileRows)  * _tileRows;
		long colNorm = (col / _tileCols)  * _tileCols;
		// 1-based position of the tile inside the bundle
		long tileIndex = 1 + (_tileCols * (row - rowNorm) + (col - colNorm));

		if (tileIndex < 0) // Signals this tile is not in the cache area
		{
			throw new IllegalArgumentException(strings[5]);
		}		
		
		int blockSize = 1024;
		long baseIndexOffset = 20 + (tileIndex - 1) / blockSize * (blockSize * entrySize) + (tileIndex - 1) % blockSize * entrySize + 44;
		
		return baseIndexOffset;
	}
	// build the full file path
	private String buildTilePath(String folderPath, int zoomLevel, int rowIndex, int colIndex, String super_extn)
	{
		StringBuilder filePath = new StringBuilder(folderPath);
		filePath.append(File.separator);
		
		String levelFolder = String.valueOf(zoomLevel);
		if (zoomLevel < 10)
		{
			levelFolder = "" + levelFolder;
		}
	
		filePath.append("" + levelFolder + File.separator);
		// if super tile
		if((super_extn != null) && (super_extn.length() > 0))
		{
			filePath.append("").append(toHexString(rowIndex, 8)).append("").append(toHexString(colIndex, 8));
			filePath.append("").append(super_extn);		
		}
		else{
			filePath.append("").append(toHexString(rowIndex, 4)).append("").append(toHexString(colIndex, 4));
		}
		
		return filePath.toString();
	}//buildTilePath

    @Override
	public TileMap generateTileMap(String refMapName, int zoomLevel, long startRowIndex, long startColIndex, short width, short height) {
		if ( startRowIndex < 0 )
			startRowIndex = 0;
		if ( startColIndex < 0 )
			startColIndex = 0;		

		if(width < 0 )
			width = 8;
		if(height < 0 )
			height = 8;
		
		// normalize start row/col offset
		short colOffset1st = (short) (int) (startColIndex - (startColIndex / _tileCols) * _tileCols);
		short rowOffset1st = (short) (int) (startRowIndex - (startRowIndex / _tileRows) * _tileRows);
		// compute ending row and col index of defined tile map contained in current tile
		// and max size of the tile
		short colOffsetEnd	= (short)(colOffset1st + (width - 1));
		short rowOffsetEnd	= (short)(rowOffset1st + (height - 1));
		
		short zTileSizeY = (short)_tileRows;
		// tile map reaching outside the tile?
		boolean isUndefinedBySize = false;
		// getting beyond right edge?
		if(colOffsetEnd >= _tileCols) {
			colOffsetEnd			= (short)(_tileCols - 1);
			isUndefinedBySize = true;// clipped to the tile
		}
		// getting beyond bottom edge?
		if(rowOffsetEnd >= _tileRows) {
			rowOffsetEnd			= (short)(_tileRows - 1);	
			isUndefinedBySize = true;// clipped to the tile
		}

		Location tileLocation = new Location(startColIndex, startRowIndex, width, height);
		
		if ( isUndefinedBySize )
			tileLocation = new Location(startColIndex, startRowIndex, (short)(colOffsetEnd - colOffset1st + 1), (short)(rowOffsetEnd - rowOffset1st + 1));
		
		long lowerIndexOffset = 64;
		long upperIndexOffset = lowerIndexOffset;
		long baseIndexOffset = this.computeIndexOffset(zoomLevel, startRowIndex, startColIndex); // index offset by given location
		
		byte[] extractedBytes = new byte[zTileSizeY * zTileSizeY *  entrySize];
		int normRow = (int)(startRowIndex / _tileRows);
		int normCol = (int)(startColIndex / _tileCols);

		CacheRandomAccessFile cacheStream	= null;
		try {
			byte[] indexChunk = new byte[0];
			// find the directory to read file
			String layerDir = getLayerDir(refMapName);
			String cacheFilePath = buildTilePath(layerDir, zoomLevel, normRow * _tileRows, normCol * _tileCols, null);
			File	 cacheFilePtr = new File(cacheFilePath + strings[6]);

			cacheStream = cacheRandomAccessFileFactory.connect(cacheFilePtr.getPath());

			try {
				indexChunk = cacheStream.read((int) baseIndexOffset, (int) (_tileRows * _tileCols * entrySize + lowerIndexOffset - 1));
				// close cache stream
				cacheStream.close();
				cacheStream = null;
			} catch (IOException ioe) {
				// leave the index chunk empty
			}
			System.arraycopy(indexChunk, 0, extractedBytes, (int) (baseIndexOffset - lowerIndexOffset), indexChunk.length);
		} catch (Exception ex) {
			// unreadable index: report the tiles as not cached
		}finally {
			try {
				if (cacheStream != null) {
					 cacheStream.close();
				}
			}
			catch(IOException ef)
			{
				// nothing more to release
			}
		}

		boolean hasCachedTile = false;
		byte			value;
		// fill in map tile
		List<Byte> tileBuffer = new ArrayList<Byte>(tileLocation.getWidth() * tileLocation.getHeight());
		for(short y=rowOffset1st; y<=rowOffsetEnd; y++) {
			// compute 'relative' byte offset to tile index for current line!
			long tileIndexStart;
			if(y >  0)
				tileIndexStart = (y * _tileRows + (colOffset1st + 1)) * entrySize - entrySize;
			else
				tileIndexStart = (colOffset1st + 1) * entrySize - entrySize;
			long tileIndexEnd = tileIndexStart + entrySize - 1;
			for(short x=colOffset1st; x<=colOffsetEnd; x++) {
				BigInteger dataStartOffsets = new BigInteger(new byte[] { 0x0 });
				// extract eight byte tile index
				for (int i = 0, p = (int)tileIndexStart; p <= tileIndexEnd; i++, p++)
					dataStartOffsets = dataStartOffsets.or(BigInteger.valueOf((short) (extractedBytes[p] & 0xFF)).shiftLeft(8*i));
				long dataSize = dataStartOffsets.shiftRight(40).longValue();
				
				if(dataSize <= 0)// cache location
				{
					// tile not found in cache
					value = 0;
					tileBuffer.add(Byte.valueOf(value));
				}
				else{
					// tile found in cache
                   	value = 1;
					tileBuffer.add(Byte.valueOf(value));
					hasCachedTile = true;
				}
				tileIndexStart = tileIndexEnd + 1;
				tileIndexEnd += entrySize;
			}
		}
		
		return new TileMap(hasCachedTile, isUndefinedBySize, tileLocation, tileBuffer);
	}

	private static final String[] strings;
	static {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	// XOR each character with a five-value repeating key
	private static String decode(String operand) {
		char[] chars = operand.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 106;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
