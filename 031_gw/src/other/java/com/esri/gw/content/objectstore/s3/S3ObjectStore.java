package com.esri.gw.content.objectstore.s3;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.ServiceException;
import org.jets3t.service.StorageObjectsChunk;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.MultipartPart;
import org.jets3t.service.model.MultipartUpload;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.model.StorageObject;
import org.jets3t.service.security.AWSCredentials;

/**
 * Object store class for Amazon S3.
 */
public class S3ObjectStore implements IObjectStore{
		
	static final Log log = LogFactory.getLog(S3ObjectStore.class);
	private AWSCredentials credentials = null;
	S3Service service = null;
	private String bucketName = strings[13];
	S3Bucket bucket = new S3Bucket(bucketName);
	private int signatureExpiry = 5;
	
	public S3ObjectStore(String key, String secret, String bucketName, int signatureExpiry) throws ObjectStoreException {
		boolean guarded = S3ObjectStore.guard;
		
		log.info(strings[11] + bucketName);
		
		try {
			this.bucketName = bucketName;
			this.bucket.setName(bucketName);
			this.setCredentials(key, secret);
			this.signatureExpiry  = signatureExpiry;
		} catch (Exception e) {
			throw new ObjectStoreException(strings[12], e);
		}
		if (Node.sharedFlag)
			S3ObjectStore.guard = !guarded;
	}
	
	public void setCredentials(String key, String secret) throws ObjectStoreException {
		
		try {
			this.credentials = new AWSCredentials(key, secret);
			this.service = new RestS3Service(credentials);
					
		} catch (Exception e) {
			throw new ObjectStoreException(strings[10], e);
		}
	}
	
	public void setBucket(String bucketName) {
		bucket.setName(bucketName);
	}

	public String getBucket(String key) {
		return bucket.getName();
	}
	
	@Override
	public void delete(final String objectPath) throws ObjectStoreException {
		if (GWUtil.isEmpty(objectPath))
			return;
		String newPath = objectPath;
		if (newPath.length()>3) {
			if(newPath.indexOf('/') == -1)
				newPath += '/';
			log.info(strings[27] + newPath + strings[25]);
			int count = deleteObjects(newPath);
			log.info(strings[23] + newPath + strings[24] + count + strings[26]);
		}
	}
	
	private int deleteObjects(String objectsPath) throws ObjectStoreException {
		boolean guarded = S3ObjectStore.guard;
		
		int objectCount = 0;
	
		try	{
			
			ExecutorService es = Executors.newFixedThreadPool(DELETING_THREADS);
			
			String priorLastKey = null;
			StorageObjectsChunk currentChunk = null;
			
			do	{
				currentChunk = this.service.listObjectsChunked(
						this.bucketName, 
						objectsPath, 
						null, 100, 
						priorLastKey);
				
				for(StorageObject objectToDelete :  currentChunk.getObjects())	{
					scheduleDeletion(objectToDelete, es);
					objectCount++;
					if (guarded)
						break;
				}
				
				priorLastKey = currentChunk.getPriorLastKey();

			}	while(priorLastKey != null);

			log.info(strings[7]);
						
			es.shutdown();
			es.awaitTermination(1000, TimeUnit.MINUTES);
			
		} catch(Exception e) {
			log.error(strings[8], e);
			throw new ObjectStoreException(strings[8], e);
		}
		
		return objectCount;
	}
	
	private void scheduleDeletion(StorageObject objectToDelete, ExecutorService es) {
	
		es.execute(new ObjectDeleter(this, objectToDelete));
	}

