/*
 * Wraps one ObjectStoreClient and gives subclasses and package code bucket-scoped operations. Each
 * method that names a bucket first switches the client to that bucket, then creates, tests or
 * reads through it. The selected bucket stays set on the shared client after the call returns.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.esri.arcgis.objectstore.ObjectStoreException;
import com.esri.arcgis.objectstore.clients.ObjectStoreClient;

import java.io.InputStream;

/**
 * The <code>CloudObjectStoreHelper</code> defines helper methods for bucket
 * and object operations on an object store client.
 */
public class CloudObjectStoreHelper {
    /**
     * Every operation goes through this single client, including its current-bucket selection.
     */
    private ObjectStoreClient storeClient = null;

    public CloudObjectStoreHelper(ObjectStoreClient objectStoreClient) {
        this.storeClient = objectStoreClient;
    }

    /**
     * Returns true on every normal return, and failures arrive as ObjectStoreException instead.
     */
    protected boolean createbucket(final String bucketName) throws ObjectStoreException {
        selectBucket(bucketName);
        storeClient.createBucket();
        return true;
    }

    /**
     * Selects no bucket, so the source key is read from whichever bucket this client was last
     * switched to.
     */
    protected void copy(final String srcKey, ObjectStoreClient destObjectStoreClient, final String destKey) throws ObjectStoreException {
        storeClient.copyObjectTo(srcKey, destObjectStoreClient, destKey);
    }

    protected boolean bucketExists(final String bucketName) throws ObjectStoreException {
        selectBucket(bucketName);
        return storeClient.bucketExisted();
    }

    protected boolean exists(final String bucketName, final String key) throws ObjectStoreException {
        selectBucket(bucketName);
        return storeClient.exists(key);
    }

    protected InputStream getAsInputStream(final String bucketName, final String fileName) throws ObjectStoreException {
        selectBucket(bucketName);
        return storeClient.getObjectAsInputStream(fileName);
    }

    /**
     * Changes the client's current bucket, which later calls, including copy, keep using.
     */
    private void selectBucket(String bucketName) throws ObjectStoreException {
        storeClient.changeBucket(bucketName);
    }
}
