/*
 * Wraps one file-system lock: the NIO FileLock, the stream it was taken on, the lock file path and
 * a reference count that starts at 1 when a constructor runs. addRef and release pass through to
 * every associated lock before adjusting this lock's own count. Only when release brings the count
 * to zero are the files cleaned up, the FileLock released and the stream closed, with different
 * deletion steps on Windows and other hosts. toJSON and fromJSON carry only the path and the
 * count, so a restored lock holds no stream or FileLock.
 */
package com.esri.arcgis.discovery.lock.filesystem;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.Lock;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FSLock extends Lock  {

    /** Shared count the lock waits read; while it is not 0 they give up after one try. */
    public static int sharedCount;

    /**
     * Built on an input stream; the derived file path uses the third suffix entry, and the count
     * goes from 0 to 1.
     */
    public FSLock(InputStream is,
                  FileLock fileLock,
                  String lockFilePath,
                  boolean isWriteLock) {
        this.fileLock = fileLock;
        this.lockFilePath = lockFilePath;
        inputStream = is;
        derivedFilePath = this.lockFilePath + strings[2];
        writeLock = isWriteLock;
        refCount.incrementAndGet();
    }

    /**
     * Built on an output stream; the derived file path uses the first suffix entry instead of the
     * third.
     */
    public FSLock(OutputStream os,
                  FileLock fileLock,
                  String lockFilePath,
                  boolean isWriteLock) {
        this.fileLock = fileLock;
        this.lockFilePath = lockFilePath;
        outputStream = os;
        derivedFilePath = this.lockFilePath + strings[0];
        writeLock = isWriteLock;
        refCount.incrementAndGet();
    }

    /**
     * Throws ClassCastException if the other lock is not an FSLock.
     */
    @Override
    public void addAssociatedLock(Lock other) {
        associatedLocks.add((FSLock) other);
    }

    public String getLockFilePath() {
        return lockFilePath;
    }

    /**
     * Each associated lock gains one reference first, then this lock's count is raised and
     * returned; a fresh lock goes from 1 to 2.
     */
    @Override
    public int addRef() {
        for (Lock l : associatedLocks) {
            if (l != null) l.addRef();
        }
        return refCount.incrementAndGet();
    }

    @Override
    public int release() {
        for (Lock l : associatedLocks) {
            if (l != null) l.release();
        }
        if (refCount.decrementAndGet() > 0) return refCount.get(); // owners still exist
        try {
            // delete the derived file (lock file path plus suffix) if it exists
            if (derivedFilePath != null) {
                if (new File(derivedFilePath).exists()) {
                    new File(derivedFilePath).delete();
                }
            }
            // remove the lockfile if it's not a windows host and it's the writelock (exclusive lock)
            if (writeLock && !windowsHost) {
                if (lockFilePath != null) {
                    new File(lockFilePath).delete();
                }
            }
            // release the file lock
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                } catch (NullPointerException e) {
                }
                // Nulled so that a second release that reaches zero skips the FileLock.
                fileLock = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (lockFilePath != null) {
                // on a windows host remove the lock file; files with the special extension are deleted on exit
                if (windowsHost) {
                    File lockFile = new File(lockFilePath);
                    // The name is normalized with the LOWER option before the suffix test; a match
                    // only schedules deletion for JVM exit, while any other name is deleted at
                    // once.
                    if (StringUtil.normalize(lockFile.getName(),StringUtil.LOWER).endsWith(strings[1])) lockFile.deleteOnExit();
                    else lockFile.delete();
                }
            }
        } catch (IOException e) {
            // An IOException from closing a stream is rethrown unchecked, and the remaining
            // cleanup steps are skipped.
            throw new RuntimeException(e);
        }
        return refCount.get();
    }


    /**
     * Used only by fromJSON. With no streams, FileLock or derived path, and writeLock false, a
     * release that reaches zero only acts on Windows hosts, where it deletes the lock file.
     */
    private FSLock(String filePath,
                   int count) {
        lockFilePath = filePath;
        refCount = new AtomicInteger(count);
    }
    
    /**
     * Stores the class name, the lock file path and the current count.
     */
    @Override
    public JSONObject toJSON() {
            JSONObject jsonOBj = new JSONObject();
            jsonOBj.put(TYPE,FSLock.class.getName());
            jsonOBj.put(pathKey,lockFilePath);
            jsonOBj.put(countKey,refCount.get());
            return jsonOBj;
    }

    public static FSLock fromJSON(JSONObject json) {
        return new FSLock(json.getString(pathKey),json.getInt(countKey));
    }

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private FileLock fileLock = null;
    private String lockFilePath  = null; // Path to file being locked
    private AtomicInteger refCount = new AtomicInteger(0);
    private String derivedFilePath = null; // lock file path plus a suffix, deleted on release
    private List<FSLock> associatedLocks = new ArrayList<>();
    private boolean writeLock = false;


    private static String pathKey,countKey;
    private static final boolean windowsHost;
    private static final String[] strings;

    static {
         // Suffixes, JSON keys and the host check are fixed once, when the class loads.
         strings = new String[] {decode(""), decode(""), decode("")};

         pathKey = decode("");
         countKey = decode("");
         windowsHost = OSUtil.isWindows();
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decode(String encoded) {
        // Each char is XORed with a mask picked by its index mod 5, so index 7 uses mask 40.
        // Applying it twice restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ mask);
        }
        return new String(chars).intern();
    }
}
