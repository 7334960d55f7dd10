package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.lock.filesystem.FSLock;
import com.esri.arcgis.discovery.lock.filesystem.FSLockManager;
import com.esri.arcgis.discovery.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Utility class that provides support to read, write, and delete
 * entity tags from the filesystem.
 *
 */
public class ETagUtil
{   
    /**
     * Default maximum number of attempts to write an Etag when the
     * write fails for a transient reason.
     */
    private static final int defaultMaxRetryAttempts = 100;
    
    /** Default number of times to try reading an Etag from disk. */
    private static final int readRetryLimit = 10;
    
    /** Internal logger. */
    private static Logger logger = null;  
    
    /**
     * <code>setLogger</code> sets a logger to be used for writing
     * diagnosic messages when performing Etag operations. If there is no
     * logger set then all of the Etag diagnostic messages will be lost.
     * 
     * @param log a Logger object
     */
    public static void setLogger(Logger log)
    {
        logger = log;
    }
    
    /**
     * <code>writeETag</code> creates an Etag file using the system time
     * supplemented by the given path and file name, using the default
     * maximum number of retry attempts. See
     * <code>writeETag(String path, String fileName, int maxRetryAttempts)</code>
     * for more details.
     * 
     * @param path the path to which the Etag should be attempted to be written
     * @param fileName the name of the file which represents the Etag
     * 
     * @return the generated Etag (created from <code>System.currentTimeMillis()</code>)
     * @throws Exception if the Etag cannot be written
     */
    public static long writeETag(String path, String fileName)
        throws Exception
    {
        return writeETag(path, fileName, defaultMaxRetryAttempts);
    }  
    
    public static long writeETag(String filePath)
    	throws Exception
    {
    	// Generate new etag value from system time.
        long etag = System.currentTimeMillis() + 1000;  // Current time plus 1 second in the future.
                      
        com.esri.arcgis.discovery.lock.filesystem.LockUtil.lockAndWriteFile(String.valueOf(etag), filePath + stringTable[1]);
            
        return etag;
    }
    
