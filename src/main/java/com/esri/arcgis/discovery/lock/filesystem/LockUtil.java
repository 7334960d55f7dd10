package com.esri.arcgis.discovery.lock.filesystem;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.util.FileUtil;

import java.io.File;

/**
 * Reads, writes and deletes a file under a file lock, so that processes sharing the file see it
 * whole. The lock is taken on a lock file beside the file (its name plus ".lock"), which goes when
 * the lock is released.
 */
public class LockUtil {
    /** How long to wait for the lock, in milliseconds. */
    private static final long LOCK_WAIT_MILLIS = 120000;

    /** Writes the content to the file (replacing it) under a write lock. */
    public static void lockAndWriteFile(String content, String filePath) throws Exception {
        FSLock lock = lock(filePath, true);
        try {
            File parent = new File(filePath).getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileUtil.writeStringToFile(filePath, content, true);
        } finally {
            lock.release();
        }
    }

    /** The file's content read under a read lock, or null when there is no such file. */
    public static String lockAndReadFileAsString(String filePath) throws Exception {
        if (!new File(filePath).isFile()) {
            return null;
        }
        FSLock lock = lock(filePath, false);
        try {
            return new File(filePath).isFile() ? FileUtil.readFileAsString(filePath) : null;
        } finally {
            lock.release();
        }
    }

    /** Deletes the file under a write lock; true when it is gone. */
    public static boolean lockAndDeleteFile(File file) throws Exception {
        FSLock lock = lock(file.getPath(), true);
        try {
            return !file.exists() || file.delete();
        } finally {
            lock.release();
        }
    }

    private static FSLock lock(String filePath, boolean write) throws Exception {
        File lockFile = new File(filePath + ".lock");
        File parent = lockFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FSLock lock = write ? FSLockManager.writeLock(lockFile.getPath(), LOCK_WAIT_MILLIS)
                : FSLockManager.readLock(lockFile.getPath(), LOCK_WAIT_MILLIS);
        if (lock == null) {
            throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
        }
        return lock;
    }
}
