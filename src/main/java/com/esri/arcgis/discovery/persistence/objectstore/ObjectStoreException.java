package com.esri.arcgis.discovery.persistence.objectstore;

/** A failure of the object store, naming the bucket (container) it happened on. */
public class ObjectStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String bucketName;

    public ObjectStoreException(String message, String bucketName) {
        this(message, bucketName, null);
    }

    public ObjectStoreException(String message, String bucketName, Throwable cause) {
        super(message, cause);
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
