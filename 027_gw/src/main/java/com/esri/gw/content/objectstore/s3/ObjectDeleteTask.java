/*
 * Deletes one S3 object, named by a listing summary, from the store's bucket as a Runnable task; a
 * failed delete is logged rather than thrown.
 */
package com.esri.gw.content.objectstore.s3;

import com.amazonaws.services.s3.model.S3ObjectSummary;

class ObjectDeleteTask implements Runnable {
    final S3ObjectSummary summary;
    final S3ObjectStore store;

    ObjectDeleteTask(S3ObjectStore store, S3ObjectSummary summary) {
        this.store = store;
        this.summary = summary;
    }

    @Override
    public void run() {
        String objKey = summary.getKey();
        try {
            store.client.deleteObject(store.bucket, objKey);
        } catch (Exception e) {
            S3ObjectStore.log.error(errorPrefix + objKey, e);
        }
    }

    private static final String errorPrefix = decode("");

    // decodes an encoded message text
    private static String decode(String encoded) {
        int[] key = {72, 43, 110, 48, 32};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with the key entry at i mod 5, so the key repeats every five
            // characters and the sixth char reuses 72.
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
