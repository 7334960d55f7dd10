/*
 * Stores and retrieves objects in one S3 bucket through a single AmazonS3 client built by the
 * constructor. SDK errors become ObjectStoreException, or ObjectNotFoundException when S3 answers
 * 404. Object downloads and metadata reads go through a shared EventCountCircuitBreaker, while
 * writes, listings, renames and deletes call the client directly. Single uploads take a serialized
 * object, a file or a stream, and multipart uploads, like single ones, get their encryption and
 * content headers from getObjectMetadata; a multipart upload runs create, then putPart for each
 * part, then commit or cancel. Prefix deletes list matching keys page by page and hand each one to
 * a pool of worker threads.
 */
package com.esri.gw.content.objectstore.s3;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ListPartsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PartListing;
import com.amazonaws.services.s3.model.PartSummary;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.circuitbreaker.GWAWSCircuitBreaker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.concurrent.EventCountCircuitBreaker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class S3ObjectStore implements IObjectStore {
	static final Log log = LogFactory.getLog(S3ObjectStore.class);

	// Encoded texts, decoded once at class load.
	private static final String[] MESSAGES = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};
	
	AmazonS3 s3Client;
	/**
	 * Starting value only; every constructor overwrites it with its bucket argument.
	 */
	String bucket = MESSAGES[26];
	/**
	 * Minutes a URL from getUrl(String) stays valid; every constructor sets it from its
	 * signatureExp argument.
	 */
	private int signatureExp = 5;
	private boolean encrypted;
	private String kmsKeyId;
	/**
	 * One breaker per store, shared by getAsInputStream, getInfo, getAsObject, exists and length,
	 * so failures in any of them count toward the same limit.
	 */
	private EventCountCircuitBreaker circuitBreaker;

	/**
	 * Upper bound on pooled HTTP connections; each stream returned by getAsInputStream holds one
	 * of them until it is closed.
	 */
	private static final int maxConnections = 250;
	/**
	 * The SDK retries a failed request up to this many times before the exception reaches the
	 * catch blocks of this class.
	 */
	private static final int maxErrorRetry = 5;

	/**
	 * Milliseconds; read only by the two shorter constructors, because the full constructor's
	 * parameter of the same name shadows this field.
	 */
	private static final int socketTimeout = 30000;
	private static final int connectionTimeout = 5000;

	/*
	 * XOR-decodes a text with a five-value rotating key.
	 */
	private static String decode(String s) {
		// Each character is XORed with one of five keys chosen by its position modulo 5, so
		// applying decode twice gives back the input; intern makes equal decoded texts share one
		// instance.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 13;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Delegates with the class default timeouts, the default endpoint and a breaker built by the
	 * full constructor.
	 */
	public S3ObjectStore (AWSCredentialsProvider creds, String bucket, int signatureExp, boolean encrypted, String kmsKeyId) throws ObjectStoreException {
		this (creds, bucket, signatureExp, socketTimeout, connectionTimeout, encrypted, kmsKeyId, null, null);
	}
	
	/**
	 * Same as the constructor above, but an empty or null endPointUrl still falls back to the
	 * default endpoint.
	 */
	public S3ObjectStore (AWSCredentialsProvider creds, String bucket, int signatureExp, boolean encrypted, String kmsKeyId, String endPointUrl) throws ObjectStoreException {
		this (creds, bucket, signatureExp, socketTimeout, connectionTimeout, encrypted, kmsKeyId, endPointUrl, null);
	}
	
	/**
	 * Full constructor that the other two delegate to; it builds the client eagerly, so a store
	 * that constructs without an exception has a client with its endpoint already set.
	 */
	public S3ObjectStore(AWSCredentialsProvider creds, String bucket, int signatureExp, int socketTimeout, int connectTimeout, boolean encrypted, String kmsKeyId,
			String endPointUrl, EventCountCircuitBreaker circuitBreaker) throws ObjectStoreException {

		log.info(MESSAGES[25] + bucket + MESSAGES[27] + socketTimeout);
		
		this.bucket = bucket;
		this.signatureExp = signatureExp;
		
		this.encrypted = encrypted;
		this.kmsKeyId = kmsKeyId;
		
		// Without a supplied breaker a private one is made: more than five events counted within
		// one minute open it, and a closing threshold of five per minute decides when it closes
		// again.
		if (circuitBreaker == null) {
			this.circuitBreaker = new EventCountCircuitBreaker(5, 1, TimeUnit.MINUTES, // Trip threshold
					5, 1, TimeUnit.MINUTES); // Retry threshold
		} else {
			this.circuitBreaker = circuitBreaker;
		}

		ClientConfiguration clientConfiguration = new ClientConfiguration();
		// Timeouts are in milliseconds: socketTimeout limits waiting for data on an open
		// connection, connectTimeout limits opening it.
		clientConfiguration.setRetryPolicy(ClientConfiguration.DEFAULT_RETRY_POLICY);
		clientConfiguration.setMaxConnections(maxConnections);
		clientConfiguration.setMaxErrorRetry(maxErrorRetry);
		clientConfiguration.setSocketTimeout(socketTimeout);
		clientConfiguration.setConnectionTimeout(connectTimeout);

		try {
			// This system property is JVM-wide, so it is visible to all code in the process; it is
			// set before the client is created so the new client sees it.
			System.setProperty(MESSAGES[24], MESSAGES[28]);
			
			s3Client = new AmazonS3Client(creds, clientConfiguration);
	
			// GWUtil.isEmpty treats null and empty alike, so either one selects the endpoint from
			// the message table.
			if (GWUtil.isEmpty(endPointUrl)) {
				// Default endpoint
				s3Client.setEndpoint(MESSAGES[29]);
			} else {
				s3Client.setEndpoint(endPointUrl);
			}

		} catch (Exception e) {
			// Any failure while creating or configuring the client aborts construction, so no
			// store exists without a client.
			throw new ObjectStoreException(MESSAGES[23], e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#delete(java.lang.String)
	 */
	@Override
	public void delete(String id) throws ObjectStoreException {
		// Null or empty ids return without contacting S3.
		if (GWUtil.isEmpty(id)) {
			return;
		}
		
		// Keys of three characters or fewer are ignored.
		if (id.length() <= 3) {
			return;
		}
		
		// A key without any '/' is treated as a folder.
		if (id.indexOf('/') == -1) {
			// Example: "abcd" is deleted as "abcd/", while "a/b" is used as given.
			id = id + '/';
		}

		log.info(MESSAGES[48] + id + MESSAGES[51]);

		try {
			// A 404 from S3 is only logged, so deleting a missing key does not fail; other service
			// errors and all other exceptions are rethrown.
			s3Client.deleteObject(bucket, id);
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				log.info(MESSAGES[50] + id);
			} else {
				throw new ObjectStoreException(MESSAGES[49] + id, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[47] + id, e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#deleteTree(java.lang.String)
	 */
	@Override
	public void deleteTree(String keyfolder) throws ObjectStoreException {
		// Null or empty folders return without listing anything.
		if (GWUtil.isEmpty(keyfolder)) {
			return;
		}

		// Keys of three characters or fewer are ignored.
		if (keyfolder.length() <= 3) {
			return;
		}

		// Same normalisation as delete: "abcd" lists under "abcd/", so a key such as "abcde",
		// which only shares the start, is not matched.
		if (keyfolder.indexOf('/') == -1) {
			keyfolder = keyfolder + '/';
		}

		log.info(MESSAGES[32] + keyfolder + MESSAGES[31]);

		// This could be a long-running operation depending on how many resources
		// are under the key prefix folder. Providing a feedback on the number of
		// deleted resources.
		int deleted = deleteByPrefix(keyfolder);

		log.info(MESSAGES[35] + keyfolder + MESSAGES[33] + deleted + MESSAGES[34]);
	}

	/**
	 * Lists every key under keyfolder and queues a delete for each, returning how many deletes
	 * were allowed to start; the pool is always shut down before returning, even when listing
	 * fails.
	 */
	private int deleteByPrefix(String keyfolder) throws ObjectStoreException {
		ExecutorService threadPool = null;
		int count = 0;
		try {
			// Up to ten deletes run at once while this thread keeps listing further pages.
			threadPool = Executors.newFixedThreadPool(10);
			
			ListObjectsRequest request = new ListObjectsRequest().withBucketName(bucket).withPrefix(keyfolder);
			
			ObjectListing objList;
			while (true) {
				objList = s3Client.listObjects(request);

				for (S3ObjectSummary obj : objList.getObjectSummaries()) {
					submitDelete(obj, threadPool);

					count++;
				}

				// The marker is set before the truncation check, so when another page follows, the
				// next request starts after this one.
				request.setMarker(objList.getNextMarker());
				if (!objList.isTruncated()) {
					break;
				}
			}

		} catch (Exception e) {
			// A listing failure is logged and rethrown, but the finally block still shuts the pool
			// down and waits for deletes already submitted.
			log.error(MESSAGES[14], e);
			throw new ObjectStoreException(MESSAGES[15], e);
		} finally {
			if (threadPool != null) {
				threadPool.shutdown(); // Prevent any more jobs from being submitted
				try {
					// Waits at most 60 seconds; any delete still queued after that is dropped by
					// shutdownNow below.
					threadPool.awaitTermination(60, TimeUnit.SECONDS);
				} catch (Exception e) {
					log.error(MESSAGES[17], e);
				}
				count -= threadPool.shutdownNow().size(); // cancelled deletes are not counted
				threadPool = null;
			}
		}
		// Example: 1,200 keys listed with 150 still queued when the wait ends gives 1,050.
		return count;
	}

	/*
	 * Submit a Runnable to delete a single item within the executer service thread pool.
	 */
	private void submitDelete(final S3ObjectSummary obj, ExecutorService threadPool) {
		// The task gets this store and the object summary; the pool runs it on one of its threads.
		threadPool.execute(new DeleteTask(this, obj));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#getAsInputStream(java.lang
	 * .String)
	 */
	@Override
	public InputStream getAsInputStream(final String id) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(MESSAGES[62] + id);
		try {
			// The stream returned below is read straight from the HTTP response; the caller owns
			// it and must close it to give its connection back to the pool.
			S3Object obj = GWAWSCircuitBreaker.execute(
	            () -> s3Client.getObject(bucket, id),
	            circuitBreaker);
			
			return obj.getObjectContent();
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[59] + id, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[60] + id, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[61] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#getInfo(java.lang.String)
	 */
	@Override
	public ObjectStoreObjectInfo getInfo(final String id) throws ObjectStoreException, ObjectNotFoundException {
		try {
			ObjectMetadata metadata = GWAWSCircuitBreaker.execute(
		            () -> s3Client.getObjectMetadata(bucket, id),
		            circuitBreaker);
			
			// Copies only ETag, size, last-modified time and server-side encryption algorithm from
			// the metadata.
			ObjectStoreObjectInfo result = new ObjectStoreObjectInfo();
			result.setEtag(metadata.getETag());
			result.setSize(metadata.getContentLength());
			result.setLastModified(metadata.getLastModified());
			result.setSSEAlgorithm(metadata.getSSEAlgorithm());
			
			return result;
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[68] + id, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[67] + id, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[69] + id, e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#getAsObject(java.lang.String
	 * )
	 */
	@Override
	public Object getAsObject(String id) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(MESSAGES[2] + id);
		ObjectInputStream ois = null;
		try {
			S3Object tmp = GWAWSCircuitBreaker.execute(
		            () -> s3Client.getObject(bucket, id),
		            circuitBreaker);
			
			// Reads one object with Java serialization, the format put(String, Object) writes; the
			// stored object's class must be loadable here, and a failure to load it ends in the
			// generic catch.
			ois = new ObjectInputStream(tmp.getObjectContent());
			return ois.readObject();
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[4] + id, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[3] + id, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[5] + id, e);
		} finally {
			// Closing ois also closes the S3 content stream it wraps; if the object download
			// itself fails, ois is still null at this point.
			IOUtils.closeQuietly(ois);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void put(String id, Object o) throws ObjectStoreException {
		log.debug(MESSAGES[63] + id);
		ByteArrayInputStream in = null;
		try {
			// The whole object is serialized into memory first so that its bytes can be uploaded
			// as a stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);

			oos.writeObject(o);

			in = new ByteArrayInputStream(out.toByteArray());	
			// Length -1 leaves the content length unset in the metadata, as getObjectMetadata only
			// sets lengths above zero.
			s3Client.putObject(bucket, id, in, getObjectMetadata(id, -1));
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[64] + id, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 * java.io.File)
	 */
	@Override
	@SuppressWarnings("resource")
	public void put(String id, File file) throws ObjectStoreException {
		log.info(MESSAGES[46] + id);
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			// Passing file.length() gives S3 the size up front; an empty file, length 0, is sent
			// without a content length.
			s3Client.putObject(bucket, id, is, getObjectMetadata(id, file.length()));
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[45] + id, e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 * java.io.InputStream)
	 */
	@Override
	public void put(String id, InputStream is) throws ObjectStoreException {
		log.info(MESSAGES[0] + id);
		try {
			// The caller keeps ownership of is and must close it; the content length is left
			// unset.
			s3Client.putObject(bucket, id, is, getObjectMetadata(id, -1));
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[1] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#create(java.lang.String)
	 */
	@Override
	public String create(String id) throws ObjectStoreException {
		log.info(MESSAGES[66] + id);
		try {
			// Starts a multipart upload with the same encryption and content headers as single
			// uploads; the returned upload id must be passed to putPart, commit or cancel for this
			// same id.
			InitiateMultipartUploadResult res = s3Client.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucket, id, getObjectMetadata(id, -1)));
			return res.getUploadId();
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[65] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#putPart(java.lang.
	 * String, java.lang.String, int, java.io.InputStream, long)
	 */
	@Override
	public void putPart(String id, String uploadId, int partNum, InputStream is, long length) throws ObjectStoreException {
		log.info(MESSAGES[42] + partNum + MESSAGES[43] + id + MESSAGES[37] + length);
		try {
			// length must match the bytes is supplies for this part, and S3 assembles parts by
			// partNum on commit; sending the same partNum again replaces the earlier part.
			UploadPartRequest req = 
					new UploadPartRequest()
						.withBucketName(bucket)
						.withKey(id)
						.withUploadId(uploadId)
						.withPartNumber(partNum)
						.withInputStream(is)
						.withPartSize(length);

			UploadPartResult res = s3Client.uploadPart(req);
			log.info(MESSAGES[39] + res.getPartNumber() + MESSAGES[40] + id + MESSAGES[38] + res.getPartETag().getETag());
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[44] + partNum + MESSAGES[41] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#commit(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void commit(String id, String uploadId) throws ObjectStoreException {
		log.info(MESSAGES[19] + id);
		try {
			List<PartETag> eTags = new ArrayList<PartETag>();
			
			// ETags come from S3's own part list rather than from putPart results, so every part
			// S3 holds for uploadId is included, even parts sent by another caller or process.
			for (PartSummary part : listParts(id, uploadId)) {
				log.info(part.getETag());
				eTags.add(new PartETag(part.getPartNumber(), part.getETag()));
			}
			
			CompleteMultipartUploadRequest compRequest = 
					new CompleteMultipartUploadRequest(bucket, id, uploadId, eTags);
			s3Client.completeMultipartUpload(compRequest);
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[18] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#cancel(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void cancel(String id, String uploadId) throws ObjectStoreException {
		log.info(MESSAGES[71] + id);
		try {
			// Aborting discards the uploaded parts; afterwards uploadId can no longer be
			// committed.
			s3Client.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, id, uploadId));
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[70] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#getParts(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public int[] getParts(String id, String uploadId) throws ObjectStoreException {
		try {
			List<PartSummary> parts = listParts(id, uploadId);
			
			// Example: parts 1, 2 and 4 uploaded give {1, 2, 4}, which lets a caller see that part
			// 3 is missing.
			int[] pNums = new int[parts.size()];
			
			int cnt = 0;
			for (PartSummary summary : parts) {
				pNums[cnt++] = summary.getPartNumber();
			}
			
			return pNums;
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[36] + id, e);
		}
	}

	/*
	 * Wraps s3Client's listPart to also handle looping through pages.
	 */
	private List<PartSummary> listParts(String id, String uploadId) throws ObjectStoreException {
		// Collects parts page by page until S3 reports the listing is not truncated; an upload
		// with no parts gives an empty list.
		try {
			List<PartSummary> pList = new ArrayList<PartSummary>();
			
			ListPartsRequest request = new ListPartsRequest(bucket, id, uploadId);
			while (true) {
				PartListing objList = s3Client.listParts(request);
				pList.addAll(objList.getParts());

				// The next-part marker is set before the truncation check, so when another page
				// follows, it starts after the last part already collected.
				request.setPartNumberMarker(objList.getNextPartNumberMarker());
				if (!objList.isTruncated()) {
					break;
				}
			}
			
			return pList;
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[20] + id, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.esri.gw.content.objectstore.IObjectStore#exists(java.lang.String)
	 */
	@Override
	public boolean exists(final String strId) throws ObjectStoreException {
		log.debug(MESSAGES[58] + strId);
		try {
			ObjectMetadata meta = GWAWSCircuitBreaker.execute(
		            () -> s3Client.getObjectMetadata(bucket, strId),
		            circuitBreaker);
			
			// A 404 from the metadata request means the object is absent and returns false; other
			// service errors still throw.
			return meta == null ? false : true;
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				return false;
			} else {
				throw new ObjectStoreException(MESSAGES[56] + strId, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[57] + strId, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#length(java.lang.String)
	 */
	@Override
	public long length(String strId) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(MESSAGES[53] + strId);
		try {
			ObjectMetadata meta = GWAWSCircuitBreaker.execute(
		            () -> s3Client.getObjectMetadata(bucket, strId),
		            circuitBreaker);
			
			// Size comes from the metadata request alone; the object's content is never
			// downloaded.
			return meta.getContentLength();
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[55] + strId, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[52] + strId, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[54] + strId, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#keys(java.lang.String)
	 */
	@Override
	public String[] keys(String strPrefix) throws ObjectStoreException {
		List<String> keyList = new ArrayList<String>();
		try {
			// Collects every key under strPrefix across all pages; when nothing matches, an empty
			// array is returned.
			ListObjectsRequest request = new ListObjectsRequest().withBucketName(bucket).withPrefix(strPrefix);
			
			ObjectListing objList;
			while (true) {
				objList = s3Client.listObjects(request);
				
				for (S3ObjectSummary obj : objList.getObjectSummaries()) {
					keyList.add(obj.getKey());
				}

				request.setMarker(objList.getNextMarker());
				if (!objList.isTruncated()) {
					break;
				}
			}

			return (String[]) keyList.toArray(new String[0]);
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[30] + strPrefix, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#rename(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void rename(String strOldId, String strNewId) throws ObjectStoreException, ObjectNotFoundException {
		try {
			// S3 has no rename, so the object is copied and then deleted; the old key is removed
			// only after the copy succeeds, and a failed delete leaves both keys in place.
			s3Client.copyObject(bucket, strOldId, bucket, strNewId);
			
			s3Client.deleteObject(bucket, strOldId);
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[10] + strOldId, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[12] + strOldId + MESSAGES[13] + strNewId, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[11] + strOldId + MESSAGES[9] + strNewId, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#getUrl(java.lang.String)
	 */
	@Override
	public String getUrl(String strId) throws ObjectStoreException, ObjectNotFoundException {
		// Uses the expiry set by the constructor, for example five minutes with the two shorter
		// constructors when they are passed 5.
		return getUrl(strId, signatureExp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.esri.gw.content.objectstore.IObjectStore#getUrl(java.lang.String, int)
	 */
	@Override
	public String getUrl(String strId, int expMin) throws ObjectStoreException, ObjectNotFoundException {
		try {
			// Example: expMin 5 yields a URL that stops working five minutes after this call.
			java.util.Calendar cal = java.util.Calendar.getInstance();
			// Set the presigned URL to expire after the given number of minutes
			cal.add(java.util.Calendar.MINUTE, expMin);
			java.util.Date expiration = cal.getTime();

			// The URL is signed locally with the client's credentials, so whether the object
			// exists is not checked here.
			return s3Client.generatePresignedUrl(bucket, strId, expiration).toString();
		} catch (AmazonServiceException ase) {
			if (ase.getStatusCode() == 404) {
				throw new ObjectNotFoundException(MESSAGES[6] + strId, ase);
			} else {
				throw new ObjectStoreException(MESSAGES[8] + strId, ase);
			}
		} catch (Exception e) {
			throw new ObjectStoreException(MESSAGES[7] + strId, e);
		}
	}


	/**
	 * Builds the headers for every upload path. A null id gives empty metadata. A non-empty KMS
	 * key id takes precedence over the encrypted flag, and with neither, no server-side encryption
	 * is requested.
	 */
	protected ObjectMetadata getObjectMetadata(String id, long contentLength) {
		ObjectMetadata meta = new ObjectMetadata();
		
		if (id != null) {
			if (!GWUtil.isEmpty(this.kmsKeyId)) {
				meta.setSSEAlgorithm(MESSAGES[21]);
				meta.setHeader(MESSAGES[22], this.kmsKeyId);
			} else if (encrypted) {
				meta.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
			}

			// Guess the Content-Type from the id.
			meta.setContentType(GWUtil.guessContentTypeFromName(id));

	    	// Zero and -1 both leave the length unset, so callers without a known size pass -1.
	    	if (contentLength > 0) {
	    		meta.setContentLength(contentLength);
	    	}
			
			// Add the Content Disposition if the file name is available in the id path.
			int offset = id.lastIndexOf('/');
			// Example: "a/b/report.pdf" has its last '/' at 3 and uses "report.pdf"; "report.pdf"
			// (-1) and "/report.pdf" (0) get no disposition.
			if (offset > 0) {
				String fileName = id.substring(offset + 1);
				meta.setContentDisposition(ContentUtil.getContentDisposition(fileName, contentLength));
			}
		}
		
		return meta;
	}

}
