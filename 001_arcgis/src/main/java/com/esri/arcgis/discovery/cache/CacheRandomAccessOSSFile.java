/*
 * Reads objects from Alibaba OSS as cache files, sharing clients and a first-page content cache
 * across all instances through static fields. open reuses or builds an OSSClient keyed by the
 * credential's string form, then splits the path into bucket and object key. Ranged reads that
 * fall inside the first page are served from a Guava cache, which loads that page once per object.
 * Other reads go to OSS and record the last-modified time that lastModified later returns. Object
 * streams are read fully and then handed to a shared StreamCloser.
 */
package com.esri.arcgis.discovery.cache;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.esri.arcgis.discovery.util.CloudEndpointLocator;
import com.esri.arcgis.discovery.util.StreamCloser;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 *
 * Alibaba OSS implementation of CacheRandomAccessFile
 *
 *
 */
public class CacheRandomAccessOSSFile implements CacheRandomAccessFile {
    private OSSClient ossClient = null;
    private String bucketName;
    private String objectKey;
    // used for caching last modified time. set to -1 if not cached yet.
    private long lastModifiedTime = -1;
    private CacheRandomAccessFileType fileType = CacheRandomAccessFileType.ALIBABA_OSS;
    protected static final int MAX_CONNECTIONS = 250;
    protected static final int MAX_STREAM_CLOSER_THREADS = 20;
    /**
     * Shared by every instance and keyed by AccessCredentials.toString(), so credentials with the
     * same string form share one client.
     */
    private static final Map<String, OSSClient> clientCache =new HashMap<String, OSSClient>();
    /**
     * Shared by all instances; readObjectBytes passes each finished object to it for closing.
     */
    private static final StreamCloser streamCloser =
            new StreamCloser(MAX_STREAM_CLOSER_THREADS);
    private static final int cacheMaxSize = 10000;
    private static final long cacheExpireMinutes = 60;
    /**
     * Holds the first page of each object, keyed by bucket, separator and key. It keeps at most
     * 10000 entries and drops each one 60 minutes after its last access.
     */
    private static final Cache<String, byte[]> contentCache   = CacheBuilder.newBuilder()
    		.maximumSize(cacheMaxSize)
            .expireAfterAccess(cacheExpireMinutes, TimeUnit.MINUTES)
            .build();

    /**
     * Open the OSS bucket file
     * @param path: bucket name followed by the file path in the bucket
     * @param accessCredentials: Alibaba OSS cloud storage credentials
     * @param fileType
     */
    @Override
    public void open(String path, AccessCredentials accessCredentials, CacheRandomAccessFileType fileType) {
    	this.fileType = fileType;
    	
    	//check dict for the client
    	if (clientCache.containsKey(accessCredentials.toString())) {
    		// A cached client is reused, which skips the endpoint lookup.
    		this.ossClient = clientCache.get(accessCredentials.toString());
    	}
    	else {
    		// Only access-key credentials build a new client here.
    		if (accessCredentials.getCredentialType() == AccessCredentials.CredentialType.ACCESS_KEY)
            {
                final String httpStr = "";
                String region = accessCredentials.getRegionString();
                // The endpoint is looked up in the regions file by this file type's provider name
                // and the credential's region.
                String endpoint = httpStr + CloudEndpointLocator.getProperty(fileType.getProviderNameInRegionsFile(),
                		region, new String[]{""}, accessCredentials.getCloudStorageRegionsFilePath()
                );
                // The credential's username and password are passed as the OSS access key id and
                // secret.
                this.ossClient = new OSSClient(endpoint, accessCredentials.getUsername(), accessCredentials.getPassword());
                               
            }
    	}
    	//cache it
    	clientCache.put(accessCredentials.toString(), this.ossClient);
        

        // drop the leading character when the path starts with a prefix
        if (path.startsWith("") || path.startsWith(""))
        {
      	  path = path.substring(1);
        }
                  
        // Splits at the first platform separator: the bucket is the part before it and the object
        // key is the rest.
        int index = path.indexOf(File.separator);
        this.bucketName = path.substring(0,index);
        this.objectKey = path.substring(index + 1).replace("", "");
               
        // Resets the recorded time, so lastModified queries OSS until a read records a new value.
        lastModifiedTime = -1; 
    }

