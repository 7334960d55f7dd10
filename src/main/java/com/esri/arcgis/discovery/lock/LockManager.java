package com.esri.arcgis.discovery.lock;

import com.esri.arcgis.discovery.logging.Logger;

/**
 * Hands out locks that all processes of a site respect. The blocking calls wait up to the timeout
 * and return null when the lock could not be had; the try calls return null at once.
 */
public interface LockManager {
    void initialize(LockManagerConnectionInfo info) throws Exception;

    void setLogger(Logger logger);

    Lock globalExclusiveLock(String path, long timeoutInMillis) throws Exception;

    Lock globalSharedLock(String path, long timeoutInMillis) throws Exception;

    Lock tryGlobalExclusiveLock(String path);

    Lock tryGlobalSharedLock(String path);

    void logLockConflictInfo(String lockPath, String clientInfo);
}
