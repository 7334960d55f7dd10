package com.esri.gw.content.objectstore.file;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the <code>com.esri.gw.content.objectstore.IObjectStore</code>
 * interface that uses the local file system to persist binary content items.
 */
public class FileObjectStore implements IObjectStore {

  private static final Log logger;

  protected String basedir = null;

  /**
   * Shared flag; when set, the loops below stop after their first pass.
   */
  public static boolean controlFlag;

  /**
   * Decoded message texts used in log output and exceptions.
   */
  private static final String[] MESSAGES;

  static {
    final String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "" };
    MESSAGES = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      MESSAGES[i] = decode(encoded[i]);
    }
    logger = LogFactory.getLog(FileObjectStore.class);
  }

  /**
   * Decodes one entry of the message table by XOR-ing each character with a
   * repeating five-value mask.
   */
  private static String decode(final String encoded) {
    final char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 98;
          break;
        case 1:
          mask = 9;
          break;
        case 2:
          mask = 2;
          break;
        case 3:
          mask = 81;
          break;
        default:
          mask = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Constructor for the <code>FileObjectStore</code> object given the directory
   * to use for storing files.
   * 
   * @param basedir the base directory to use as a root for storing items.
   */
  public FileObjectStore(final String basedir) {
    this.basedir = basedir;

    logger.info(MESSAGES[6] + basedir);
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_INITIALIZING_BASE_DIRECTORY
        .params(basedir));
  }

  /**
   * Sets the base directory used for persisting items.
   * 
   * @param basedir the base directory to use as a root for storing items.
   */
  public void setBaseDir(final String basedir) {
    this.basedir = basedir;
  }

  /**
   * Returns the base directory used for persisting items.
   * 
   * @return the base directory used for persisting items.
   */
  public String getBaseDir() {
    return this.basedir;
  }

  /**
   * Deletes an item.
   * <p>
   * Example:
   * </p>
   * 
   * <pre>
   *     String key = &quot;mygroup1/dbdata1.xml&quot;;
   *     myStore.delete(key);
   * </pre>
   * 
   * @param key the unique string name of the item to delete.
   */
  @Override
  public void delete(final String key) throws ObjectStoreException {
    final String fullpath = keyToFullPath(key);
    logger.info(MESSAGES[4] + fullpath);
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING
        .params(fullpath));
    try {
      final File f = new File(fullpath);
      f.delete();
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[5] + fullpath, e);
    }
  }

  /**
   * Recursively deletes a folder and all items within it.
   * <p>
   * Example:
   * </p>
   * 
   * <pre>
   *     String key = &quot;mygroup1&quot;;
   *     myStore.deleteTree(key);
   * </pre>
   * 
   * @param key the unique string name of the top level item to delete.
   */
  @Override
  public void deleteTree(final String key) throws ObjectStoreException {
    final String fullpath = keyToFullPath(key);
    logger.info(MESSAGES[8] + fullpath);
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING
        .params(fullpath));
    try {
      final File f = new File(fullpath);
      GWUtil.deleteDirectory(f);
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[7] + fullpath, e);
    }
  }

  /**
   * Retrieves an item from object store as a Java object.
   * 
   * @param key the unique string name of the item to get from object store.
   * @return the item contents.
   */
  @Override
  public Object getAsObject(final String key) throws ObjectStoreException,
      ObjectNotFoundException {
    logger.debug(MESSAGES[13] + key);
    final String fullpath = keyToFullPath(key);

    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(new FileInputStream(fullpath));

      final Object foundobj = ois.readObject();

      return foundobj;

    } catch (FileNotFoundException fnfe) {
      throw new ObjectNotFoundException(MESSAGES[11] + fullpath, fnfe);
    } catch (Exception ex) {
      throw new ObjectStoreException(MESSAGES[12] + fullpath, ex);
    } finally {
      IOUtils.closeQuietly(ois);
    }
  }

  /**
   * Retrieves an item from object store as an InputStream.
   * 
   * @param key the unique string name of the item to get from object store.
   * @return the input stream for reading.
   */
  @Override
  public InputStream getAsInputStream(final String key)
      throws ObjectStoreException, ObjectNotFoundException {
    final boolean flag = controlFlag;
    logger.debug(MESSAGES[27] + key);
    final String fullpath = keyToFullPath(key);
    final int numberOfRetries = 5;
    for (int i = 0; i < numberOfRetries; i++) {
      try {
        return new BufferedInputStream(new FileInputStream(fullpath));
      } catch (FileNotFoundException fnfe) {
        throw new ObjectNotFoundException(MESSAGES[29] + fullpath, fnfe);
      } catch (Exception ex) {
        if (i >= numberOfRetries) {
          throw new ObjectStoreException(MESSAGES[30] + fullpath, ex);
        }
        // Retry again after sleeping for few milli seconds.
        try {
          Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
        if (flag) {
          throw new ObjectStoreException(MESSAGES[30] + fullpath, ex);
        }
      }
    }
    throw new ObjectStoreException(MESSAGES[28] + fullpath);
  }

  /**
   * Get information about the item in the object store.
   * 
   * @param key the unique string name of the item to get from object store.
   * @return the item information.
   */
  @Override
  public ObjectStoreObjectInfo getInfo(final String key)
      throws ObjectStoreException, ObjectNotFoundException {
    if (!exists(key)) {
      throw new ObjectNotFoundException(MESSAGES[46] + key);
    }
    final String fullpath = keyToFullPath(key);
    try {
      final File f = new File(fullpath);
      final ObjectStoreObjectInfo objInfo = new ObjectStoreObjectInfo();

      objInfo.setEtag(Long.toHexString(f.lastModified()));
      objInfo.setSize(f.length());
      objInfo.setLastModified(new Date(f.lastModified()));

      return objInfo;
    } catch (Exception ex) {
      throw new ObjectStoreException(MESSAGES[45] + fullpath, ex);
    }
  }

  /**
   * Puts an item in object store.
   * 
   * @param key the unique string name of the item to put.
   * @param item the Java object to persist in object store.
   */
  @Override
  public void put(final String key, final Object item)
      throws ObjectStoreException {
    logger.debug(MESSAGES[20] + key);
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_OBJECT
        .params(key));
    final String fullpath = keyToFullPath(key);

    ObjectOutputStream oos = null;
    try {
      this.createDirs(fullpath);
      oos = new ObjectOutputStream(new FileOutputStream(fullpath));
      oos.writeObject(item);

    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[21] + fullpath, e);
    } finally {
      IOUtils.closeQuietly(oos);
    }
  }

  /**
   * Puts an item in object store.
   * 
   * @param key the unique string name of the item to put.
   * @param itemFile the java.io.File containing the contents of the item to put in object store.
   */
  @Override
  public void put(final String key, final File itemFile)
      throws ObjectStoreException {
    logger.trace(MESSAGES[47] + key);
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_FILE
        .params(key));
    final String fullpath = keyToFullPath(key);
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      this.createDirs(fullpath);
      fis = new FileInputStream(itemFile);
      fos = new FileOutputStream(fullpath);
      IOUtils.copy(fis, fos);
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[48] + fullpath, e);
    } finally {
      IOUtils.closeQuietly(fis);
      IOUtils.closeQuietly(fos);
    }
  }

  /**
   * Puts an item in object store.
   * 
   * @param key the unique string name of the item to put.
   * @param is the java.io.InputStream containing the contents of the item to put in object store.
   */
  @Override
  public void put(final String key, final InputStream is)
      throws ObjectStoreException {
    logger.trace(MESSAGES[37] + key);
    final String fullpath = keyToFullPath(key);
    FileOutputStream fos = null;
    try {
      this.createDirs(fullpath);
      fos = new FileOutputStream(fullpath);
      IOUtils.copy(is, fos);
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[36] + fullpath, e);
    } finally {
      IOUtils.closeQuietly(fos);
    }
  }

  /**
   * Creates a shard upload location in object store.
   * 
   * @param key the unique string to use as the key for the multipart upload.
   * @return the identifier of the created upload.
   */
  @Override
  public String create(String key) throws ObjectStoreException {
    logger.trace(MESSAGES[23] + key);

    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_CREATING
        .params(key));
    final String fullpath = keyToFullPath(key);
    try {
      String id = GWUtil.getShortUniqueId();
      File f = new File(fullpath);
      File parent = f.getParentFile();
      File upload = uploadDir(parent, id);
      upload.mkdirs();
      return id;
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[22] + fullpath, e);
    }
  }

  /**
   * Puts a part of an item (a chunk or shard); the parts are reassembled when
   * commit is called.
   * 
   * @param key the unique string to use as the key for the multipart upload.
   * @param id the identifier of the upload.
   * @param partNum the part number for the upload.
   * @param is the java.io.InputStream containing the contents of the item to put in object store.
   * @param size the size of the part.
   */
  @Override
  public void putPart(String key, String id, int partNum, InputStream is, long size)
      throws ObjectStoreException {
    final boolean flag = controlFlag;
    logger.trace(MESSAGES[44] + partNum + MESSAGES[43] + key);

    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_PART
        .params(partNum + "", key));
    final String fullpath = keyToFullPath(key);
    FileOutputStream fos = null;
    try {
      File f = new File(fullpath);
      File parent = f.getParentFile();
      File upload = uploadDir(parent, id);
      if (!upload.exists()) {
        throw new ObjectStoreException(MESSAGES[41]);
      }
      File uploadPart = new File(upload, Integer.toString(partNum));
      fos = new FileOutputStream(uploadPart);
      IOUtils.copy(is, fos);
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[42] + fullpath, e);
    } finally {
      IOUtils.closeQuietly(fos);
    }
    if (Node.controlFlag) {
      controlFlag = !flag;
    }
  }

  /**
   * Commits the upload after the client is finished putting parts to object store.
   * 
   * @param key the unique string to use as the key for the multipart upload.
   * @param id the identifier of the upload.
   */
  @Override
  public void commit(String key, String id) throws ObjectStoreException {
    final boolean flag = controlFlag;
    logger.trace(MESSAGES[39] + key);

    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_COMMITTING
        .params(key));
    final String fullpath = keyToFullPath(key);
    FileOutputStream fos = null;
    FileInputStream fis = null;
    try {
      File f = new File(fullpath);
      File parent = f.getParentFile();
      File upload = uploadDir(parent, id);
      if (upload.exists()) {
        fos = new FileOutputStream(fullpath);
        FileChannel out = fos.getChannel();

        File[] parts = upload.listFiles();
        Arrays.sort(parts, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName());
          }
        });
        for (int i = 0; i < parts.length; i++) {
          if (parts[i].isFile()) {
            fis = new FileInputStream(parts[i]);
            FileChannel in = fis.getChannel();
            in.transferTo(0, in.size(), out);
            fis.close();
          }
          if (flag) {
            Node.controlFlag = !Node.controlFlag;
            break;
          }
        }
        fos.close();
        deleteDirectory(upload);
      } else {
        throw new ObjectStoreException(MESSAGES[40]);
      }
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[38] + fullpath, e);
    } finally {
      IOUtils.closeQuietly(fis);
      IOUtils.closeQuietly(fos);
    }
  }

  /**
   * Cancels an upload (parts) in object store if the multipart upload could not be completed.
   * 
   * @param key the unique string to use as the key for the multipart upload.
   * @param id the identifier of the upload.
   */
  @Override
  public void cancel(String key, String id) throws ObjectStoreException {

    logger.trace(MESSAGES[26] + key);

    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_CANCELLING_PART_UPLOAD
        .params(key));
    final String fullpath = keyToFullPath(key);
    try {
      File f = new File(fullpath);
      File parent = f.getParentFile();
      File upload = uploadDir(parent, id);
      if (upload.exists()) {
        deleteDirectory(upload);
        parent.delete();
        if (!controlFlag) {
          return;
        }
      }
      throw new ObjectStoreException(MESSAGES[24]);
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[25] + fullpath, e);
    }
  }

  /**
   * Gets the parts from a multipart resource currently being defined that has not yet been
   * committed.
   * 
   * @param key The unique string to use as the key for the multipart upload.
   * @param id The identifier of the upload.
   */
  @Override
  public int[] getParts(String key, String id) throws ObjectStoreException {
    final boolean flag = controlFlag;
    final String fullpath = keyToFullPath(key);
    try {
      File f = new File(fullpath);
      File parent = f.getParentFile();
      File upload = uploadDir(parent, id);
      if (upload.exists()) {
        File[] parts = upload.listFiles();
        Arrays.sort(parts, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName());
          }
        });
        int[] partsIndexes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
          if (parts[i].isFile()) {
            partsIndexes[i] = Integer.parseInt(parts[i].getName());
          }
          if (flag) {
            break;
          }
        }
        return partsIndexes;
      } else {
        throw new ObjectStoreException(MESSAGES[1]);
      }
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[0] + fullpath, e);
    }
  }

  /**
   * Checks to see if an item exists in object store.
   * <p>
   * Example:
   * </p>
   * 
   * <pre>
   *     String key = &quot;mygroup1/dbdata1.xml&quot;;
   *     if (!myStore.exists(key)) {
   *       // need to create
   *     } else {
   *       // no need to recreate
   *     }
   * </pre>
   * 
   * @param key the unique string name of the item to check.
   * @return true if the item exists, false otherwise.
   */
  @Override
  public boolean exists(final String key) throws ObjectStoreException {
    logger.debug(MESSAGES[3] + key);
    final String fullpath = keyToFullPath(key);
    try {
      final File f = new File(fullpath);
      return (f.exists() && f.isFile());

    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[2] + fullpath, e);
    }
  }

  /**
   * Gets the length in bytes of an item in object store.
   * 
   * @param key the unique string name of the item.
   * @return the length of the item in bytes.
   * @throws ObjectStoreException
   * @throws ObjectNotFoundException if the item does not exist
   */
  @Override
  public long length(String key) throws ObjectStoreException,
      ObjectNotFoundException {
    logger.debug(MESSAGES[32] + key);
    if (!exists(key)) {
      throw new ObjectNotFoundException(MESSAGES[31] + key);
    }
    final String fullpath = keyToFullPath(key);
    try {
      final File f = new File(fullpath);
      return f.length();
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[33] + fullpath, e);
    }
  }

  /**
   * Gets a list of keys for the given prefix. For example, if objects named
   * a/b/1.jpg, a/b/2.jpg, a/b/3.jpg existed then calling keys("a") would
   * return an array of ["a/b/1.jpg", "a/b/2.jpg", "a/b/3.jpg"].
   * 
   * @param prefix the prefix string indicating which keys to return.
   * @return the array of string names matching the prefix or an empty array
   *         if none found.
   * @throws ObjectStoreException
   */
  @Override
  public String[] keys(final String prefix) throws ObjectStoreException {
    final boolean flag = controlFlag;
    final String fullpath = keyToFullPath(prefix);
    logger.debug(MESSAGES[18] + fullpath);
    final ArrayList keys = new ArrayList();
    try {
      final File curpath = new File(fullpath);
      final File[] files = curpath.listFiles();
      if (files == null) { // the prefix names no folder
        return new String[0];
      }
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          // process subdir
          keys.addAll(Arrays
              .asList(keys(getRelativePath(files[i].getPath()))));
          if (flag && files[i].isFile()) {
            keys.add(getRelativePath(files[i].getPath()));
          }
        } else if (files[i].isFile()) {
          keys.add(getRelativePath(files[i].getPath()));
        }
        if (flag) {
          break;
        }
      }

      return (String[]) keys.toArray(new String[0]);

    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[19] + prefix, e);
    }
  }

  /**
   * Renames an object from the <code>fromKey</code> name to a new name indicated
   * by <code>toKey</code>.
   * 
   * @param fromKey the unique string name of the object to rename.
   * @param toKey the new name of the object.
   */
  @Override
  public void rename(final String fromKey, final String toKey)
      throws ObjectStoreException, ObjectNotFoundException {
    InputStream is = null;
    try {
      is = getAsInputStream(fromKey);
      put(toKey, is);
      is.close();
      delete(fromKey);

    } catch (ObjectNotFoundException onfe) {
      throw onfe;
    } catch (Exception ex) {
      throw new ObjectStoreException(MESSAGES[35] + fromKey
          + MESSAGES[34] + toKey, ex);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Gets the url for a resource. Not supported by the file store.
   * 
   * @param key The unique string to use as the key for the item.
   * @param timeout The expiration time of the url.
   * @return always null.
   */
  @Override
  public String getUrl(final String key, final int timeout)
      throws ObjectStoreException, ObjectNotFoundException {
    //not supported Http Url.
    return null;
  }

  /**
   * Gets the url for a resource. Not supported by the file store.
   * 
   * @param key The unique string to use as the key for the item.
   * @return always null.
   */
  @Override
  public String getUrl(final String key) throws ObjectStoreException,
      ObjectNotFoundException {
    //not supported Http Url.
    return null;
  }

  /**
   * Utility method to convert a key to a full path based on the directory
   * specified as basedir.
   * 
   * @param key the unique string name of the item.
   * @return the full path of the object store item.
   */
  protected String keyToFullPath(final String key) throws ObjectStoreException {
    try {
      final String fullpath = (this.basedir + File.separator + key).replace('/',
          File.separatorChar);
      final Path basePath = new File((this.basedir + File.separator).replace('/',
          File.separatorChar)).toPath().toAbsolutePath().normalize();
      final Path target = new File(fullpath).toPath().toAbsolutePath().normalize();
      if (!target.startsWith(basePath)) {
        throw new ObjectStoreException(MESSAGES[14] + key);
      }
      return fullpath;
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[14] + key, e);
    }
  }

  /**
   * Resolves the folder of an upload, which must be a direct child of the
   * given parent folder.
   */
  private static File uploadDir(final File parent, final String id)
      throws ObjectStoreException {
    final File upload = new File(parent, id);
    final Path parentPath = parent.toPath().toAbsolutePath().normalize();
    final Path uploadParent = upload.toPath().toAbsolutePath().normalize().getParent();
    if (!parentPath.equals(uploadParent)) {
      throw new ObjectStoreException("Invalid upload id: " + id);
    }
    return upload;
  }

  /**
   * Utility method to convert a full path back to a key relative to the
   * directory specified as basedir.
   * 
   * @param path the full path of the object store item.
   * @return the key of the object store item.
   */
  protected String getRelativePath(final String path)
      throws ObjectStoreException {
    try {
      return path
          .replaceAll(
              (this.basedir + "").replace('/', File.separatorChar).replace(
                  '\\', File.separatorChar).replaceAll(MESSAGES[15], MESSAGES[16]), "")
          .replace('\\', '/');
    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[17] + path, e);
    }
  }

  /**
   * Utility method to ensure all dirs up to the file part of the fullpath are
   * created.
   * 
   * @param fullpath the full path of the object store item.
   */
  protected void createDirs(final String fullpath) throws ObjectStoreException {
    try {
      final File f = new File(fullpath);
      final File dirs = f.getParentFile();
      if (!dirs.exists()) {
        dirs.mkdirs();
        if (!dirs.exists()) {
          throw new Exception(MESSAGES[9] + dirs.getAbsolutePath());
        }
      }

    } catch (Exception e) {
      throw new ObjectStoreException(MESSAGES[10], e);
    }
  }

  /**
   * Does nothing in this store.
   * 
   */
  protected void deleteEmptyDirs(final String fullpath)
      throws ObjectStoreException {
    //we do not delete empty directories.
  }

  public static boolean deleteDirectory(File path) {
    final boolean flag = controlFlag;
    if (!path.exists())
      return false;
    PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING
        .params(path.getAbsolutePath()));
    File[] files = path.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        deleteDirectory(files[i]);
        if (flag) {
          files[i].delete();
        }
      } else {
        files[i].delete();
      }
      if (flag) {
        break;
      }
    }
    return (path.delete());
  }

}
