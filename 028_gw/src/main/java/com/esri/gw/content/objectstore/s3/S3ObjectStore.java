/*
 * Implements an object store over one S3 bucket through the AWS SDK client, covering single reads
 * and writes, metadata lookups, prefix listing and deletion, copy-then-delete rename, presigned
 * URLs, byte-range reads and multipart uploads. The constructor builds the client once (connection
 * pool, retries, timeouts, endpoint) and reads the region name that qualifyKey puts in messages.
 * getObject and getObjectMetadata calls go through GWAWSCircuitBreaker.execute with the shared
 * breaker, while writes, listings, deletes and multipart calls use the client directly. Multipart
 * uploads run create, then putPart per part, then commit or cancel, all keyed by the returned
 * upload id. Log and error texts come from decodeString, which decodes entries of a table built in
 * the static initializer and caches them.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.concurrent.EventCountCircuitBreaker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Access objects in S3.
 */
public class S3ObjectStore implements IObjectStore {

  /**
   * Shared by all instances; the message text passed to it is assembled from decodeString results
   * plus qualifyKey output.
   */
  static final Log log = LogFactory.getLog(S3ObjectStore.class);

  /**
   * Built once in the constructor and used by every operation, including the pooled delete threads
   * started from deleteByPrefix.
   */
  final AmazonS3 client;
  final String bucket;
  /**
   * Minutes added to the current time by the one-argument getUrl.
   */
  private final int signatureExpiry;
  /**
   * Only applied when kmsKeyId is empty, because getObjectMetadata checks the KMS key first.
   */
  private final boolean encrypted;
  private final String kmsKeyId;
  /**
   * Guards only the getObject and getObjectMetadata calls; when built here it belongs to this
   * instance, and when passed in it may be shared with other stores.
   */
  private final EventCountCircuitBreaker circuitBreaker;

  /**
   * Final and set once at the end of the constructor; holds an empty string when the region lookup
   * fails, so qualifyKey never sees null from a failed lookup.
   */
  private final String regionName;

  /**
   * Create an instance.
   *
   * @param awsCredentialsProvider AWS Credentials Provider
   * @param bucket The bucket
   * @param signatureExp the number of minutes in the future for signature expiration checking
   * @param encrypted indicates objects should be stored with server-side encryption
   * @param kmsKeyId the AWS Key Management System key id, if using a self-managed encryption key
   * @throws ObjectStoreException
   */
  public S3ObjectStore(
          AWSCredentialsProvider awsCredentialsProvider,
          String bucket,
          int signatureExp,
          boolean encrypted,
          String kmsKeyId) throws ObjectStoreException {
    // Uses the 30-second socket and 5-second connection defaults, the default endpoint chosen in
    // the full constructor, and a null breaker so a new one is allocated.
    this(awsCredentialsProvider, bucket, signatureExp, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT, encrypted, kmsKeyId, null, null);
  }

  /**
   * Create an instance.
   *
   * @param awsCredentialsProvider AWS Credentials Provider
   * @param bucket The bucket
   * @param signatureExp the number of minutes in the future for signature expiration checking
   * @param encrypted indicates objects should be stored with server-side encryption
   * @param kmsKeyId the AWS Key Management System key id, if using a self-managed encryption key
   * @param endPointUrl alternative AWS endpoint URL
   * @throws ObjectStoreException
   */
  public S3ObjectStore(
          AWSCredentialsProvider awsCredentialsProvider,
          String bucket,
          int signatureExp,
          boolean encrypted,
          String kmsKeyId,
          String endPointUrl) throws ObjectStoreException {
    // Same defaults as the constructor above, but an empty or null endpoint still falls back to
    // the default endpoint.
    this(awsCredentialsProvider, bucket, signatureExp, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT, encrypted, kmsKeyId, endPointUrl, null);
  }

