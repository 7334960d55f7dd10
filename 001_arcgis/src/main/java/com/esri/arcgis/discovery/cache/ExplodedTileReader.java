/*
 * Serves tiles stored one file per tile, with each path built from the layer directory, the level,
 * and the row and column written by toHexString at width 8. readMapTile picks the file suffix and
 * content type from the configured image extension. When only a map name is set, it tries one
 * suffix and falls back to another; with neither set, it opens the bare path. Files are opened
 * through cacheRandomAccessFileFactory, and a not-found or runtime failure makes readMapTile
 * return null. isSuperTileLocked checks for a marker file at the super-tile's origin, and
 * generateTileMap offers no map.
 */
package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileNotFoundException;

public class ExplodedTileReader extends TileReader{

    private static final String[] strings;

    // Strings are stored XOR-masked with a five-value repeating key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        int[] key = {102, 13, 124, 61, 52};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            strings[i] = new String(chars).intern();
        }
    }
    
    public ExplodedTileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader)
	{
	    super(cacheDir, mapName, tileImgExtn, cacheHeader);
	}

    public ExplodedTileReader(String cacheDir)
    {
	super(cacheDir);
    }


	@Override
	public Tile readMapTile(String layer, int level, int row, int col) throws Exception
	{
		if(layer == null){
			layer = strings[6];
		}
		String tilePath = getTilePath(getLayerDir(layer), level, row, col);
		CacheRandomAccessFile raf = null;
		String contentType;

			try{
				if(_tileImgExtn != null || _mapName != null)
				{
					String path;
					if(_tileImgExtn != null)
					{
						path = tilePath + "" + _tileImgExtn;
						raf = cacheRandomAccessFileFactory.connect(path);
						if(_tileImgExtn != null &&
							_tileImgExtn.equalsIgnoreCase(strings[5])){
							contentType = strings[2];
						}else{
							// For other extensions the type is a fixed prefix followed by the
							// extension as configured.
							contentType = strings[1] + _tileImgExtn;
						}
					}else
					{

							try{
								path = tilePath + strings[7];
								raf  = cacheRandomAccessFileFactory.connect(path);
								contentType = strings[0];
							}catch(RuntimeException re){
								path = tilePath + strings[3];
								raf  = cacheRandomAccessFileFactory.connect(path);
								contentType = strings[8];
							}
					}

				}else
				{
					raf = cacheRandomAccessFileFactory.connect(tilePath);
					contentType = strings[4];
				}

				// The opened file is handed to Tile with its modification time; it is closed here
				// only on failure.
				return new Tile(raf, contentType, raf.lastModified());
			}catch(FileNotFoundException | RuntimeException ex){
				if(raf != null) {
					raf.close();
				}
				return null;
			}
	}

	private String getTilePath(String layerPath, int level, int row, int col) {

		StringBuilder sb = new StringBuilder(layerPath);
		sb.append("");
		String levelPrefix = "";
		String sLevel = String.valueOf(level);
		if (level < 10){
			sLevel = levelPrefix + sLevel;
		}
                sb.append(levelPrefix).append(sLevel).append("").append("");
                sb.append(toHexString(row, 8));
                sb.append("").append("");
                sb.append(toHexString(col, 8));
                
		return sb.toString();
	}

	@Override
	public boolean isSuperTileLocked(String layer, int level, int row, int col) throws Exception {
            // Super-tiles span 4096 divided by the tile size, e.g. 16 tiles for a size of 256, so
            // row 40 rounds down to 32.
            int superTileCols = 4096 / _tileCols;
            int superTileRows = 4096 / _tileRows;
            int superTileCol = col / superTileCols * superTileCols;
            int superTileRow = row / superTileRows * superTileRows;
            String superTilePath = getTilePath(getLayerDir(layer), level, superTileRow, superTileCol) + strings[9];
            File f = new File(superTilePath);
            return f.exists();
	}

        @Override
        public TileMap generateTileMap(String layer, int level, long row, long column, short width, short height) {
            return null;
    }
}
