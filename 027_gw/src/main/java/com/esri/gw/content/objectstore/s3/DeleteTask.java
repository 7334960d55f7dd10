/*
 * Deletes one S3 object, as a Runnable, through the owning store's client and bucket. It takes the
 * key from the object summary and logs any exception from the delete with that key instead of
 * throwing it.
 */
package com.esri.gw.content.objectstore.s3;

import com.amazonaws.services.s3.model.S3ObjectSummary;

class DeleteTask implements Runnable {

	final S3ObjectStore owner;
	final S3ObjectSummary obj;
	
	private static final String messagePrefix = decode("");

	/*
	 * XOR-decodes a text with a five-value rotating key.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters, so index 7 takes the same key as index 2,
			// which is 24.
			switch (i % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 13;
				break;
			case 2:
				key = 24;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	DeleteTask(S3ObjectStore owner, S3ObjectSummary obj) {
		this.owner = owner;
		this.obj = obj;
	}

	@Override
	public void run() {
		String key = obj.getKey();
		try {
			owner.client.deleteObject(owner.bucket, key);
		} catch (Exception e) {
			// The error message is the decoded prefix followed directly by the object's key.
			S3ObjectStore.log.error(messagePrefix + key, e);
		}
	}
	
}
