/*
 * Keeps a per-service table of running instances as a directory under the runtime directory, with
 * one file per service ID that holds that instance's context ID. The constructor builds the table
 * path and a recycling subdirectory inside it. createTable must run before registerInstance can
 * create files, and acquireLock locks nothing while the table directory is missing. Recycling goes
 * in three steps: beginRecycling swaps matching files for marker files, startInstanceRecycling
 * lets one caller claim an instance by moving its file into the recycling directory, and
 * finishInstanceRecycling deletes that directory. A static flag, cleared by clean, records whether
 * services are started.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.lock.filesystem.FSLock;
import com.esri.arcgis.discovery.lock.filesystem.FSLockManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class EJBRunningTable
{
  /**
   * Always ends with a separator, so file names are appended to it directly.
   */
  protected String tablePath = null;
  protected String recyclingPath = null;
  protected String fqsn = null;
  
  private static final String tableTag;
  private static final String lockSuffix;
  private static final long lockTimeout = 60000L;
  
  /**
   * Fields declared below are assigned here, which Java allows because they are only written, not
   * read, before their declarations.
   */
  static
  {
	  tableTag = "".intern();
	  tableSuffix = "".intern();
	  lockSuffix = "".intern();
	  String[] tmp = {
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
			  "".intern(),
	};
	pathSuffixes = tmp;
	servicesStarted = false;  
  }
 
  private static final String tableSuffix;
  private String runtimeDirectory = null;
  private static boolean servicesStarted;
  private static final String[] pathSuffixes;


  public EJBRunningTable(String serviceFolder, String serviceName, String serviceType, String runtimeDir)
    throws Exception
  {
    this.fqsn = ServiceNameBuilder.buildFQServiceName(serviceFolder, serviceName, serviceType);
    this.runtimeDirectory = runtimeDir;
    // The folder segment is added only when the folder is non-empty, so a service without a folder
    // sits directly under the pathSuffixes[1] directory.
    this.tablePath = (runtimeDir + File.separator + pathSuffixes[1] + File.separator);
    if (!(isEmptyName(serviceFolder))) {
      this.tablePath += serviceFolder + File.separator;
    }
    this.tablePath += serviceName + "" + serviceType + File.separator;
    this.recyclingPath = (this.tablePath + pathSuffixes[2] + File.separator);
  }

  /**
   * Reads each file's contents as one context ID, skipping names that start with pathSuffixes[0].
   * The HashSet drops duplicates, so two instances sharing a context give one entry. A missing or
   * empty directory gives an empty array.
   */
  public String[] getContextIDs()
    throws Exception
  {
    HashSet contexts = new HashSet();
    File dir = new File(this.tablePath);
    File[] fils = dir.listFiles();

    if (fils != null && fils.length > 0) {
      for (File file : fils) {
        String path;
        try {
          path = file.getAbsolutePath();
          if (!(file.getName().startsWith(pathSuffixes[0])))
            contexts.add(FileUtil.readFileAsString(path));
        }
        catch (Exception ex) {
          throw ex;
        }
      }
    }
    return ((String[])contexts.toArray(new String[0]));
  }

  /**
   * Counts every entry, including subdirectories and the lock file, and gives 0 when the directory
   * is missing.
   */
  public int getNumAttempts()
  {
    File dir = new File(this.tablePath);
    File[] fils = dir.listFiles();
    return ((fils != null) ? fils.length : 0);
  }

  /**
   * Any exception is swallowed, so if deleteDir throws, the started flag is left as it was.
   */
  public static void clean(String runtimeDir)
  {
    try
    {
      String tmpPath = runtimeDir + File.separator + pathSuffixes[6];
      FileUtil.deleteDir(tmpPath);
      setServicesStarted(false);
    }
    catch (Exception ignore) {
    }
  }

  public void createTable()
    throws Exception
  {
    File dir = new File(this.tablePath);
    try {
      if (!(dir.exists()))
        dir.mkdirs();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public void deleteTable()
  {
    FileUtil.deleteDir(this.tablePath);
  }

  /**
   * The file is named by the service ID and receives the context ID. Failures are caught here, so
   * the caller gets no signal that registration failed.
   */
  public void registerInstance(String contextID, String serviceID)
  {
    FSLock lock = null;
    try
    {
      File instanceFile = new File(this.tablePath + serviceID);
      try {
        if (!(instanceFile.exists()))
          instanceFile.createNewFile();
      }
      catch (Exception ex) {
        throw ex;
      }
      FileUtil.writeStringToFile(instanceFile.getAbsolutePath(), contextID, true);
    }
    catch (Exception localException1)
    {
    }
    finally {
        try {
            if (lock != null){
          	  lock.release();
          }
        } catch (Exception ex) {
            throw ex;
        }
    }
  }

  /**
   * Deletes both the instance file and its pathSuffixes[4] sibling under the table lock. If the
   * lock cannot be taken, the exception is caught and neither file is removed.
   */
  public void unregisterInstance(String serviceID)
  {
    FSLock lock = null;
    try
    {
      lock = acquireLock(60000L);
      File instanceFile = new File(this.tablePath + serviceID);
      try{
        if (instanceFile.exists())
          instanceFile.delete();
      } catch (Exception ex){
    	  throw ex;
      }
      File recyclingFile = new File(this.tablePath + serviceID + pathSuffixes[4]);
      try{
        if (recyclingFile.exists())
          recyclingFile.delete();
      } catch (Exception ex){
    	  throw ex;
      }
    }
    catch (Exception localException){
    
    }
    finally {
        try {
            if (lock != null){
          	  lock.release();
          }
        } catch (Exception ex) {
            throw ex;
        }
    }
  }

  /**
   * With a filter built from false, this picks regular files whose lowercased path ends with none
   * of the three excluded suffixes. Each is deleted and replaced by an empty file at the same path
   * plus pathSuffixes[3]. With three such files, three markers are made and 3 is returned. If an
   * error stops the loop, 0 is returned.
   */
  public int beginRecycling()
  {
    int numRecycling = 0;
    FSLock lock = null;
    try
    {
      lock = acquireLock(60000L);
      File recyclingDir = new File(this.tablePath);
      FileFilter fileFilter = new RecyclingFilter(false);
      File[] recyclingFiles = recyclingDir.listFiles(fileFilter);
      try{
    	  if (recyclingFiles != null && recyclingFiles.length > 0){
		      for (File recyclingFile : recyclingFiles)
		      {
		        File lockFile = new File(recyclingFile.getPath() + pathSuffixes[3]);		        
		        recyclingFile.delete();
		        lockFile.createNewFile();
		      }
    	  }
      } catch (Exception ex){
    	  throw ex;
      }
      try{
          numRecycling = (recyclingFiles != null) ? recyclingFiles.length : 0;
      } catch (Exception ex){
    	  throw ex;
      } 
    } catch (Exception ignored){
    } finally {
    	try {
            if (lock != null){
          	  lock.release();
          }
        } catch (Exception ex) {
            throw ex;
        }
    }
    return numRecycling;
  }

  /**
   * Proceeds only when the instance's pathSuffixes[8] file exists.
   */
  public boolean startInstanceRecycling(String serviceID)
  {
    boolean claimed = false;
    FSLock lock = null;
    try {
    	File tableFile = new File(this.tablePath + serviceID + pathSuffixes[8]);
        if (tableFile.exists())
        {
          lock = acquireLock(60000L);
          File recyclingDir = new File(this.recyclingPath);
          try{
	          // The recycling directory works as a claim: if it already exists or cannot be
	          // created, this returns false, so only one instance is claimed until
	          // finishInstanceRecycling removes it.
	          if (recyclingDir.exists() || (!(recyclingDir.mkdirs()))){
	            return false;
	          }
          } catch (Exception ex){
        	  throw ex;
          }
          File toFile = new File(this.recyclingPath + serviceID + pathSuffixes[7]);
          // The return inside try still runs the finally block, so the lock is released.
          claimed = tableFile.renameTo(toFile);
          return claimed;
        }
    } catch (Exception Ignored){        
    } finally {
    try {
        if (lock != null){
      	  lock.release();
      }
    } catch (Exception ex) {
        throw ex;
    }
    }
    return claimed;
  }

  /**
   * Deleting the whole recycling directory frees the claim for the next startInstanceRecycling
   * call.
   */
  public void finishInstanceRecycling(String serviceID)
  {
        FSLock lock = null;
    try
    {
      lock = acquireLock(60000L);
      FileUtil.deleteDir(this.recyclingPath);
    }
    catch (Exception localException){}
    finally {
        try {
        	if (lock != null){
          	  lock.release();
            }
    	} catch (Exception ex) {
        throw ex;
    	}
    }
  }

  private boolean isEmptyName(String name)
  {
	  if (name == null || name.length() == 0 || name.equalsIgnoreCase("")) {
		  return true;
	  }
	  else{
		  return false;
	  }
	          
  }

  /**
   * With no table directory, this returns null and callers go on without a lock.
   */
  private FSLock acquireLock(long timeout)
    throws Exception
  {
    String lockPath = this.tablePath + pathSuffixes[5];
    try{
    	if (!new File(this.tablePath).exists()) {
        return null;
        }
    } catch(Exception ex){
    	throw ex;
    }
    FSLock lock = FSLockManager.getInstance().globalExclusiveLock(lockPath, timeout);
    try{
        if (lock == null) {
          // A null from the lock manager becomes a FOLDER_IN_USE error naming the table path.
          throw new Exception(CommonLogCode.FOLDER_IN_USE.params(this.tablePath).message());
        }
        return lock;
    }catch (Exception ex){
    	throw ex;
    }        
  }

  /**
   * The flag is static, so every table in the JVM shares it.
   */
  public static boolean areServicesStarted()
  {
    return servicesStarted;
  }

  public static void setServicesStarted(boolean started) {
    servicesStarted = started;
  }

private class RecyclingFilter
  implements FileFilter
{
  private static final String[] excludedSuffixes;
  boolean acceptMatches = false;
  
  static{
	  String[] tmp = {
			  "".intern(),
			  "".intern(),
			  "".intern(),
	  };
	  excludedSuffixes = tmp;
  }

  RecyclingFilter(boolean matches)
  {
    this.acceptMatches = matches;
  }

  @Override
  public boolean accept(File checkFile)
  {
    // Directories are rejected outright, so the recycling subdirectory is never selected.
    if (checkFile.isDirectory())
      return false;

    // The path is normalized with the LOWER mode before the suffix checks.
    String checkPath = StringUtil.normalize(checkFile.getAbsolutePath(), StringUtil.LOWER);

    if ((checkPath.endsWith(excludedSuffixes[0])) || (checkPath.endsWith(excludedSuffixes[1])))
    {
      return false;
    }
    boolean matches = checkPath.endsWith(excludedSuffixes[2]);
    // When acceptMatches is true, only files ending in excludedSuffixes[2] are kept. When it is
    // false, all other non-excluded files are kept.
    return (this.acceptMatches ? matches : !(matches));
  }}
}
