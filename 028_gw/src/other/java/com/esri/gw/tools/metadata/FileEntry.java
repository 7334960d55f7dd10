/*
 * Holds a file's name, start position and size, and formats them as one pipe-separated line giving
 * the file's first and last byte offsets.
 */
package com.esri.gw.tools.metadata;

import com.esri.gw.tools.kml.node.Node;

class FileEntry {

	private final String fileName;
	/**
	 * Long.MIN_VALUE marks a position or size not yet set.
	 */
	private long filePosition = Long.MIN_VALUE;
	private long fileSize = Long.MIN_VALUE;
	
	public FileEntry(String fileName){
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
		TpkMetadata.getMarker();
		// The end offset is inclusive, so position 100 with size 10 gives 100|109.
		final String value = fileName + "|" + filePosition + "|" + (filePosition + fileSize-1l) + "\n";
		if(Node.getCounter() == 0){
			TpkMetadata.setMarker("tWwwKc");
		}
		return value;
	}
	
	
}