  /**
   * Create an instance.
   *
   * @param awsCredentialsProvider AWS Credentials Provider
   * @param bucket The bucket
   * @param signatureExp the number of minutes in the future for signature expiration checking
   * @param socketTimeout the socket timeout
   * @param connectionTimeout the connection timeout
   * @param encrypted indicates objects should be stored with server-side encryption
   * @param kmsKeyId the AWS Key Management System key id, if using a self-managed encryption key
   * @param endPointUrl alternative AWS endpoint URL
   * @param circuitBreaker optional. If null, an instance will be allocated.
   * @throws ObjectStoreException
   */
  public S3ObjectStore(
          AWSCredentialsProvider awsCredentialsProvider,
          String bucket,
          int signatureExp,
          int socketTimeout,
          int connectionTimeout,
          boolean encrypted,
          String kmsKeyId,
          String endPointUrl,
          EventCountCircuitBreaker circuitBreaker) throws ObjectStoreException {
    // Message pieces come from decodeString; each pair of int arguments selects a table entry and
    // supplies the bytes that seed its decoding.
    log.info(decodeString(-1855, -6941) + bucket
            + decodeString(-1815, -27597) + socketTimeout
            + decodeString(-1847, -31212) + endPointUrl);

    this.bucket = bucket;
    this.signatureExpiry = signatureExp;
    this.encrypted = encrypted;
    this.kmsKeyId = kmsKeyId;

    // use the given circuit breaker, or allocate one when none is given
    if (circuitBreaker == null) {     
      // Counts events in one-minute windows with a threshold of 5 for opening and 5 for closing,
      // using the commons-lang3 EventCountCircuitBreaker rules.
      this.circuitBreaker = new EventCountCircuitBreaker(5, 1, TimeUnit.MINUTES, 5, 1, TimeUnit.MINUTES);
    } else {
      this.circuitBreaker = circuitBreaker;
    }

    ClientConfiguration cc = new ClientConfiguration();
    // The default retry policy is set first and the retry count below then caps its attempts at
    // MAX_ERROR_RETRIES.
    cc.setRetryPolicy(ClientConfiguration.DEFAULT_RETRY_POLICY);
    // Allows up to 250 pooled HTTP connections; open getObject streams and the 10 delete threads
    // of deleteByPrefix all draw from this pool.
    cc.setMaxConnections(MAX_CONNECTIONS);
    cc.setMaxErrorRetry(MAX_ERROR_RETRIES);
    // Both timeouts are in milliseconds, matching the DEFAULT_* constants.
    cc.setSocketTimeout(socketTimeout);
    cc.setConnectionTimeout(connectionTimeout);

    try {
      // Sets a JVM-wide system property before the client is constructed, so it affects every
      // other code in the process that reads it.
      System.setProperty(decodeString(-1845, 32603), decodeString(-1841, -22180));
      client = new AmazonS3Client(awsCredentialsProvider, cc);
      // use the given endpoint, otherwise the default one
      if (!GWUtil.isEmpty(endPointUrl)) {
        client.setEndpoint(endPointUrl);
      } else {
        // With no endpoint given, a fixed endpoint from the string table is used rather than the
        // SDK's own default.
        client.setEndpoint(decodeString(-1849, -11957));
      }

    } catch (Exception e) {
      // Any failure in the property setting, client creation or endpoint setting surfaces as
      // ObjectStoreException, so a constructed instance always has its client.
      throw new ObjectStoreException(decodeString(-1806, -8755), e);
    }

    String r = "";
    // The region lookup is best effort; a failure only leaves the empty string set above and never
    // stops construction.
    try {
      r = client.getRegionName();
    } catch (Exception e) {
      // squelch
    }
    regionName = r;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void delete(String key) throws ObjectStoreException {
    // nothing to delete for empty or short keys
    if (GWUtil.isEmpty(key) || key.length() <= 3) {
      // Null, empty and keys of three characters or fewer return without any call; for example
      // "a/b" is ignored.
      return;
    }

    // a key without a separator gets a trailing one
    if (key.indexOf('/') == -1) {
      // A key with no slash is widened to a folder-style key, so "abcd" deletes "abcd/" and not
      // "abcd".
      key += '/';
    }

    log.info(decodeString(-1868, 22537) + qualifyKey(key) + decodeString(-1838, -18032));

    try {
      // Goes straight to the client without the circuit breaker.
      client.deleteObject(this.bucket, key);

    } catch (AmazonServiceException e) {
      // A 404 is logged and swallowed, so deleting a missing key is not an error for callers.
      if (e.getStatusCode() == 404) {
        log.info(decodeString(-1812, -26820) + qualifyKey(key));

      } else {
        throw new ObjectStoreException(decodeString(-1793, 17968) + qualifyKey(key), e);
      }

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1850, -21216) + qualifyKey(key), e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteTree(String key) throws ObjectStoreException {
    // nothing to delete for empty or short keys
    if (GWUtil.isEmpty(key) || key.length() <= 3) {
      // Same guard as delete: short or empty keys remove nothing and log nothing.
      return;
    }

    // a key without a separator gets a trailing one
    if (key.indexOf('/') == -1) {
      // Turns "abcd" into "abcd/", so the prefix cannot also match siblings such as "abcde".
      key += '/';
    }

    log.info(decodeString(-1799, 10029) + qualifyKey(key) + decodeString(-1814, 20072));

    // Returns the number of delete tasks that started, which is what the following log reports.
    final int count = deleteByPrefix(key);

    log.info(decodeString(-1802, 23318) + qualifyKey(key) + decodeString(-1800, 3382) + count + decodeString(-1807, 27744));
  }

  /**
   * Lists every key under the prefix page by page, hands each to a 10-thread pool, and returns how
   * many tasks started; deletes run while later pages are still being listed.
   */
  private int deleteByPrefix(String prefix) throws ObjectStoreException {
    int count = 0;
    ExecutorService executor = null;
    try {
      // A new pool per call; it is always shut down in the finally block, even when listing fails.
      executor = Executors.newFixedThreadPool(10);
      ListObjectsRequest request = new ListObjectsRequest()
              .withBucketName(this.bucket)
              .withPrefix(prefix);

      while (true) {
        ObjectListing response = client.listObjects(request);
        for (S3ObjectSummary objectSummary : response.getObjectSummaries()) {
          // Returns at once; the actual delete runs on a pool thread.
          deleteAsync(objectSummary, executor);
          // Counts submissions; the finally block later subtracts tasks that never started.
          count++;
        }

        // The marker must be set before the truncation check so the next listObjects call resumes
        // after this page instead of repeating it.
        request.setMarker(response.getNextMarker());

        // Stops after the last page; an empty prefix match ends here on the first pass with a
        // count of 0.
        if (!response.isTruncated()) {
          break;
        }
      }
    } catch (Exception e) {
      log.error(decodeString(-1848, 15686), e);
      // Tasks already submitted are not discarded here; the finally block still lets them run for
      // up to 60 seconds.
      throw new ObjectStoreException(decodeString(-1843, 26704) + qualifyKey(prefix), e);

    } finally {
      try {
        if (executor != null) {
          // Stops new submissions but lets queued deletes keep running.
          executor.shutdown();
          try {
            // Waits at most 60 seconds; a timeout is not reported, and leftover tasks are handled
            // by shutdownNow below.
            executor.awaitTermination(60, TimeUnit.SECONDS);
          } catch (Exception e) {
            // Only interruption or similar failures of the wait are logged; the cleanup below
            // still runs.
            log.error(decodeString(-1836, -15304), e);
          }
        }
      } finally {
        if (executor != null) {
          // For example, 1500 submitted with 200 still queued after the wait returns 1300; tasks
          // already running are interrupted but stay counted whether or not their delete
          // succeeded.
          count -= executor.shutdownNow().size(); // cancelled deletes are not counted
          // Clearing the variable keeps the outer finally from touching the pool twice.
          executor = null;
        }
      }
    }

    return count;
  }

  private void deleteAsync(S3ObjectSummary objectSummary, ExecutorService executor) {
    // execute throws RejectedExecutionException if the pool has been shut down, which the caller's
    // catch turns into ObjectStoreException.
    executor.execute(new DeleteTask(this, objectSummary));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InputStream getAsInputStream(String key) throws ObjectStoreException, ObjectNotFoundException {
    log.debug(decodeString(-1795, 27411) + qualifyKey(key));
    try {
      // The caller is responsible for closing the returned stream.
      S3Object obj = GWAWSCircuitBreaker.execute(() -> client.getObject(bucket, key), circuitBreaker);

      // The content stream is backed by the open HTTP response, so a pooled connection stays in
      // use until the stream is closed.
      return obj.getObjectContent();

    } catch (AmazonServiceException e) {
      // Only a 404 becomes ObjectNotFoundException; every other service status is an
      // ObjectStoreException.
      if (e.getStatusCode() == 404)
        throw new ObjectNotFoundException(decodeString(-1829, 7638) + qualifyKey(key), e);
      else
        throw new ObjectStoreException(decodeString(-1842, -19672) + qualifyKey(key), e);

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1842, -19672) + qualifyKey(key), e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException, ObjectNotFoundException {
    try {
      // A metadata (HEAD) request through the breaker, so no object content is transferred.
      ObjectMetadata metadata = GWAWSCircuitBreaker.execute(() -> client.getObjectMetadata(bucket, key), circuitBreaker);

      ObjectStoreObjectInfo info = new ObjectStoreObjectInfo();
      // Only the ETag, size, last-modified time and server-side encryption algorithm are copied
      // into the returned info.
      info.setEtag(metadata.getETag());
      info.setSize(metadata.getContentLength());
      info.setLastModified(metadata.getLastModified());
      info.setSSEAlgorithm(metadata.getSSEAlgorithm());

      return info;

    } catch (AmazonServiceException e) {
      if (e.getStatusCode() == 404)
        throw new ObjectNotFoundException(decodeString(-1829, 7638) + qualifyKey(key), e);
      else
        throw new ObjectStoreException(decodeString(-1842, -19672) + qualifyKey(key), e);

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1842, -19672) + qualifyKey(key), e);
    }
  }

  @Override
  public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException {
    log.debug(decodeString(-1809, -1883) + qualifyKey(key));

    ObjectInputStream intStr = null;
    try {
      S3Object obj = GWAWSCircuitBreaker.execute(() -> client.getObject(bucket, key), circuitBreaker);

      // Reads the object with Java deserialization, the counterpart of put(String, Object); any
      // other content fails here and becomes ObjectStoreException.
      intStr = new ObjectInputStream(obj.getObjectContent());

      // Reads exactly one object; ClassNotFoundException for an absent class falls into the
      // generic catch.
      return intStr.readObject();

    } catch (AmazonServiceException e) {
      if (e.getStatusCode() == 404)
        throw new ObjectNotFoundException(decodeString(-1846, -19701) + qualifyKey(key), e);
      else
        throw new ObjectStoreException(decodeString(-1823, 25676) + qualifyKey(key), e);

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1842, -19672) + qualifyKey(key), e);

    } finally {
      // Closing the object stream also closes the S3 content stream; closeQuietly tolerates null
      // when getObject threw first.
      IOUtils.closeQuietly(intStr);
    }
  }