    /**
     * Note the cached first page read does not update the cached last modified time.
     */
    @Override
    public byte[]  read(long start, long end) throws IOException {    

    	// Size of the first page that is cached for each object.
    	final long bytesToCache = 131144L;    	
    	// The cache key joins bucket and key with the platform separator, so it differs per
    	// object.
    	final String objectKeyCached = this.bucketName+File.separator+this.objectKey;   
    	try {
    		GetObjectRequest getObjectRequest;    		    	
        	// Only ranges that lie fully inside the first page use the cache. Here end is
        	// exclusive: read(100, 200) returns the 100 bytes at positions 100 through 199 of the
        	// cached page.
        	if(start >= 0 && end <= bytesToCache) {  
        		// The loader runs only when the key is absent or has expired. It fetches bytes 0
        		// through bytesToCache-1 in one request, since OSS range ends are inclusive.
        		byte[] contentBytes= contentCache.get(objectKeyCached, new Callable<byte[]>() {
					public byte[] call() throws Exception {		    
		            	GetObjectRequest getObjectRequest = new GetObjectRequest(CacheRandomAccessOSSFile.this.bucketName,
		            			CacheRandomAccessOSSFile.this.objectKey);	            
			            //get the entire first page
			        	getObjectRequest.setRange(0, bytesToCache-1);	             
			            OSSObject ossObject = CacheRandomAccessOSSFile.this.ossClient.getObject(getObjectRequest);
					   return CacheRandomAccessOSSFile.this.readObjectBytes(ossObject);					}
                });        	    		
        		 return Arrays.copyOfRange(contentBytes, (int)start, (int)end);    		            
        	}
        	else
        	{
        		//get from oss directly
             	getObjectRequest = new GetObjectRequest(this.bucketName, this.objectKey);
	            //set the start and end of the file to read
	            getObjectRequest.setRange(start, end-1);	
	            // A direct read asks for start through end-1, matching the exclusive end used by
	            // cached reads, and records the object's last-modified time.
	            OSSObject ossObject = this.ossClient.getObject(getObjectRequest);
	            this.lastModifiedTime= ossObject.getObjectMetadata().getLastModified().getTime();	
	            return this.readObjectBytes(ossObject);                 
        	} 		      
        }
    	catch(ExecutionException ex) {
    		// Guava wraps a checked exception from the loader in ExecutionException; the range is
    		// then fetched directly and is not cached.
    		GetObjectRequest getObjectRequest = new GetObjectRequest(this.bucketName, this.objectKey);
            //set the start and end of the file to read
            getObjectRequest.setRange(start, end-1);	
            OSSObject ossObject = this.ossClient.getObject(getObjectRequest);
            this.lastModifiedTime= ossObject.getObjectMetadata().getLastModified().getTime();	
            return this.readObjectBytes(ossObject);   
    	}
    }

    @Override
    public byte[] read() throws IOException {
    	GetObjectRequest getObjectRequest = new GetObjectRequest(this.bucketName, this.objectKey);
    	OSSObject ossObject = this.ossClient.getObject(getObjectRequest);
    	// A full read also records the last-modified time, so a later lastModified call needs no
    	// request.
    	this.lastModifiedTime= ossObject.getObjectMetadata().getLastModified().getTime();
    	return this.readObjectBytes(ossObject);
    }

    @Override
    public long lastModified() throws IOException {
       
    	// -1 means no read has recorded a time since open.
    	if (this.lastModifiedTime != -1) {
    		return this.lastModifiedTime;
    	}

       // The fetched time is returned but not stored, so each call made before a read sends a new
       // metadata request.
       final ObjectMetadata objectMetadata = this.ossClient.getObjectMetadata(this.bucketName, this.objectKey);
       return objectMetadata.getLastModified().getTime();

    }

    @Override
    public boolean exists() throws IOException {
    	// Exceptions from the client are not caught here and reach the caller.
    	return this.ossClient.doesObjectExist(this.bucketName, this.objectKey);
    }

    @Override
    public void close() throws IOException {
    }
    
    /**
     * Clear all cache
     */
    public static void clearAllCache(){
    	
    	if (contentCache != null) {
    		// Drops every cached first page, so the next in-range read reloads it from OSS.
    		contentCache.invalidateAll();
    	}
    	
    	if (clientCache != null) {
    		// Later open calls build new clients, while instances that are already open keep the
    		// client they hold.
    		clientCache.clear();
    	}
    }
    
    /**
     * clear cache
     */
    @Override
    public void clearCache(){
    	
    	// Clears the static caches shared by every instance, not only this object's entries.
    	CacheRandomAccessOSSFile.clearAllCache();
    }   
    
    /**
     * Get the object bytes for the GetObjectResult
     * @param oSSObject oSSObject
     * @return byte[]
     * @throws IOException  exception
     */
    private byte[] readObjectBytes(OSSObject oSSObject) throws IOException {
        try {

            // Reads the whole content stream into memory; any failure is rethrown as an
            // IOException that keeps the cause.
            return StreamUtil.readBytesFromStream(oSSObject.getObjectContent());
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            try {
                if(oSSObject != null) {
                	// The object is closed in finally, so this runs after both success and
                	// failure, through the shared closer when one exists.
                	if(streamCloser != null) {
                		streamCloser.close(oSSObject);
                	} else {
                		oSSObject.close();
                	}
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
    }
    
    /**
	  * Print out all keys inside the bucket
	  * @param bucket
	  */
    protected void printKeys(String bucket){
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucket);
        ObjectListing objectListing;
        do {
            // Each call returns one page of the listing. Setting the marker to the next marker
            // moves to the following page until the listing is no longer truncated.
            objectListing = this.ossClient.listObjects(listObjectsRequest);
            for (OSSObjectSummary objectSummary : objectListing.getObjectSummaries()) {
                System.out.println("" + objectSummary.getKey() + "" +
                        "" + objectSummary.getSize() + "");
            }
            listObjectsRequest.setMarker(objectListing.getNextMarker());
        } while (objectListing.isTruncated());
    }
}
