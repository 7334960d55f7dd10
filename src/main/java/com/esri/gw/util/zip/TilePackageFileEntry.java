package com.esri.gw.util.zip;

/**
 * Where a file lies inside a tile package: its name, the position of its entry and its size,
 * written as one line of the package's index.
 */
public class TilePackageFileEntry {
    private final String filename;
    private long filePosition;
    private long fileSize;

    public TilePackageFileEntry(String filename) {
        this.filename = filename;
    }

    public void setFilePosition(long filePosition) {
        this.filePosition = filePosition;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return filename + "," + filePosition + "," + fileSize + "\n";
    }
}
