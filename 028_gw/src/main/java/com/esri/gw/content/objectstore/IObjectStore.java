package com.esri.gw.content.objectstore;

import java.io.File;
import java.io.InputStream;

/**
 * Key-based storage of objects, files and streams. A multi-part upload runs in order: create
 * returns an uploadId, putPart is called with that id for each part, getParts reports the part
 * numbers received so far, and the upload ends with either commit or cancel. Methods that read,
 * change or delete a single existing key may throw ObjectNotFoundException as well as
 * ObjectStoreException, while exists reports a missing key by returning false. deleteTree and keys
 * take a prefix rather than a full key.
 */
public interface IObjectStore {

    /**
     * Writes an object identified by a key to the object store.
     * @param -
     *            a key (typically a file path)
     * @param -
     *            an object
     * @exception -
     *                if there's a problem
     */
    public abstract void put(String key, Object object) throws ObjectStoreException;

    /**
     * Writes a file to the content store.
     * 
     * @param -
     *            a key
     * @param -
     *            fileFrom where to read the content
     * @exception -
     *                if there's a problem
     */
    public abstract void put(String key, File file) throws ObjectStoreException;

    /**
     * Writes an input stream to the content store.
     * @param -
     *            a key
     * @param -
     *            inputStream to read the content from
     * @exception -
     *                if there's a problem
     */
    default void put(String key, InputStream inputStream) throws ObjectStoreException {
        put(key, inputStream, -1L);
    }

    /** Writes an input stream of the given length (-1: unknown) to the content store; a store implements this or the form above. */
    default void put(String key, InputStream inputStream, long length) throws ObjectStoreException {
        put(key, inputStream);
    }

     /**
     * Starts a multi-part upload to the content store.
     * @param - 
     *            a key
     * @return - an uploadID to be passed with each part and the final commit
     * @exception -
     *                if there's a problem
     */
    public abstract String create(String key) throws ObjectStoreException;
    
    /**
     * Writes a part to the content store.
     * 
     * @param - a key
     * @param - an uploadId identifying the upload
     * @param - the partNumber
     * @param - inputStream to read the content from
     * @param - the size of the inputStream
     * 
     * @exception -
     *                if there's a problem
     */
    public abstract void putPart(String key, String uploadId, int partNumber, InputStream inputStream, long size) throws ObjectStoreException;

    /**
     * Get a list of parts
     * @param key - a key
     * @param uploadId - an uploadId identifying the upload
     * 
     * @return the list of parts uploaded for key
     */
    public abstract int[] getParts(String key, String uploadId) throws ObjectStoreException;
   
    /**
     * Commits a multipart upload
     * @param key - a key
     * @param uploadId - an uploadId identifying the upload
     */
    public abstract void commit(String key, String uploadId) throws ObjectStoreException;
   
    /**
     * Marks an upload as cancelled
     * @param key - a key
     * @param uploadId - an uploadId identifying the upload
     */
    public abstract void cancel(String key, String uploadId) throws ObjectStoreException;
    
    /**
     * Gets an object identified by a key from the content store.
     * @param - a key
     * @exception -
     *                if there's a problem or the object doesn't exist
     */
	public abstract Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException;
    
    /**
     * Gets an object identified by a key from the content store using it's
     * corresponding InputStream.
     * @param -
     *            a key
     * @return - an InputStream
     * @exception -
     *                if there's a problem
     * 
     */

	public abstract InputStream getAsInputStream(String key) throws ObjectStoreException, ObjectNotFoundException;

    /**
     * Gets information about an object on the content store.
     * @param -
     *            a key
     * @return - an ObjectStoreObjectInfo
     * @exception -
     *                if there's a problem
     * 
     */
	public abstract ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException, ObjectNotFoundException;

    /**
     * Deletes an object from the content store.
     * @param -
     *            a key
     * @exception -
     *                if there's a problem
     */
    public abstract void delete(String key) throws ObjectStoreException, ObjectNotFoundException;
    
    /**
     * Deletes everything in a 'folder' and all sub-folders.
     * @param -
     *            a prefix
     */
    public abstract void deleteTree(String prefix) throws ObjectStoreException, ObjectNotFoundException;
    
    /**
     * Checks if an object exists on the content store.
     * @param -
     *            a key
     * @return - true if it exists
     * @exception -
     *                if there's a problem
     */
    public abstract boolean exists(String key) throws ObjectStoreException;
    
    /**
     * Gets the length of an object
     * @param -
     *            a key
     * @return - the length of the object
     * @exception -
     *                if there's a problem
     */
    public abstract long length(String key) throws ObjectStoreException, ObjectNotFoundException;

    /**
     * This method lists all the items matching the key prefix.
     * @param -
     *            the prefix to use when querying the object store
     * @return - a list of object keys
     * @exception -
     *                if there's a problem
     */
   
    public abstract String[] keys(String prefix) throws ObjectStoreException;
  
    /**
     * Renames an object
     * @param -
     *            old key to use when querying the object store
     * @param -
     *            new key to use when querying the object store
     * @exception -
     *                if there's a problem
     */
  
    public abstract void rename(String oldKey, String newKey) throws ObjectStoreException, ObjectNotFoundException;

    /**
     * Returns a URL for the object at key; a missing key can be reported as
     * ObjectNotFoundException.
     */
    public abstract String getUrl(String key) throws ObjectStoreException, ObjectNotFoundException;
    
    /**
     * Overload of getUrl that also takes a count of minutes, passed as an int.
     */
    public abstract String getUrl(String key, int minutes) throws ObjectStoreException, ObjectNotFoundException;

    /**
     * Returns a stream over the part of the object between the from and to offsets; the caller
     * receives the stream and should close it once done.
     */
    public abstract InputStream getRangeInputStream(String key, long from, long to) throws ObjectStoreException,
            ObjectNotFoundException;

}
