/*
 * Singleton lock manager that routes each lock request to the Windows or Linux implementation,
 * chosen once from the OS check made when the class loads. The plain methods request ordinary
 * locks, while the LockManager methods pass true for the global flag. initialize has no effect,
 * and setLogger hands the logger only to the active platform. writeLockInfo writes the host name,
 * process id and stack traces of all threads to a file beside a lock.
 */
package com.esri.arcgis.discovery.lock.filesystem;

import com.esri.arcgis.discovery.lock.LockManager;
import com.esri.arcgis.discovery.lock.LockManagerConnectionInfo;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.ProcessUtil;
import com.esri.arcgis.discovery.util.ThreadUtil;

import java.io.File;

public class FSLockManager implements LockManager {
    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once under JVM class-initialization rules.
     */
    private static class InstanceHolder {
        private static final FSLockManager instance = new FSLockManager();
    }

    public static FSLockManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The message contains label 3 with the fully qualified host name, label 0 with the process
     * id, then label 1 with all thread stack traces. The target path is the file's path plus label
     * 2, and any failure propagates to the caller.
     */
    protected static void writeLockInfo(File f) throws Exception {
        String lockMsg = lockInfoLabels[3] + IPUtil.getFQLocalHost() +
                "\n";
        lockMsg = lockMsg + lockInfoLabels[0] + ProcessUtil.getProcessID() +
                "\n";
        lockMsg = lockMsg + lockInfoLabels[1] +
                ThreadUtil.getStackTraceForAllThreads();
        FileUtil.writeStringToFile(f + lockInfoLabels[2],lockMsg,true);
    }

    @Override
    public void initialize(LockManagerConnectionInfo info) throws Exception{
    // does nothing
        return;
    }

    @Override
    public void setLogger(Logger l){
        // Only the implementation for the current platform receives the logger.
        if (windowsPlatform) {
            FSLockManagerWindows.initLogger(l);
        }
        else {
            FSLockManagerLinux.initLogger(l);
        }
    }


    /**
     * Non-global blocking variants that pass the timeout straight to the platform implementation.
     */
    public static FSLock readLock(String path,long timeout) throws Exception {
        if (windowsPlatform)
            return FSLockManagerWindows.readLock(path,timeout);
        return FSLockManagerLinux.readLock(path,timeout);
    }

    public static FSLock writeLock(String path,long timeout) throws Exception {
        if (windowsPlatform)
            return FSLockManagerWindows.writeLock(path,timeout);
        return FSLockManagerLinux.writeLock(path,timeout);
    }

    /**
     * Try variants take no timeout and pass the platform's result back unchanged.
     */
    public static FSLock tryReadLock(String path){
        if (windowsPlatform)
            return FSLockManagerWindows.tryReadLock(path);
        return FSLockManagerLinux.tryReadLock(path);
    }

    public static FSLock tryWriteLock(String path){
        if (windowsPlatform)
            return FSLockManagerWindows.tryWriteLock(path);
        return FSLockManagerLinux.tryWriteLock(path);
    }

    // Start of interface implementations for LockManager

    // Same as the platform write lock, with the global flag set
    @Override
    public FSLock globalExclusiveLock(String filePath,long timeoutInMillis) throws Exception {
        if (windowsPlatform)
            return FSLockManagerWindows.writeLock(filePath,timeoutInMillis,true);
        return FSLockManagerLinux.writeLock(filePath,timeoutInMillis,true);
    }
    
    @Override
    public FSLock globalSharedLock(String filePath,long timeoutInMillis) throws Exception {
        // Shared counterpart of globalExclusiveLock: the platform read lock with the global flag
        // set.
        if (windowsPlatform)
            return FSLockManagerWindows.readLock(filePath,timeoutInMillis,true);
        return FSLockManagerLinux.readLock(filePath,timeoutInMillis,true);
    }

    // Same as the platform try-write lock, with the global flag set
    @Override
    public FSLock tryGlobalExclusiveLock(String filePath) {
        if (windowsPlatform)
            return FSLockManagerWindows.tryWriteLock(filePath,true);
        return FSLockManagerLinux.tryWriteLock(filePath,true);
    }

    @Override
    public FSLock tryGlobalSharedLock(String filePath) {
        // Non-blocking shared form: the platform try-read lock with the global flag set.
        if (windowsPlatform)
            return FSLockManagerWindows.tryReadLock(filePath,true);
        return FSLockManagerLinux.tryReadLock(filePath,true);
    }

    @Override
    public void logLockConflictInfo(String lockFilePath,String clientInfo) {
        // Conflict logging is left entirely to the platform implementation.
        if (windowsPlatform)
            FSLockManagerWindows.logLockConflictInfo(lockFilePath,clientInfo);
        else
            FSLockManagerLinux.logLockConflictInfo(lockFilePath,clientInfo);
    }

    // End of interface implementations for LockManager

    private final static boolean windowsPlatform = OSUtil.isWindows();

    public final static String INFO_EXT = "";

    public final static String FGDB_RLOCK_EXT = "";

    private static final String lockInfoLabels[];

    static {
        // Four labels; writeLockInfo uses index 3 for the host line, 0 for the process id, 1
        // before the stack traces and 2 as the file suffix.
        lockInfoLabels = new String[] {decode(""), decode(""), decode(""), decode("")};
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decode(String encoded) {
        // Same position-based XOR as FSLock's helper but with different masks; index 1 uses mask
        // 104. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 5) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ mask);
        }
        return new String(chars).intern();
    }

}