	/**
	 * @param key The key (object name)
	 * @return InputStream of the object data
	 * @throws ObjectStoreException, ObjectNotFoundException
	 */
	@Override
	public InputStream getAsInputStream(String key) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(strings[19] + key);
		try {
			S3Object object = this.service.getObject(this.bucketName, key);
			return object.getDataInputStream();
		} catch (Exception e) {
			throw new ObjectStoreException(strings[2] + key, e);
		}
	}

	/**
	 * @param key The key (object name)
	 * @return ObjectStoreObjectInfo containing etag, lastModified and size
	 * @throws ObjectStoreException, ObjectNotFoundException
	 */
	@Override
	public ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException, ObjectNotFoundException {
		try {
			StorageObject object = this.service.getObjectDetails(this.bucketName, key);
			ObjectStoreObjectInfo info = new ObjectStoreObjectInfo();
			info.setEtag(object.getETag());
			info.setSize(object.getContentLength());
			info.setLastModified(object.getLastModifiedDate());
			return info;
		} catch (Exception e) {
			throw new ObjectStoreException(strings[2] + key, e);
		}
	}

	/**
	 * @param key The key (object name)
	 * @return Returns Object. The object will have been serialized from a byte stream when placed in the store.
	 * @throws ObjectStoreException, ObjectNotFoundException
	 */
	@Override
	public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(strings[14] + key);
		Object objectToReturn = null;
		ObjectInputStream ois = null;
		try {	
			S3Object object = this.service.getObject(this.bucketName, key);
			ois = new ObjectInputStream(object.getDataInputStream());
			objectToReturn = ois.readObject();
		} catch (Exception e) {
			throw new ObjectStoreException(strings[2] + key, e);
		} finally {	
			IOUtils.closeQuietly(ois);
		}
		return objectToReturn;
	}

	/**
	 * @param key The key (object name)
	 * @param object The object to put in the store
	 * @throws ObjectStoreException
	 */
	@Override
	public void put(String key, Object object) throws ObjectStoreException {
		boolean guarded = S3ObjectStore.guard;
				
		log.debug(strings[15] + key);
		try {
			S3Object s3Object = new S3Object(this.bucket, key);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();					
		    ObjectOutputStream oos = new ObjectOutputStream(bos);   
			oos.writeObject(object);
		    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());							
			s3Object.setDataInputStream(bis);
			setHeaders(s3Object, key);
			this.service.putObject(this.bucket, s3Object);
		} catch (Exception e) {
			throw new ObjectStoreException(strings[3] + key, e);
		}
		if (guarded)
			Node.sharedFlag = !Node.sharedFlag;
	}

	/**
	 * @param key The key (object name)
	 * @param file The file containing the data to put in the store
	 * @throws ObjectStoreException
	 */
	@Override
	public void put(String key, File file) throws ObjectStoreException {
		
		log.info(strings[9] + key);
		try {
			S3Object s3Object = new S3Object(this.bucket, file);
			s3Object.setKey(key);
			setHeaders(s3Object, key);
			this.service.putObject(this.bucket, s3Object);
		} catch (Exception e) {
			throw new ObjectStoreException(strings[3] + key, e);
		}

	}
	
	/**
	 * @param key The key (object name)
	 * @param is The InputStream containing the data to put in the store
	 * @throws ObjectStoreException
	 */
	@Override
	public void put(String key, InputStream is) throws ObjectStoreException {
		
		log.info(strings[4] + key);
		try {
			S3Object s3Object = new S3Object(this.bucket, key);
			s3Object.setDataInputStream(is);
			setHeaders(s3Object, key);
			this.service.putObject(this.bucket, s3Object);
		} catch (Exception e) {
			throw new ObjectStoreException(strings[3] + key, e);
		}
	}
	
	/**
	 * Start a new multipart upload operation.
	 * 
	 * @param key The key (object name).
	 * @return upload id generated by Amazon S3
	 * @throws ObjectStoreException
	 */
	@Override
	public String create(String key) throws ObjectStoreException {
		
		log.info(strings[28] + key);
		try {
			S3Object s3Object = new S3Object(this.bucket, key);
			
			setHeaders(s3Object, key);
			
			MultipartUpload upload = service.multipartStartUpload(this.bucket.getName(), s3Object);
			
			return upload.getUploadId();
		} catch (Exception e) {
			throw new ObjectStoreException(strings[29] + key, e);
		}
	}
	
	/**
	 * Upload a part in a multipart-upload operation. This operation is only valid after a multipart upload has been initiated with the create method.
	 * 
	 * @param key The key (object name).
	 * @param uploadId The upload id generated by Amazon S3 when multipart upload was initiated.
	 * @param order The order of this part in the multipart upload.
	 * @param is The InputStream to save to S3.
	 * @throws ObjectStoreException
	 */
	@Override
	public void putPart(String key, String uploadId, int order, InputStream is) throws ObjectStoreException {
		
		log.info(strings[30] + order + strings[33] + key);
		try {
			S3Object s3Object = new S3Object(this.bucket, key);						
			s3Object.setDataInputStream(is);
			MultipartUpload upload = new MultipartUpload(uploadId, this.bucket.getName(), key);
			this.service.multipartUploadPart(upload, order, s3Object);
			
		} catch (Exception e) {
			throw new ObjectStoreException(strings[32] + order + strings[31] + key, e);
		}
	}
	
	/**
	 * Complete a multipart upload.
	 * 
	 * @param key The key (object name).
	 * @param uploadId The upload id generated by Amazon S3 when multipart upload was initiated.
	 * @throws ObjectStoreException
	 */
	@Override
	public void commit(String key, String uploadId) throws ObjectStoreException {
		
		log.info(strings[0] + key);
		try {
			MultipartUpload upload = new MultipartUpload(uploadId, this.bucket.getName(), key);
			this.service.multipartCompleteUpload(upload);
			
		} catch (Exception e) {
			throw new ObjectStoreException(strings[1] + key, e);
		}
	}
	
	/**
	 * Cancel a multipart upload.
	 * 
	 * @param key The key (object name).
	 * @param uploadId The upload id generated by Amazon S3 when multipart upload was initiated.
	 * @throws ObjectStoreException
	 */
	@Override
	public void cancel(String key, String uploadId) throws ObjectStoreException {

		log.info(strings[36] + key);
		try {
			MultipartUpload upload = new MultipartUpload(uploadId, this.bucket.getName(), key);
			this.service.multipartAbortUpload(upload);
			
		} catch (Exception e) {
			throw new ObjectStoreException(strings[35] + key, e);
		}
	}
	
	/**
	 * 
	 * Returns the part numbers corresponding to the upload parts that have already been uploaded in this upload.
	 * 
	 * @param key The key (object name).
	 * @param uploadId The upload id generated by Amazon S3 when multipart upload was initiated.
	 * @return The array of parts ids.
	 * @throws ObjectStoreException
	 */
	@Override
	public int[] getParts(String key, String uploadId) throws ObjectStoreException {
		boolean guarded = S3ObjectStore.guard;
		
		try {
			
			MultipartUpload upload = new MultipartUpload(uploadId, this.bucket.getName(), key);
			List<MultipartPart> sourceParts = this.service.multipartListParts(upload);

			int[] ids = new int[sourceParts.size()];

			int i = 0;
			for (MultipartPart part : sourceParts) {

				ids[i++] = part.getPartNumber();
				if (guarded)
					break;
			}
			
			return ids;
			
		} catch (Exception e) {
			throw new ObjectStoreException(strings[1] + key, e);
		}
	}
	
	/**
	 * @param key The key (object name)
	 * @return boolean
	 * @throws ObjectStoreException
	 */
	@Override
	public boolean exists(String key) throws ObjectStoreException {
		
		log.debug(strings[20] + key);
		
		try {
			StorageObject s3Object = this.service.getObjectDetails(this.bucketName, key, null, null, null, null);
			if (s3Object == null)
				return false;
			else
				return true;
			
		} catch (S3ServiceException e)	{
			if (e.getResponseCode()==404) {
				return false;
			} else {
				throw new ObjectStoreException(strings[21] + key, e);
			}
		} catch (ServiceException e)	{
			if (e.getResponseCode()==404) {
				return false;
			} else {
				throw new ObjectStoreException(strings[21] + key, e);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(strings[21] + key, e);
		}
	}

	/**
	 * @param key The key (object name)
	 * @return the size of the object.
	 * @throws ObjectStoreException
	 */
	@Override
	public long length(String key) throws ObjectStoreException {
		long length = 0;
		log.debug(strings[17] + key);
		try {
			StorageObject s3Object = this.service.getObjectDetails(this.bucketName, key);
			length = s3Object.getContentLength();
		} catch (Exception e) {
			throw new ObjectStoreException(strings[18] + key, e);
		}
		
		return length;
	}

	/**
	 * @param prefix The key prefix
	 * @return Returns a string array containing the keys for the objects in the store. The keys are the object names.
	 * @throws ObjectStoreException
	 */
	@Override
	public String[] keys(String prefix) throws ObjectStoreException {
		boolean guarded = S3ObjectStore.guard;
		String[] keyArray = null;
		try {
			S3Object[] objects = service.listObjects(this.bucketName, prefix, null);
			keyArray = new String[objects.length];
			for (int i = 0; i < objects.length; i++) {
				keyArray[i] = objects[i].getKey();
				if (guarded)
					break;
			}
		} catch (Exception e) {
			throw new ObjectStoreException(strings[16] + prefix, e);
		}
		return keyArray;
	}

	/**
	 * @param oldKey The old key
	 * @param newKey The new key
	 * @throws ObjectStoreException
	 */
	@Override
	public void rename(String oldKey, String newKey) throws ObjectStoreException {
		try {
			this.service.renameObject(this.bucket.getName(), oldKey, new S3Object(this.bucket, newKey));
		} catch (Exception e) {
			throw new ObjectStoreException(strings[6] + oldKey + strings[5] + newKey, e);
		}
	}
	
	/**
	 * @param key The object key.
	 * @return The the signed GET URL as String.
	 * @throws ObjectStoreException
	 */
	@Override
	public String getUrl(String key) throws ObjectStoreException {
		try {
			
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, this.signatureExpiry);
			Date d = c.getTime();
			
			String s3SignedGetUrl = this.service.createSignedGetUrl(this.bucketName, key, d);
			
		    return s3SignedGetUrl;
		} catch (Exception e) {
			throw new ObjectStoreException(strings[34] + key, e);
		}
	}
		
	//////////////////////////////////////////////////////////////////
	// HELPER METHODS AND CONSTANTS
	//////////////////////////////////////////////////////////////////
	
	
	protected void setHeaders(S3Object s3Object, String key)	{
		
		if(key != null)	{
			String contentType = GWUtil.guessContentTypeFromName(key);
			s3Object.setContentType(contentType);
			
			String lowKey = key;
			int slashIndex = lowKey.lastIndexOf('/');
			if ((slashIndex > 0) && GWUtil.shouldSetContentDisposition(lowKey)) {
				lowKey =  "" + lowKey.substring(slashIndex + 1);
				s3Object.setContentDisposition(strings[22] + lowKey + "");
			}
		}
	}
	
	private static final int DELETING_THREADS = 10;
	
	// Guard variable.
	public static boolean guard = false;
	
	// Removes the XOR mask from an encoded message string.
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 10;
					break;
				default:
					mask = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private static final String[] strings = new String[] {
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode("") };
}
