/*
 * Reads a blob from Azure Blob storage as a cache file. open parses the connection string into a
 * blob client and splits the path into container and blob name. Each later call builds fresh
 * container and blob references from those fields and asks the service directly. open must run
 * first, because every other method relies on the client and names it sets. Nothing is kept
 * between calls, so close and the cache-clearing methods have no work to do.
 */
package com.esri.arcgis.discovery.cache;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 *
 * Microsoft Azure Blob service implementation of CacheRandomAccessFile
 *
 *
 */
public class CacheRandomAccessAzureBlob implements CacheRandomAccessFile {
    /**
     * Created in open from the parsed connection string, and null until then.
     */
    private CloudBlobClient blobClient;
    private String containerName;
    private String blobName;
    // last modified time, set to -1 when opening.
    private long cachedLastModified = -1L;
    /**
     * Replaced by the type passed to open.
     */
    private CacheRandomAccessFileType fileType = CacheRandomAccessFileType.AZURE_BLOB;

    /**
     * Open the Azure Blob
     * @param path: azure blob path, e.g., container-name/blob-name or container-name\\blob-name
     * @param accessCredentials: credentials holding the azure blob connection string 
     * @param fileType
     */
    @Override
    public void open(String path, AccessCredentials accessCredentials, CacheRandomAccessFileType fileType) {
    	this.fileType = fileType;    	
    	try
    	{          		      
          // The connection string carries the account credentials and endpoints for the storage
          // account.
          CloudStorageAccount account = CloudStorageAccount.parse(accessCredentials.getAzureConnectionString());    
          
          this.blobClient = account.createCloudBlobClient();
          // remove any forward or backward slash char on the front of the path
          if (path.startsWith("/") || path.startsWith("\\"))
          {
        	  // Only one leading slash or backslash is dropped, so "/tiles/a" becomes "tiles/a"
        	  // before the split.
        	  path = path.substring(1);
          }
                    
          // The split uses the platform separator. Where that is "/", "tiles/L00/R0.bundle" gives
          // container "tiles" and blob "L00/R0.bundle"; where it is "\\", the path must contain a
          // backslash to split.
          int index = path.indexOf(File.separator);
          this.containerName = path.substring(0,index);
          // Azure names nested blobs with "/", so any backslashes left in the remainder are
          // converted, turning "L00\\R0.bundle" into "L00/R0.bundle".
          this.blobName = path.substring(index + 1).replace("\\", "/");
                 
          cachedLastModified = -1;  
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }

    @Override
    public byte[]  read(long start, long end) throws IOException {
        // Both ends are inclusive, so read(0, 99) asks for 100 bytes. The length is cast to int,
        // so the range must fit in an int-sized buffer.
        int length = (int)(end - start +1);
        byte[] buffer = new byte[length];
        int offset = 0;
        
        try
        {  
           CloudBlobContainer container = this.blobClient.getContainerReference(this.containerName);
     	   CloudBlockBlob blob = container.getBlockBlobReference(this.blobName); 		
  		   // Fills the buffer from offset 0 with end - start + 1 bytes, starting at blob position
  		   // start.
  		   blob.downloadRangeToByteArray(start, end - start + 1, buffer, offset);	
  		
           return buffer;
        	
        }
        catch (Exception ex)
        {        
        	// Any client or storage failure is rethrown as an IOException that keeps only the
        	// message, so callers handle one exception type.
        	throw new IOException(ex.getLocalizedMessage());
        }
    }

    @Override
    public byte[] read() throws IOException {
    	try
        {  
           CloudBlobContainer container = this.blobClient.getContainerReference(this.containerName);
     	   CloudBlockBlob blob = container.getBlockBlobReference(this.blobName); 
     	   
     	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
           // The whole blob is buffered in memory before it is returned.
           blob.download(byteArrayOutputStream);         
           return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex)
        {        
        	throw new IOException(ex.getLocalizedMessage());
        }
    }

    @Override
    public long lastModified() throws IOException {
       
    	try
        {  
           CloudBlobContainer container = this.blobClient.getContainerReference(this.containerName);
     	   CloudBlockBlob blob = container.getBlockBlobReference(this.blobName);        
           // Converts the blob's last-modified date to milliseconds since the epoch; any failure
           // returns -1 instead of throwing.
           return blob.getProperties().getLastModified().getTime();         
        }
        catch (Exception ex)
        {        
        	//cannot get the last modified time, use -1
        	return -1;
        }    	
    }

    @Override
    public boolean exists() throws IOException {
    	try
    	{
    		CloudBlobContainer container = this.blobClient.getContainerReference(this.containerName);
       	    CloudBlockBlob blob = container.getBlockBlobReference(this.blobName);     
    		// Asks the service whether the blob exists; any exception, such as a network failure,
    		// is reported as false rather than thrown.
    		return blob.exists();
    	}
    	catch (Exception ex)
    	{
    		return false;
    	}
    }

    @Override
    public void close() throws IOException {
    }
    
    /**
     * Clear all cache
     */
    public static void clearAllCache(){   
    }
    
    /**
     * clear cache
     */
    @Override
    public void clearCache(){

    	// clearAllCache has an empty body, so this call has no effect; this class keeps no cache.
    	CacheRandomAccessAzureBlob.clearAllCache();
    }
    
      
	/**
	  * Print out all blobs within the container
	  * @param blobContainerName  azure blob container name
	  */
    public void printKeys(String blobContainerName) throws Exception {
    
        // Get a reference to a container.
        CloudBlobContainer container = blobClient.getContainerReference(blobContainerName);
 
        // Print the name of every blob in the container
        for (ListBlobItem blobItem : container.listBlobs())
        {
        	 // A listing that is not flat also returns virtual directories, which are not
        	 // CloudBlob instances and are skipped here.
        	 if(blobItem instanceof CloudBlob)
             {
                 CloudBlob cloudBlob = (CloudBlob)blobItem;
                 System.out.println(cloudBlob.getName());            
             }
        }         
    }
}
