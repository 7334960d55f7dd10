package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

/**
 * reference counted lock on a file, optionally holding the stream opened on it
 */
public class Lock {

  private FileLock fileLock = null;
  private String lockFilePath = null;
  private volatile int refCount = 0;

  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  /**
   * marker file belonging to this lock, deleted when the lock is released
   */
  private String markerFilePath = null;

  private final static String[] lookupStrings = new String[] { "", "" };

  public Lock(InputStream inStream, FileLock fLock, String lockFilePath) {
    this.fileLock=fLock;
    this.lockFilePath=lockFilePath;
    this.inputStream = inStream;
    ++this.refCount;
  }
  public Lock(OutputStream outStream, FileLock fLock, String lockFilePath) {
    this.fileLock=fLock;
    this.lockFilePath=lockFilePath;
    this.outputStream = outStream;
    this.markerFilePath = lockFilePath + lookupStrings[0];
    ++this.refCount;
  }
  private Lock(String lockFilePath, int refCount) {
    this.lockFilePath = lockFilePath;
    this.refCount = refCount;
  }

  public String getLockFilePath() {
    return this.lockFilePath;
  }

  public int addRef() {
    return ++this.refCount;
  }
  /**
   * release a reference to an acquired lock, cleaning up all exclusive access when the reference count goes to zero
   * @return the resulting reference count
   */
  public int release() {
    --this.refCount;
    if (this.refCount > 0)
      return this.refCount
    ;
    //close file lock, streams and marker file if they are non null
    try {
      if (markerFilePath != null) {
        if (new File(this.markerFilePath).exists())
          new File(this.markerFilePath).delete()
        ;
      }
      if (fileLock != null) {
        try {
          fileLock.release()
        ;
        } catch (IOException e) {
          //ignored
        } catch (NullPointerException e) {
          //ignored
        }
        this.fileLock = null
        ;
      }
      if (this.inputStream != null) {
        this.inputStream.close();
        this.inputStream = null;
      }
      if (this.outputStream != null) {
        this.outputStream.close();
        this.outputStream = null;
      }
      if (this.lockFilePath != null) {
        final File lockfile = new File(this.lockFilePath)
        ;
        if (StringUtil.normalize(lockfile.getName(), StringUtil.LOWER).endsWith(lookupStrings[1]))
          lockfile.deleteOnExit()
        ;
        else
          lockfile.delete()
        ;
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return this.refCount
    ;
  }

  private final static String jsonKeyLockFilePath = "";
  private final static String jsonKeyRefCount = "";

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put(jsonKeyLockFilePath, this.lockFilePath);
    json.put(jsonKeyRefCount, this.refCount);
    return json;
  }
  public static Lock fromJSON(JSONObject jsonLock) {
    return new Lock(jsonLock.getString(jsonKeyLockFilePath), jsonLock.getInt(jsonKeyRefCount));
  }

  /**
   * tries to rename the file to the temp directory path and then delete it
   */
  private boolean canRemoveFile(String inputDataPortalPath)
  {
    try {
      final String directoryToTest = File.createTempFile(String.valueOf(System.currentTimeMillis()), null).getAbsolutePath();
      final String anotherDirectory = directoryToTest.substring(0, directoryToTest.lastIndexOf(File.separator));
      final File directory = new File(anotherDirectory);
      File file = new File(inputDataPortalPath);
      boolean worked = file.renameTo(directory);
      if (worked) {
        return file.delete();
      }
      else
        return false
      ;
    } catch (IOException e) {
      return false
    ;
    }
  }
}