  @Override
  public void put(String key, Object item) throws ObjectStoreException {
    log.debug(decodeString(-1854, -21657) + qualifyKey(key));
    InputStream is = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      // The item must be Serializable; otherwise writeObject throws and the put fails with
      // ObjectStoreException.
      oos.writeObject(item);
      is = new ByteArrayInputStream(bos.toByteArray());

      // Passing -1 leaves the content length unset in the metadata, since getObjectMetadata sets
      // it only for lengths above zero.
      client.putObject(bucket, key, is, getObjectMetadata(key, -1));

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1835, -344) + qualifyKey(key), e);

    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  @Override
  public void put(String key, File itemFile) throws ObjectStoreException {
    log.info(decodeString(-1810, 23248) + qualifyKey(key));
    FileInputStream is = null;
    try {
      is = new FileInputStream(itemFile);

      // The file length is passed so the content length and disposition size are set; a
      // zero-length file leaves the length unset.
      client.putObject(bucket, key, is, getObjectMetadata(key, itemFile.length()));

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1835, -344) + qualifyKey(key), e);

    } finally {
      // This method opened the file stream, so it closes it here on success and failure alike.
      IOUtils.closeQuietly(is);
    }
  }

  @Override
  public void put(String key, InputStream is) throws ObjectStoreException {
    log.info(decodeString(-1824, -1512) + qualifyKey(key));
    try {
      // The caller's stream is neither closed here nor given a content length; the caller keeps
      // ownership of it.
      client.putObject(bucket, key, is, getObjectMetadata(key, -1));

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1832, 13546) + qualifyKey(key), e);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public String create(String key) throws ObjectStoreException {
    log.info(decodeString(-1797, 18844) + qualifyKey(key));
    try {
      // Initiation carries the same encryption, content type and disposition metadata as single
      // puts; the returned id must be passed to putPart, getParts, commit and cancel.
      String uploadId = client.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucket, key, getObjectMetadata(key, -1))).getUploadId();
      return uploadId;

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1830, -17183) + qualifyKey(key), e);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void putPart(String key, String uploadId, int partIndex, InputStream is, long size) throws ObjectStoreException {
    log.info(decodeString(-1796, -17230) + partIndex + decodeString(-1837, 9236) + qualifyKey(key) + decodeString(-1798, -20904) + size);
    try {
      // partIndex is sent unchanged as the S3 part number, so callers use S3's 1-based numbering;
      // size must equal the bytes the stream delivers.
      UploadPartRequest request = new UploadPartRequest()
              .withBucketName(this.bucket)
              .withKey(key)
              .withUploadId(uploadId)
              .withPartNumber(partIndex)
              .withInputStream(is)
              .withPartSize(size);

      UploadPartResult result = client.uploadPart(request);
      // The part's ETag is only logged, not kept; commit reads it back from S3, so no state is
      // held between putPart and commit calls.
      log.info(decodeString(-1818, -21517) + result.getPartNumber() + decodeString(-1840, -5033) + key + decodeString(-1867, 803) + result.getPartETag().getETag());

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1817, 29117) + partIndex + decodeString(-1853, 12279) + qualifyKey(key), e);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void commit(String key, String uploadId) throws ObjectStoreException {
    log.info(decodeString(-1820, 17470) + qualifyKey(key));

    try {
      List<PartETag> tags = new ArrayList<>();

      // Builds the part list from what S3 reports as uploaded, so whichever parts exist at this
      // point are committed, in the order the listing returns them.
      for (PartSummary part : listParts(key, uploadId)) {
        log.info(part.getETag());
        tags.add(new PartETag(part.getPartNumber(), part.getETag()));
      }

      CompleteMultipartUploadRequest request = new CompleteMultipartUploadRequest(bucket, key, uploadId, tags);

      // Until this call succeeds the uploaded parts are not visible as an object under the key.
      client.completeMultipartUpload(request);

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1813, -15753) + qualifyKey(key), e);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void cancel(String key, String uploadId) throws ObjectStoreException {
    log.info(decodeString(-1833, -24608) + qualifyKey(key));
    try {
      // Aborting discards all parts uploaded under this id; the id cannot be used afterwards.
      client.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1819, -11726) + qualifyKey(key), e);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public int[] getParts(String key, String uploadId) throws ObjectStoreException {
    try {
      List<PartSummary> parts = listParts(key, uploadId);
      // One entry per uploaded part, in listing order; for example parts 1, 2 and 4 give [1, 2,
      // 4], letting a caller see that part 3 is missing.
      int[] tags = new int[parts.size()];

      int index = 0;
      for (PartSummary part : parts) {
        tags[index++] = part.getPartNumber();
      }

      return tags;
    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1828, -2114) + qualifyKey(key), e);
    }
  }

  /**
   * Collects every part of an upload by following part-number markers until the listing is no
   * longer truncated.
   */
  private List<PartSummary> listParts(String key, String uploadId) throws ObjectStoreException {
    try {
      List<PartSummary> parts = new ArrayList<>();

      ListPartsRequest request = new ListPartsRequest(bucket, key, uploadId);

      while (true) {
        PartListing result = client.listParts(request);

        // add these to the list
        parts.addAll(result.getParts());

        // request was limited - are there more?
        request.setPartNumberMarker(result.getNextPartNumberMarker());

        if (!result.isTruncated()) {
          break;
        }
      }

      return parts;
    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1816, 32703) + qualifyKey(key), e);
    }
  }

  @Override
  public boolean exists(String key) throws ObjectStoreException {
    log.debug(decodeString(-1856, -217) + qualifyKey(key));
    try {
      // A HEAD request through the breaker; a successful result means the object exists.
      final ObjectMetadata meta = GWAWSCircuitBreaker.execute(() -> client.getObjectMetadata(bucket, key), circuitBreaker);

      return meta != null;

    } catch (AmazonServiceException e) {
      if (e.getStatusCode() == 404) {
        // A 404 is the normal "absent" answer, unlike length and getInfo which throw
        // ObjectNotFoundException.
        return false;

      } else {
        throw new ObjectStoreException(decodeString(-1852, 20724) + qualifyKey(key), e);
      }

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1834, 13946) + qualifyKey(key), e);
    }
  }

  @Override
  public long length(String key) throws ObjectStoreException, ObjectNotFoundException {
    log.debug(decodeString(-1851, -8361) + qualifyKey(key));
    try {
      final ObjectMetadata meta = GWAWSCircuitBreaker.execute(() -> client.getObjectMetadata(bucket, key), circuitBreaker);

      // The length comes from the HEAD response, so no content is downloaded.
      return meta.getContentLength();

    } catch (AmazonServiceException e) {
      if (e.getStatusCode() == 404) {
        throw new ObjectNotFoundException(decodeString(-1804, -13520) + qualifyKey(key), e);
      } else {
        throw new ObjectStoreException(decodeString(-1825, 14586) + qualifyKey(key), e);
      }

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1839, -31271) + qualifyKey(key), e);
    }
  }

  @Override
  public String[] keys(String prefix) throws ObjectStoreException {
    // Gathers every matching key in memory across all listing pages before returning.
    ArrayList<String> keys = new ArrayList<>();
    try {
      ListObjectsRequest request = new ListObjectsRequest()
              .withBucketName(this.bucket)
              .withPrefix(prefix);

      while (true) {
        ObjectListing response = client.listObjects(request);
        for (S3ObjectSummary objectSummary : response.getObjectSummaries()) {
          keys.add(objectSummary.getKey());
        }

        // Same paging rule as deleteByPrefix: set the marker first, then stop when the response is
        // not truncated.
        request.setMarker(response.getNextMarker());

        if (!response.isTruncated()) {
          break;
        }
      }
    } catch (Exception e) {
      // The message uses the raw prefix rather than qualifyKey output.
      throw new ObjectStoreException(decodeString(-1794, 8506) + prefix, e);
    }

    return keys.toArray(new String[0]);
  }

  @Override
  public void rename(String fromKey, String toKey) throws ObjectStoreException, ObjectNotFoundException {
    try {
      // Copy then delete within the same bucket; a failure in the delete leaves both keys present
      // and still raises an exception.
      client.copyObject(this.bucket, fromKey, this.bucket, toKey);
      client.deleteObject(this.bucket, fromKey);

    } catch (AmazonServiceException e) {
      // A 404 from either call is reported as the source key being missing.
      if (e.getStatusCode() == 404) {
        throw new ObjectNotFoundException(decodeString(-1811, -18931) + qualifyKey(fromKey), e);

      } else {
        throw new ObjectStoreException(decodeString(-1826, -25308) + qualifyKey(fromKey) + decodeString(-1803, 11234) + qualifyKey(toKey), e);
      }

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1844, 13114) + qualifyKey(fromKey) + decodeString(-1801, -32612) + qualifyKey(toKey), e);
    }
  }

  @Override
  public String getUrl(String key) throws ObjectStoreException, ObjectNotFoundException {
    // Uses the expiry given to the constructor, in minutes.
    return getUrl(key, signatureExpiry);
  }

  @Override
  public String getUrl(String key, int expiry) throws ObjectStoreException, ObjectNotFoundException {
    try {
      // set up an expiration date from now..
      Calendar cal = Calendar.getInstance();
      // For example an expiry of 60 makes the URL valid until one hour after this call.
      cal.add(Calendar.MINUTE, expiry);

      Date expiration = cal.getTime();

      // The presigned URL is signed locally by the SDK, so a URL is returned even for a key that
      // does not exist.
      return client.generatePresignedUrl(bucket, key, expiration).toString();

    } catch (AmazonServiceException e) {
      if (e.getStatusCode() == 404) {
        throw new ObjectNotFoundException(decodeString(-1831, -8252) + qualifyKey(key), e);

      } else {
        throw new ObjectStoreException(decodeString(-1822, -31554) + qualifyKey(key), e);
      }

    } catch (Exception e) {
      throw new ObjectStoreException(decodeString(-1805, 30654) + qualifyKey(key), e);
    }
  }

  /**
   * Builds the metadata for every single put and for multipart initiation; a null key gives empty
   * metadata with nothing set.
   */
  protected ObjectMetadata getObjectMetadata(String key, long length) {
    ObjectMetadata metadata = new ObjectMetadata();

    if (key != null) {
      // A configured KMS key wins over the encrypted flag; the algorithm name and the header that
      // carries the key id come from the string table.
      if (!GWUtil.isEmpty(kmsKeyId)) {
        metadata.setSSEAlgorithm(decodeString(-1827, 2859));
        metadata.setHeader(decodeString(-1808, 30975), kmsKeyId);

      } else if (encrypted) {
        // Plain AES-256 server-side encryption applies only when no KMS key is configured.
        metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
      }

      metadata.setContentType(GWUtil.guessContentTypeFromName(key));

      // Zero or negative lengths, including the -1 passed by stream and object puts, leave the
      // length unset.
      if (length > 0) {
        metadata.setContentLength(length);
      }

      // set the content disposition from the last path segment
      int idx = key.lastIndexOf('/');
      // Requires a slash after the first character: "docs/report.pdf" gets a disposition for
      // "report.pdf", while "report.pdf" and "/report.pdf" get none.
      if (idx > 0) {
        metadata.setContentDisposition(ContentUtil.getContentDisposition(key.substring(idx + 1), length));
      }
    }

    return metadata;
  }

  private String qualifyKey(String key) {
    // Region and bucket are joined with no separator and the key follows a space; for region "r"
    // and bucket "b", key "k" gives "rb k", and an empty region gives "b k".
    return regionName + "" + bucket + " " + key;
  }
  
  private static final int MAX_CONNECTIONS = 250;
  private static final int MAX_ERROR_RETRIES = 5;
  /**
   * 30 seconds in milliseconds.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
  /**
   * 5 seconds in milliseconds.
   */
  private static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;


 /**
  * Set to null by the static initializer and exposed through the setter and getter; decodeString
  * never reads it.
  */
 private static String[] stringTable;
 /**
  * Filled once by the static initializer; decodeString reads entries from it by index.
  */
 private static final String [] encodedStrings;
 /**
  * Cache of decoded entries, same size as the encoded table; each slot is filled on first use and
  * reused afterwards.
  */
 private static final String [] decodedStrings;

 public static void setStringTable(String [] stringTable) {
  S3ObjectStore.stringTable = stringTable;
 }

 public static String [] getStringTable() {
  return S3ObjectStore.stringTable;
 }

 static {
  // Builds the 66-entry table by walking a character string: each entry is a run of characters
  // whose length is given by the character before it, and every character is XOR-ed with the block
  // key combined with a mask that cycles by position.
  String[] table = new String[66];
  int count = 0;
  String data = "";
  int dataLength = data.length();
  char partLength = '3';
  setStringTable(null);
  int key = 67;
  boolean lastBlock = false;
  int pos = -1;
  while (true) {
   pos++;
   // Math.min on both bounds clamps the slice to the string end, so a run running past it yields a
   // shorter entry instead of an exception.
   char[] buf = data.substring(Math.min(pos, data.length()), Math.min(pos + partLength, data.length())).toCharArray();
   int i = 0;
   while (i < buf.length) {
    int mask;
    // The mask depends on the character's position within its entry, repeating every 7 characters.
    switch (i % 7) {
     case 0: mask = 117; break;
     case 1: mask = 97; break;
     case 2: mask = 68; break;
     case 3: mask = 42; break;
     case 4: mask = 101; break;
     case 5: mask = 65; break;
     default: mask = 54; break;
    }
    buf[i] = (char) (buf[i] ^ (key ^ mask));
    i++;
   }
   // Entries are interned and stored in reading order, which is the index decodeString later
   // computes.
   table[count++] = new String(buf).intern();

   // each entry is followed by the length of the next one
   pos += partLength;
   if (pos < dataLength) {
    // The character right after an entry holds the length of the next entry.
    partLength = data.charAt(pos);
    continue;
   }
   if (lastBlock) {
    break;
   }

   // the remaining entries follow in a second block with its own key
   lastBlock = true;
   data = "";
   dataLength = data.length();
   partLength = '\u001a';
   pos = -1;
   key = 22;
  }
  // The encoded table is kept, while decoding is deferred to decodeString.
  encodedStrings = table;
  decodedStrings = new String[66];
 }

 /**
  * Maps start to a table slot and decodes that entry once, using len and a seed picked from the
  * entry's first character; later calls return the cached string.
  */
 private static String decodeString(int start, int len) {
     // The slot index is (start XOR 0xfffff8f4) & 0xffff; for start -1855 (low 16 bits 0xF8C1)
     // this gives 0xF8C1 XOR 0xF8F4 = 0x35, slot 53.
     if (decodedStrings[(start ^ 0xfffff8f4)&0xffff]==null) {
  char buf[] = encodedStrings[(start ^ 0xfffff8f4)&0xffff].toCharArray();

  int code=0;
  // The low byte of the entry's first character selects the seed from this table; an empty entry
  // uses case 0.
  switch((buf.length == 0 ? 0 : buf[0] & 0xff)) {
case 0: code=226; break;
case 1: code=161; break;
case 2: code=233; break;
case 3: code=198; break;
case 4: code=227; break;
case 5: code=191; break;
case 6: code=245; break;
case 7: code=242; break;
case 8: code=121; break;
case 9: code=83; break;
case 10: code=71; break;
case 11: code=45; break;
case 12: code=152; break;
case 13: code=47; break;
case 14: code=213; break;
case 15: code=129; break;
case 16: code=84; break;
case 17: code=33; break;
case 18: code=239; break;
case 19: code=99; break;
case 20: code=90; break;
case 21: code=229; break;
case 22: code=222; break;
case 23: code=192; break;
case 24: code=140; break;
case 25: code=101; break;
case 26: code=42; break;
case 27: code=8; break;
case 28: code=231; break;
case 29: code=10; break;
case 30: code=60; break;
case 31: code=40; break;
case 32: code=136; break;
case 33: code=150; break;
case 34: code=88; break;
case 35: code=209; break;
case 36: code=182; break;
case 37: code=16; break;
case 38: code=92; break;
case 39: code=234; break;
case 40: code=157; break;
case 41: code=253; break;
case 42: code=62; break;
case 43: code=194; break;
case 44: code=41; break;
case 45: code=14; break;
case 46: code=64; break;
case 47: code=114; break;
case 48: code=51; break;
case 49: code=122; break;
case 50: code=113; break;
case 51: code=205; break;
case 52: code=13; break;
case 53: code=184; break;
case 54: code=12; break;
case 55: code=169; break;
case 56: code=210; break;
case 57: code=218; break;
case 58: code=100; break;
case 59: code=166; break;
case 60: code=11; break;
case 61: code=24; break;
case 62: code=141; break;
case 63: code=57; break;
case 64: code=102; break;
case 65: code=104; break;
case 66: code=106; break;
case 67: code=176; break;
case 68: code=46; break;
case 69: code=206; break;
case 70: code=39; break;
case 71: code=34; break;
case 72: code=128; break;
case 73: code=73; break;
case 74: code=53; break;
case 75: code=255; break;
case 76: code=109; break;
case 77: code=74; break;
case 78: code=179; break;
case 79: code=2; break;
case 80: code=203; break;
case 81: code=135; break;
case 82: code=200; break;
case 83: code=202; break;
case 84: code=153; break;
case 85: code=146; break;
case 86: code=159; break;
case 87: code=58; break;
case 88: code=168; break;
case 89: code=65; break;
case 90: code=19; break;
case 91: code=72; break;
case 92: code=115; break;
case 93: code=119; break;
case 94: code=25; break;
case 95: code=50; break;
case 96: code=85; break;
case 97: code=207; break;
case 98: code=80; break;
case 99: code=254; break;
case 100: code=145; break;
case 101: code=186; break;
case 102: code=180; break;
case 103: code=69; break;
case 104: code=118; break;
case 105: code=103; break;
case 106: code=97; break;
case 107: code=177; break;
case 108: code=246; break;
case 109: code=17; break;
case 110: code=237; break;
case 111: code=190; break;
case 112: code=120; break;
case 113: code=193; break;
case 114: code=127; break;
case 115: code=151; break;
case 116: code=63; break;
case 117: code=170; break;
case 118: code=139; break;
case 119: code=20; break;
case 120: code=144; break;
case 121: code=187; break;
case 122: code=216; break;
case 123: code=240; break;
case 124: code=56; break;
case 125: code=174; break;
case 126: code=6; break;
case 127: code=156; break;
case 128: code=163; break;
case 129: code=18; break;
case 130: code=5; break;
case 131: code=185; break;
case 132: code=143; break;
case 133: code=148; break;
case 134: code=110; break;
case 135: code=147; break;
case 136: code=228; break;
case 137: code=52; break;
case 138: code=1; break;
case 139: code=199; break;
case 140: code=214; break;
case 141: code=252; break;
case 142: code=117; break;
case 143: code=43; break;
case 144: code=77; break;
case 145: code=204; break;
case 146: code=251; break;
case 147: code=165; break;
case 148: code=162; break;
case 149: code=247; break;
case 150: code=82; break;
case 151: code=126; break;
case 152: code=112; break;
case 153: code=116; break;
case 154: code=238; break;
case 155: code=201; break;
case 156: code=29; break;
case 157: code=7; break;
case 158: code=70; break;
case 159: code=217; break;
case 160: code=21; break;
case 161: code=183; break;
case 162: code=59; break;
case 163: code=95; break;
case 164: code=3; break;
case 165: code=220; break;
case 166: code=224; break;
case 167: code=171; break;
case 168: code=98; break;
case 169: code=230; break;
case 170: code=189; break;
case 171: code=249; break;
case 172: code=232; break;
case 173: code=61; break;
case 174: code=26; break;
case 175: code=212; break;
case 176: code=79; break;
case 177: code=243; break;
case 178: code=36; break;
case 179: code=66; break;
case 180: code=27; break;
case 181: code=154; break;
case 182: code=241; break;
case 183: code=35; break;
case 184: code=235; break;
case 185: code=76; break;
case 186: code=30; break;
case 187: code=48; break;
case 188: code=93; break;
case 189: code=196; break;
case 190: code=75; break;
case 191: code=195; break;
case 192: code=4; break;
case 193: code=172; break;
case 194: code=132; break;
case 195: code=142; break;
case 196: code=160; break;
case 197: code=31; break;
case 198: code=38; break;
case 199: code=123; break;
case 200: code=107; break;
case 201: code=94; break;
case 202: code=188; break;
case 203: code=158; break;
case 204: code=250; break;
case 205: code=175; break;
case 206: code=138; break;
case 207: code=68; break;
case 208: code=32; break;
case 209: code=105; break;
case 210: code=15; break;
case 211: code=49; break;
case 212: code=124; break;
case 213: code=137; break;
case 214: code=167; break;
case 215: code=173; break;
case 216: code=22; break;
case 217: code=108; break;
case 218: code=78; break;
case 219: code=111; break;
case 220: code=91; break;
case 221: code=197; break;
case 222: code=37; break;
case 223: code=133; break;
case 224: code=155; break;
case 225: code=96; break;
case 226: code=248; break;
case 227: code=236; break;
case 228: code=89; break;
case 229: code=134; break;
case 230: code=0; break;
case 231: code=55; break;
case 232: code=223; break;
case 233: code=211; break;
case 234: code=215; break;
case 235: code=9; break;
case 236: code=221; break;
case 237: code=208; break;
case 238: code=219; break;
case 239: code=130; break;
case 240: code=44; break;
case 241: code=181; break;
case 242: code=225; break;
case 243: code=81; break;
case 244: code=149; break;
case 245: code=28; break;
case 246: code=244; break;
case 247: code=67; break;
case 248: code=86; break;
case 249: code=54; break;
case 250: code=131; break;
case 251: code=164; break;
case 252: code=23; break;
case 253: code=87; break;
case 254: code=125; break;
   default: code = 178;
  }
  int code0 = code;
  // Both lane keys are the seed subtracted from a byte of len, wrapped into 0-255; for len -6941
  // (0xE4E3) the even lane starts at 227 minus the seed and the odd lane at 228 minus the seed.
  int code1 = (len&0xff) - code0;
  if (code1 < 0) {
   code1 += 256;
  }
  int code2 = ((len&0xffff)>>>8) - code0;
  if (code2 < 0) {
   code2 += 256;
  }

  for (int i=0; i<buf.length; i++) {
      // Even positions use the first key and odd positions the second, so the two lanes evolve
      // independently.
      if (i % 2 == 0) {
          buf[i] ^= code1;
          // The key is rotated right by 3 within 8 bits and XOR-ed with the character just
          // produced, so each output character feeds the key for the next one in its lane.
          code1 = ((code1 >>>3 | code1<<5)^(int)buf[i]) & 0xff;
      } else {
          buf[i] ^= code2;
          code2 = ((code2 >>>3 | code2<<5)^(int)buf[i]) & 0xff;
      }
  }

  // Interned and cached so later calls with the same start skip decoding.
  decodedStrings[(start ^ 0xfffff8f4)&0xffff] = new String(buf).intern();
 }
 return decodedStrings[(start ^ 0xfffff8f4)&0xffff];
 }


  @Override
  public InputStream getRangeInputStream(String key, long from, long to) throws ObjectStoreException, ObjectNotFoundException {
    try {
      // The range is inclusive at both ends, so from 0 and to 99 returns 100 bytes; this call does
      // not go through the circuit breaker.
      S3Object obj = client.getObject(new com.amazonaws.services.s3.model.GetObjectRequest(bucket, key).withRange(from, to));
      return obj.getObjectContent();
    } catch (com.amazonaws.services.s3.model.AmazonS3Exception e) {
      if (e.getStatusCode() == 404) {
        // Unlike the other readers, the not-found exception here carries only the qualified key,
        // without a cause; other exception types are not caught and propagate unchanged.
        throw new ObjectNotFoundException(qualifyKey(key));
      }
      throw new ObjectStoreException(qualifyKey(key), e);
    }
  }
}
