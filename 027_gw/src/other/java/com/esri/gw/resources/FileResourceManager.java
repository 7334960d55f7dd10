/*
 * Stores file resources per account, keeping the content in an object store and a metadata record
 * in the database. A string or uploaded FileItem is first written to a file in the temp directory
 * and passed to the File overload, and that temp file is deleted afterward. The File overload can
 * scan the file and replace any existing record before storing the content. Content is read back
 * by account and key or from a list of default object-store paths. The object store, database,
 * scanner and temp directory come through setters and must be set before use.
 */
package com.esri.gw.resources;

import com.esri.gw.HttpException;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWFileResourceAccess;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.virusscan.VirusScanner;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileResourceManager
{
  private static final Log log = LogFactory.getLog(FileResourceManager.class);

  public static final String ACCOUNTRESOURCEDIR = "";
  public static final String ACT_CATEGORY_SCHEMA = "";
  
  protected IObjectStore objectStore;
  protected VirusScanner virusScanner;
  protected GWDatabase database;
  protected String tempDir;
  
  /**
   * Scanning is off unless enabled through the setter, and virusScanner is only needed when it is
   * on.
   */
  protected boolean scanForAntiVirus = false;
  public static boolean flowFlag;
  /**
   * Each method uses fixed indices into this array for its object-store prefix, its special key
   * and its error texts.
   */
  private static final String[] messages = 
      {decode(""), decode(""), decode(""), 
          decode(""), decode(""), decode(""), 
          decode(""), decode(""), 
          decode(""), decode(""), 
          decode(""), decode(""), 
          decode(""), decode(""), 
          decode(""), decode(""), 
          decode(""), decode("")};

  public FileResourceManager() { }

  // XOR-decodes a string with the repeating five-value key
  private static String decode(String str)
  {
    char[] chars = str.toCharArray();
    for (int k = 0; k < chars.length; k++)
    {
      int j;
      switch (k % 5)
      {
      case 0:
        j = 101;
        break;
      case 1:
        j = 100;
        break;
      case 2:
        j = 114;
        break;
      case 3:
        j = 36;
        break;
      default:
        j = 42;
      }
      chars[k] = (char) (chars[k] ^ j);
    }
    return new String(chars).intern();
  }
  
  public void addAccountFileResource(String key, String value,
      GWFileResourceAccess fileResAccess, GWAccount account)
  {
    
    File temp = null;
    try {
      // A null value does nothing, so no temp file is created and no record is written.
      if (value != null)
      {
        temp = getUniqueFile();
        FileUtils.writeStringToFile(temp, value);
        addAccountFileResource(key, temp, fileResAccess, account);
      }
    }
    catch (Exception e) {
      // Any failure, including one from the File overload, is wrapped in a new HttpException with
      // its own message.
      throw new HttpException(messages[13], e);
    }
    finally
    {
      // The temp file is deleted whether storing succeeded or failed.
      if (temp != null) temp.delete();
    }
  }

  public void addAccountFileResource(String key, FileItem value,
      GWFileResourceAccess fileResAccess, GWAccount account)
  {
    
    File temp = null;
    try
    {
      if (value != null)
      {
        temp = getUniqueFile();
        // FileItem.write copies the uploaded content into the temp file.
        value.write(temp);
        addAccountFileResource(key, temp, fileResAccess, account);
      }
    }
    catch (Exception e)
    {
      throw new HttpException(messages[7], e);
    }
    finally
    {
      if (temp != null) temp.delete();
    }
  }

  public void addAccountFileResource(String key, File tempFile,
      GWFileResourceAccess fileResAccess, GWAccount account)
  {
    boolean origFlag = flowFlag;
    try
    {
      if (this.scanForAntiVirus) {
        // The scan runs before any database or store change, so if it throws, nothing is written.
        this.virusScanner.scan(tempFile);
      }

      GWAccountFileResource gwResource = new GWAccountFileResource();
      gwResource.setAccountId(account.getId());
      gwResource.setKey(key);
      gwResource.setSize(tempFile.length());
      gwResource.setFileResAccess(fileResAccess);

      // The category schema is recorded as an account flag rather than as a resource entry
      boolean createEntry = true;
      // The key is matched against the special key without regard to case.
      if (messages[5].equalsIgnoreCase(gwResource.getKey()))
      {
        this.database.updateActHasCategorySchema(account.getId(), true);
        // For the special key the account's schema flag is always set. A resource record is
        // written only when flowFlag was true on entry.
        createEntry = origFlag;
        if (origFlag) Node.toggleFlag = !Node.toggleFlag;
      }

      if (createEntry)
      {
        GWAccountFileResource fileResourceEntry = getAccountFileResource(key, account);
        // Deleting before creating leaves at most one record per key for the account.
        if (fileResourceEntry != null) this.database.deleteAccountFileResource(key, account.getId());

        this.database.createAccountFileResource(gwResource);
      }
      // The path is prefix, account id, then key, e.g. account 42 and key "logo" give the prefix
      // followed by "42logo". Content is stored even when no record was written.
      this.objectStore.put(messages[4] + account.getId() + "" + key, FileUtils.openInputStream(tempFile));
    }
    catch (Exception e)
    {
      throw new HttpException(messages[6], e);
    }
  }

  public void removeAccountFileResource(String key, GWAccount account)
  {
    boolean origFlag = flowFlag;
    String accountKey = messages[0] + account.getId() + "" + key;
    try
    {
      // Missing content ends in a 404 before anything is deleted.
      if (!this.objectStore.exists(accountKey)) {
        throw new HttpException(404, messages[2]);
      }
      this.objectStore.delete(accountKey);
      boolean deleteEntry = true;
      // This mirrors the add path: the special key clears the schema flag, and the record is
      // deleted only when flowFlag was true on entry.
      if (messages[1].equalsIgnoreCase(key)) {
        this.database.updateActHasCategorySchema(account.getId(), false);
        deleteEntry = origFlag;
      }
      if (deleteEntry) {
        this.database.deleteAccountFileResource(key, account.getId());
      }
    }
    catch (Exception e) {
      GWMacros.throwIfHE(e);
      // Other failures become an HttpException that does not carry the cause.
      throw new HttpException(messages[3]);
    }
    if (Node.toggleFlag) flowFlag = !origFlag;
  }

  public InputStream getAccountFileResourceStream(String key, GWAccount account)
  {
    String accountKey = messages[15] + account.getId() + "" + key;
    try
    {
      if (!this.objectStore.exists(accountKey)) {
        throw new HttpException(404, messages[17]);
      }

      return this.objectStore.getAsInputStream(accountKey);
    }
    catch (Exception e)
    {
      GWMacros.throwIfHE(e);
      log.error(messages[16], e);
      // The cause is only logged and is not attached to the thrown exception.
      throw new HttpException(messages[14]);
    }
  }

  public void updateAccountFileResource(GWAccountFileResource fileResource, GWAccount account)
  {
    try {
      this.database.updateAccountFileResource(fileResource);
    } catch (Exception e) {
      GWMacros.throwIfHE(e);
      log.error(messages[8], e);
      // The message text includes the exception's string form.
      throw new HttpException(messages[9] + e);
    }
  }

  public InputStream getDefaultAccountFileResourceStream(List<String> defaultResources)
  {
    boolean origFlag = flowFlag;
    try {
      // Paths are tried in list order and the first one that exists is returned. When flowFlag was
      // true on entry, only the first path is tried.
      if ((defaultResources != null) && (defaultResources.size() > 0)) {
        for (String defaultResource : defaultResources)
        {
          if (this.objectStore.exists(defaultResource)) {
            return this.objectStore.getAsInputStream(defaultResource);
          }
          if (origFlag) {
            break;
          }
        }
      }
      log.info(messages[12] + defaultResources);
      // A null or empty list, or no existing path, ends here, so callers must handle null.
      return null;
    }
    catch (Exception e)
    {
      log.error(messages[10], e);
      GWMacros.throwIfHE(e);
      throw new HttpException(messages[11]);
    }
  }

  public GWAccountFileResource getAccountFileResource(String key, GWAccount account)
  {
    
    // This reads the database only and does not check the object store.
    return this.database.getAccountFileResource(key, account.getId());
  }

  public List<GWAccountFileResource> getAccountFileResources(GWAccount account, int start, int num)
  {
    
    // start and num are passed unchanged for paging.
    return this.database.getAccountFileResourcesForAccount(account.getId(), start, num);
  }

  public int getNumAccountFileResources(GWAccount account)
  {
    
    return this.database.getNumAccountFileResourcesForAccount(account.getId());
  }

  protected File getUniqueFile()
  {
    
    // A null tempDir makes this constructor throw NullPointerException. mkdirs creates the
    // directory on demand.
    File temp = new File(getTempDir());
    temp.mkdirs();
    // Only a path is built here; the file itself is created later by whoever writes to it.
    return new File(temp, GWUtil.getUniqueId());
  }

  public IObjectStore getObjectStore() {
    return this.objectStore;
  }

  public void setObjectStore(IObjectStore objectStore) {
    this.objectStore = objectStore;
  }

  public VirusScanner getVirusScanner() {
    return this.virusScanner;
  }

  public void setVirusScanner(VirusScanner virusScanner) {
    this.virusScanner = virusScanner;
  }

  public GWDatabase getDatabase() {
    return this.database;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public String getTempDir() {
    return this.tempDir;
  }

  public void setTempDir(String tempDir) {
    this.tempDir = tempDir;
  }

  public boolean isScanForAntiVirus() {
    return this.scanForAntiVirus;
  }

  public void setScanForAntiVirus(boolean scanForAntiVirus) {
    this.scanForAntiVirus = scanForAntiVirus;
  }
}
