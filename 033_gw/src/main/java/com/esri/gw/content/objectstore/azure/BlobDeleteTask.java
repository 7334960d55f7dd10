/*
 * Deletes one listed blob item as a Runnable, so deletions can be handed to other threads. It uses
 * the owning store's request options and operation context. Directory entries are skipped, and
 * failures are logged rather than thrown.
 */
package com.esri.gw.content.objectstore.azure;

import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.DeleteSnapshotsOption;
import com.microsoft.azure.storage.blob.ListBlobItem;

class BlobDeleteTask implements Runnable{
	final ListBlobItem obj;
	final AzureObjectStore objectStore;
	// decodes the log message prefix
	static{
		int[] keys = {83, 38, 77, 60, 19};
		char[] chars = "".toCharArray();
		for(int i=0;i<chars.length;i++) chars[i] = (char)(chars[i] ^ keys[i % 5]);
		messagePrefix = new String(chars).intern();
	}
	private static final String messagePrefix;

	BlobDeleteTask(AzureObjectStore objectStore, ListBlobItem obj) {
		this.objectStore = objectStore;
		this.obj = obj;
	}

	@Override
	public void run() {
		try {
			// Only non-directory items are cast and deleted; any other item type that is not a
			// CloudBlob fails the cast and is logged. INCLUDE_SNAPSHOTS removes the blob's
			// snapshots along with it.
			if (!(obj instanceof CloudBlobDirectory)) {
				CloudBlob blobToDelete = (CloudBlob) obj;
				blobToDelete.deleteIfExists(DeleteSnapshotsOption.INCLUDE_SNAPSHOTS, null, objectStore.reqOptions,
						objectStore.operationContext);
			}
		} catch (Exception e) {
			AzureObjectStore.a.error(messagePrefix + obj.getUri(), e);
		}
	}
}
