package com.esri.arcgis.discovery.lock.filesystem;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.CommonMessages;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File lock manager to handle Linux locks
 */
public class FSLockManagerLinux {

    /**
     * Lock file extension
     */
    public static final String LOCK_EXT = "";

    /**
     * Lock info file extension
     */
    public static final String INFO_EXT = "";

    /** File stream lock table */
    private static final ConcurrentHashMap<String, FSLock> lockMap = new ConcurrentHashMap<String, FSLock>();

    /** Object monitors for all lock files */
    private static final ConcurrentHashMap<String, Object> fileMonitors = new ConcurrentHashMap<String, Object>();

    private static Logger logger = null;

    /** Decoded string constants */
    private static final String[] stringTable;

    static {
        String[] encoded = { "", "", "", "" };
        String[] table = new String[4];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[index] = new String(chars).intern();
        }
        stringTable = table;
    }

    /**
     * Initialize the logger for the lock manager.
     *
     * @param lockMgrLogger logger for lock manager
     */
    public static void initLogger(Logger lockMgrLogger) {
        logger = lockMgrLogger;
    }

    /**
     * Blocking read lock and if successful, wait for the max wait time or until a shared lock is acquired. The acquired
     * read lock will allow concurrent read access to the file.
     *
     * @param filename name of the file to be read locked
     * @param waitTimeMillis lock wait time in milliseconds
     * @return a file stream lock or null if the lock can not be acquired within the wait time
     */
    public static FSLock readLock(String filename, long waitTimeMillis) throws Exception {
        return readLock(filename, waitTimeMillis, false);
    }

    /**
     * Blocking read lock and if successful, wait for the max wait time or until a shared lock is acquired. The acquired
     * read lock will allow concurrent read access to the file.
     *
     * @param filename name of the file to be read locked
     * @param waitTimeMillis lock wait time in milliseconds
     * @param bWriteLockInfo true to store lock info. Used for lock conflict analysis.
     * @return a file stream lock or null if the lock can not be acquired within the wait time
     */
    public static FSLock readLock(String filename, long waitTimeMillis, boolean bWriteLockInfo) throws Exception {
        int shdCount = FSLock.sharedCount;
        FSLock result = null;
        long iterationStart = System.currentTimeMillis();
        long endWaitTime = iterationStart + waitTimeMillis;

        try {
            while ((result = FSLockManagerLinux.tryReadLock(filename, bWriteLockInfo)) == null) {
                Thread.sleep(1000);
                if (System.currentTimeMillis() >= endWaitTime || shdCount != 0) {
                    if(logger != null){
                        logger.debug(CommonMessages.READ_LOCK_WAIT_TIME_EXPIRED.getMessage(filename, waitTimeMillis));
                    }
                    break;
                }
            }
        }catch (Exception e){
            throw e;
        }
        return result;
    }

    /**
     * Blocking write lock and if successful, wait for the max wait time or until an exclusive lock is acquired. The
     * acquired write lock will prevent all other access to the file.
     *
     * @param filename name of the file to be write locked
     * @param waitTimeMillis lock wait time in milliseconds
     * @return a file stream lock or null if the lock can not be acquired within the wait time
     */
    public static FSLock writeLock(String filename, long waitTimeMillis) throws Exception {
        return writeLock(filename, waitTimeMillis, false);
    }

    /**
     * Blocking write lock and if successful, wait for the max wait time or until an exclusive lock is acquired. The
     * acquired write lock will prevent all other access to the file.
     *
     * @param filename name of the file to be write locked
     * @param waitTimeMillis lock wait time in milliseconds
     * @param bWriteLockInfo true to store lock info. Used for lock conflict analysis.
     * @return a file stream lock or null if the lock can not be acquired within the wait time
     */
    public static FSLock writeLock(String filename, long waitTimeMillis, boolean bWriteLockInfo) throws Exception {
        int shdCount = FSLock.sharedCount;
        FSLock result;
        long iterationStart = System.currentTimeMillis();
        long endWaitTime = iterationStart + waitTimeMillis;

        try {
            while ((result = FSLockManagerLinux.tryWriteLock(filename, bWriteLockInfo)) == null) {
                Thread.sleep(1000);
                if (System.currentTimeMillis() >= endWaitTime || shdCount != 0) {
                    if (logger != null) {
                        logger.debug(CommonMessages.WRITE_LOCK_WAIT_TIME_EXPIRED.getMessage(filename, waitTimeMillis));
                    }
                    break;
                }
            }
        }catch (Exception e){
            throw e;
        }
        return result;
    }

    /**
     * Passive, non-blocking read lock acquisition. One or more read locks can be acquired of the same file.
     *
     * @param filename file to be read locked
     * @return a file stream lock or null if an exclusive lock exists on the file
     */
    public static FSLock tryReadLock(String filename) {
        return FSLockManagerLinux.tryReadLock(filename, false);
    }

    /**
     * Passive, non-blocking read lock acquisition. One or more read locks can be acquired of the same file.
     *
     * @param filename file to be read locked
     * @param bWriteLockInfo true to store lock info. Used for lock conflict analysis.
     * @return a file stream lock or null if an exclusive lock exists on the file
     */
    public static FSLock tryReadLock(String filename, boolean bWriteLockInfo) {

        FSLock lock = null;

        try {
            String lockFileName = resolvePath(filename, stringTable[0]);
            fileMonitors.putIfAbsent(lockFileName, new Object());
            synchronized (fileMonitors.get(lockFileName)) {
                File file = new File(lockFileName);
                file.createNewFile();
                FileInputStream fileStream = new FileInputStream(file);
                FileLock chnLock;

                try {
                    // no locks on the file exist
                    if ((chnLock = fileStream.getChannel().tryLock(0, Long.MAX_VALUE, true)) != null) {
                        lock = new FSLock(fileStream, chnLock, file.getAbsolutePath(), false);
                        lockMap.put(lockFileName, lock);
                    }

                } catch (OverlappingFileLockException e) {
                    FSLock sharedLock = lockMap.get(lockFileName);
                    if (sharedLock != null) {
                        lock = sharedLock;
                        lock.addRef();
                    }
                }

                // if it's not in the map, add it (we hand out the locally cached lock instance)
                if (lock != null) {
                    lockMap.putIfAbsent(lockFileName, lock);

                    if (bWriteLockInfo) {
                        FSLockManager.writeLockInfo(file.getAbsoluteFile());
                    }
                }
            }
        } catch (Exception exp) {
            // any failure means no lock is handed out
            lock = null;
        }

        return lock;
    }

    /**
     * Passive, non-blocking write lock acquisition. One write lock can be acquired of the same file.
     *
     * @param filename file to be write locked
     * @return a file stream lock or null if an any lock exists on the file
     */
    public static FSLock tryWriteLock(String filename) {
        return FSLockManagerLinux.tryWriteLock(filename, false);
    }

    /**
     * Passive, non-blocking write lock acquisition. One write lock can be acquired of the same file.
     *
     * @param filename file to be write locked
     * @param bWriteLockInfo true to store lock info. Used for lock conflict analysis.
     * @return a file stream lock or null if an any lock exists on the file
     */
    public static FSLock tryWriteLock(String filename, boolean bWriteLockInfo) {
        try {
            String lockFileName = resolvePath(filename, stringTable[1]);
            fileMonitors.putIfAbsent(lockFileName, new Object());
            synchronized (fileMonitors.get(lockFileName)) {
                File file = new File(lockFileName);
                file.createNewFile();
                FileOutputStream fileStream = new FileOutputStream(file);

                try {
                    FileLock chnLock = fileStream.getChannel().tryLock();
                    if (chnLock == null) {
                        return null;
                    }
                    FSLock lock = new FSLock(fileStream, chnLock, file.getAbsolutePath(), true);
                    if (bWriteLockInfo) {
                        FSLockManager.writeLockInfo(file.getAbsoluteFile());
                    }
                    lockMap.remove(lockFileName);
                    return lock;
                } catch (Exception ex) {
                    if (fileStream != null) {
                        fileStream.close();
                    }
                    return null;
                }
            }
        } catch (Exception exp) {
            return null;
        }
    }


    private static String resolvePath(String path, String extension) throws IOException {
        File file = new File(path);
        char separator = File.separator.toCharArray()[0];
        String result;

        try {
            if (file.isDirectory()) {
                result = file.getCanonicalPath() + separator + extension;
            } else {
                result = file.getCanonicalPath() + extension;
            }
        }catch (IOException e){
            throw e;
        }
        return result;
    }

    /**
     * Log the info of which process is holding a lock that conflict with a desired lock.
     *
     * @param desiredLock the requested file
     * @param conflictingLock the file that has a lock on it that conflicts with the desired lock
     */
    public static void logLockConflictInfo(String desiredLock, String conflictingLock){
        try{
            String lockInfo = "";
            String infoFile = conflictingLock + stringTable[2] + stringTable[3];
            try {
                if (new File(infoFile).exists()) {
                    lockInfo = FileUtil.readFileAsString(infoFile);
                }
            }catch (Exception e) {
                throw e;
            }
            try {
                if (logger != null) logger.debug(CommonLogCode.LOCK_CONFLICT_INFO.params(desiredLock, lockInfo).message());
            }catch (Exception e){
                throw e;
            }
        } catch (Exception ex) {
            // do nothing
        }
    }
}
