/*
 * Deletes one stored object by key from an S3ObjectStore's bucket, as a task run on a thread pool;
 * a failure is logged, not thrown, so other queued deletions continue.
 */
package com.esri.gw.content.objectstore.s3;

import org.jets3t.service.model.StorageObject;

class ObjectDeleter implements Runnable {
	
	final StorageObject toDelete;
	final S3ObjectStore s3store;
	
	ObjectDeleter(S3ObjectStore s3store, StorageObject toDelete)	{
		this.s3store = s3store;
		this.toDelete = toDelete;
	}
	
	@Override
	public void run() {
				
		String key = toDelete.getKey();
		
		try	{
			this.s3store.service.deleteObject(this.s3store.bucket, key);
		} catch (Exception e) {
			// The key is appended to the log prefix to identify which object failed.
			S3ObjectStore.log.error(LOG_PREFIX+key, e);
		}
	}

	private static final String LOG_PREFIX = decode("");
	
	// Removes the XOR mask from an encoded message string.
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 15;
					break;
				default:
					mask = 31;
					break;
			}
			// The mask cycles by index modulo 5, so the pattern repeats every five characters.
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