    /**
     * <code>writeETag</code> attempts to write a new Etag file, overwriting
     * any existing file at that location.  Writes which fail for a transient
     * reason are retried up to the given maximum number of attempts.
     * <br>
     * If the Etag file cannot be written to the filesystem then an exception is thrown.
     * 
     * @param path the path where the etag will be written
     * @param fileName the name of the file which represents this etag
     * @param maxRetryAttempts the maximum number of write attempts
     * 
     * @return the generated Etag (created from <code>System.currentTimeMillis()</code>)
     * @throws Exception if an unrecoverable error occurs while attempting to write the Etag
     */
    public static long writeETag(String path, String fileName, int maxRetryAttempts)
        throws Exception
    {
        FSLock lock = null;
        
        // Try to write etag.
        int attemptCount = 1;
        
        try 
        {   
            // Generate new etag value from system time.
            long etag = System.currentTimeMillis() + 1000;  // Current time plus 1 second in the future.
            
            // Get path to the etag file.
            if (!path.endsWith(File.separator))
                path += File.separator;
            
            path = path + fileName + stringTable[11];
        
            // Get a lock on the etag file for updates.
            lock = FSLockManager.writeLock(path, 120000);

            if (lock == null)
                throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());

            String etagValue = String.valueOf(etag);
            while (attemptCount <= maxRetryAttempts)
            {
                // Write etag to disk.
                try
                {
                    FileUtil.writeStringToFile(path, etagValue, true);
                    // Write was successful. 
                    break;
                }
                catch (FileNotFoundException fnfe)
                {
                    // Retry only failures whose message marks them as transient.
                    boolean isTransient = (fnfe.getMessage().contains(stringTable[10]));
                    
                    if ((isTransient) && (attemptCount <= maxRetryAttempts - 1))
                    {
                        // Bump the attempt count and try again.
                        attemptCount++;
                        continue;
                    }
                    
                    throw fnfe;
                }     
            } // while

            logMessage(stringTable[13] + path + stringTable[9] + attemptCount + ThreadUtil.getStackTrace());

            return etag;
        } 
        catch (Exception e)
        {
            logMessage(stringTable[12] + path + stringTable[8] + attemptCount + e.getLocalizedMessage());
            logErrorStack(e);
            throw e;
        }
        finally
        {
            // Release lock.
        	if (lock != null)
        		lock.release();
        }
    }
    
    /**
     * <code>deleteETag</code> deletes an Etag file from the filesystem.
     * 
     * @param path the path where the etag exists
     * @param fileName the name of the file which represents the etag
     * 
     * @throws Exception if unable to delete the Etag file
     */
    public static void deleteETag(String path, String fileName)
        throws Exception
    {
        try
        {
            if (!path.endsWith(File.separator))
                path += File.separator;
            
            path = path + fileName + stringTable[6];
            
            // Delete etag file.
            com.esri.arcgis.discovery.lock.filesystem.LockUtil.lockAndDeleteFile(new File(path));
            
            logMessage(stringTable[2] + path + stringTable[3] + ThreadUtil.getStackTrace());
        }
        catch (Exception e)
        {
            logMessage(stringTable[5] + path + stringTable[4] + e.getLocalizedMessage());
            logErrorStack(e);
            throw e;
        }
    }
    
    /**
     * <code>readETag</code> read the etag from the filesystem.
     * 
     * @param path the path where the etag is
     * @param fileName the name of the file which represents the etag
     * 
     * @return etag value read from filesystem
     * 
     * @throws FileNotFoundException    if file cannot be found
     * @throws Exception    if unable to read given filename/path from filesystem
     */
    public static long readETag(String path, String fileName)
        throws Exception
    {
        String tag = null;
        
        try
        {
            if (!path.endsWith(File.separator))
                path += File.separator;
            
            // Read etag file.
            tag = FileUtil.readFileAsString(path + fileName + stringTable[7]);
            return Long.parseLong(tag);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * <code>readETagWithRetries</code> reads the etag from the filesystem and will retry
     * multiple times on failure if necessary. On failure it returns -1 (which never creates
     * an exception).
     * 
     * @param path the path where the etag is
     * @param fileName the name of the file which represents the etag
     * 
     * @return etag value read from filesystem; -1 if unable to read given filename/path from filesystem
     */
    public static long readETagWithRetries(String path, String fileName)
    {
        int attemptCount = 0;
        long etag = -1;
        
        while (attemptCount < readRetryLimit)
        {
            try
            {
                etag = readETag(path, fileName);
                // We got the etag so get out of this bad 'while' loop.
                break;
            }
            catch (Throwable t) // Throwable catches both Exception and Error.
            {
                attemptCount += 1;
                continue;
            }
        }
        
        return etag;
    }
    
    /**
     * <code>areETagsEqual</code> compares the etag provided to that
     * stored in the filesystem.
     * 
     * @param path the path where the etag is
     * @param fileName the name of the file which represents the etag
     * @param etagToCompare the value to compare to what is found in the file
     * 
     * @return <em>true</em> if the contents read from the etag file are equal to the
     *          etag value passed as an argument; <em>false</em> if the read operation
     *          failed or if the values are not equal
     */
    public static boolean areETagsEqual(
        String path,
        String fileName,
        long etagToCompare)
    {
        try
        {
            long etag;
            etag = readETag(path, fileName);
            // Compare etag saved on disk to the etag provided.
            if (etag != etagToCompare)
                return false;
            
            return true;
        }
        catch (Throwable t) // Throwable catches both Exception and Error.
        {
            return false;
        }   
    }
    
    /**
     * Use <code>eTagExists</code> to determine if an etag file exists for a given input state.
     * 
     * @param path path containing the given etag file
     * @param fileName the name of the file which represents the etag
     * 
     * @return boolean <em>true</em> if an etag file exists with the given fileName at the given path; <em>false</em> otherwise
     */
    public static boolean eTagExists(String path, String fileName)
    {
        File dir = null;
        
        try
        {
            if (!path.endsWith(File.separator))
                path += File.separator;
            
            dir = new File(path + fileName + stringTable[0]);
            return dir.exists();
        }
        catch (Exception e)
        {
            return false;
        }        
    }
    
    /**
     * <code>logMessage</code> is a wrapper for String log messages so we can
     * manage how the messages are to be logged.
     * 
     * @param msg string to log out
     */
    public static void logMessage(String msg)
    {
        if (logger != null)
            logger.debug(msg);
    }
    
    /**
     * <code>logErrorStack</code> is a wrapper for exception logging so we can
     * manage how the stack string, if any, is logged.
     * 
     * @param t throwable to log
     */
    public static void logErrorStack(Throwable t)
    {
        if (logger != null)
            logger.debug(t);
    }
	
	private final static String stringTable[] = new String[14];
	
	static 
	{
		stringTable[0] = "";
		stringTable[1] = "";
		stringTable[2] = "";
		stringTable[3] = "";
		stringTable[4] = "";
		stringTable[5] = "";
		stringTable[6] = "";
		stringTable[7] = "";
		stringTable[8] = "";
		stringTable[9] = "";
		stringTable[10] = "";
		stringTable[11] = "";
		stringTable[12] = "";
		stringTable[13] = "";
						
	}
}
