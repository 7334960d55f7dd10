/*
 * Records one named file's start position and size, both Long.MIN_VALUE until set, and renders
 * them as a pipe-separated line ending in the file's inclusive end offset.
 */
package com.esri.gw.tools.metadata;

import com.esri.gw.tools.kml.node.Node;

class FileEntry {
    private final String fileName;
    /**
     * Long.MIN_VALUE marks "not set"; toString does not check for it.
     */
    private long filePosition = Long.MIN_VALUE;
    private long fileSize = Long.MIN_VALUE;

    public FileEntry(String fileName) {
        this.fileName = fileName;
    }

    public long getFilePosition() {
        return filePosition;
    }

    public void setFilePosition(long filePosition) {
        this.filePosition = filePosition;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        int count = TpkMetadata.callCount;
        // The end is inclusive: position 100 with size 10 gives "name|100|109" and a newline.
        String line = fileName + "|" + filePosition + "|" + (filePosition + fileSize - 1) + "\n";
        if (Node.branchFlag) {
            count++;
            TpkMetadata.callCount = count;
        }
        return line;
    }

}
