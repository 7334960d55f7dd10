package com.esri.arcgis.discovery.persistence.objectstore;

/**
 * Key-based storage of objects in a cloud bucket or container, as the portal's administration
 * checks and uses a cloud content or backup store.
 */
public interface IObjectStore {

    /** Whether the bucket (container) of that name exists and can be reached. */
    boolean bucketExists(String bucket) throws ObjectStoreException;

    /** Throws when an object cannot be written to and deleted from the store. */
    void checkForWritePermissions() throws ObjectStoreException;

    /** The object of that key; ObjectNotFoundException when there is none. */
    Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException;

    /** Writes the data as the object of that key. */
    void put(String data, String key) throws ObjectStoreException;

    /** Deletes the object of that key; ObjectNotFoundException when there is none. */
    void delete(String key) throws ObjectStoreException, ObjectNotFoundException;
}
