/*
 * Implements IObjectStore on one Azure blob container and hands the same request options and
 * operation context to every service call. Each method turns a key into a block-blob reference
 * through blob. SDK failures are wrapped in ObjectStoreException; an ObjectStoreException is
 * rethrown as is, and ObjectNotFoundException is raised where a 404 or an absent blob shows the
 * key is missing. A multipart upload runs create, then putPart once per part, then commit, and
 * getParts lists the parts staged so far.
 */
package com.esri.gw.content.objectstore.azure;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.BlockListingFilter;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.CopyStatus;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions;
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object store on an Azure blob container (the last path segment of the blob store endpoint); keys are
 * blob names, multipart uploads are block blobs whose parts are blocks committed in part order.
 */
public class AzureObjectStore implements IObjectStore {

  static final Log a = LogFactory.getLog(AzureObjectStore.class);

  final BlobRequestOptions reqOptions;
  final OperationContext operationContext;
  private final CloudBlobContainer container;
  /**
   * Name of the stored access policy used when signing time-limited URLs in getUrl(key, minutes).
   */
  private final String urlAccessPolicy;

  public AzureObjectStore(String connectionString, String blobStoreEndpoint, String urlAccessPolicy,
      BlobRequestOptions reqOptions, OperationContext operationContext) throws ObjectStoreException {
    this.reqOptions = reqOptions;
    this.operationContext = operationContext;
    this.urlAccessPolicy = urlAccessPolicy;
    try {
      String path = URI.create(blobStoreEndpoint).getPath();
      String name = path.replaceAll("/+$", "");
      name = name.substring(name.lastIndexOf('/') + 1);
      container = CloudStorageAccount.parse(connectionString).createCloudBlobClient().getContainerReference(name);
      container.createIfNotExists(reqOptions, operationContext);
    } catch (Exception e) {
      throw new ObjectStoreException(blobStoreEndpoint, e);
    }
  }

  private CloudBlockBlob blob(String key) throws ObjectStoreException {
    try {
      return container.getBlockBlobReference(key);
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  private static boolean notFound(Exception e) {
    return e instanceof StorageException && ((StorageException) e).getHttpStatusCode() == 404;
  }

  /** The failure to report for key: ObjectNotFoundException (thrown) when the blob is absent, else an ObjectStoreException. */
  private static ObjectStoreException failure(String key, Exception e) throws ObjectNotFoundException {
    if (notFound(e)) {
      throw new ObjectNotFoundException(key);
    }
    return new ObjectStoreException(key, e);
  }

  /**
   * Stores the object in Java serialized form, fully buffered in memory, and getAsObject reads it
   * back. A value that is not Serializable fails in writeObject and surfaces as
   * ObjectStoreException.
   */
  @Override
  public void put(String key, Object object) throws ObjectStoreException {
    try {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
        out.writeObject(object);
      }
      // Taken only after the ObjectOutputStream is closed, which flushes its buffered block data;
      // taken earlier, the tail could be missing.
      byte[] bytes = buf.toByteArray();
      blob(key).uploadFromByteArray(bytes, 0, bytes.length, null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  @Override
  public void put(String key, File file) throws ObjectStoreException {
    try {
      blob(key).uploadFromFile(file.getAbsolutePath(), null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  @Override
  public void put(String key, InputStream inputStream) throws ObjectStoreException {
    // -1 tells the SDK the stream length is unknown.
    put(key, inputStream, -1L);
  }

  @Override
  public void put(String key, InputStream inputStream, long length) throws ObjectStoreException {
    try {
      blob(key).upload(inputStream, length, null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  /**
   * No service call is made. The upload id is a random UUID that only prefixes block ids, and
   * nothing appears at the key before commit.
   */
  @Override
  public String create(String key) throws ObjectStoreException {
    return UUID.randomUUID().toString();
  }

  /**
   * All block ids of one blob must be the same length. Zero-padding keeps them so for parts 0 to
   * 999999 and makes text order match part order. Example: upload id u and part 7 give "u-000007",
   * which is Base64-encoded from its UTF-8 bytes; part 1000000 would add a seventh digit.
   */
  private static String blockId(String uploadId, int partNumber) {
    String id = uploadId + String.format("-%06d", partNumber);
    return Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
  }

  /** The "uploadId-partNumber" text that blockId encoded. */
  private static String decodedId(BlockEntry block) {
    return new String(Base64.getDecoder().decode(block.getId()), StandardCharsets.UTF_8);
  }

  /**
   * Stages the part as an uncommitted block, so readers of the key see nothing new until commit.
   * Sending the same part number again reuses the block id and replaces the staged block.
   */
  @Override
  public void putPart(String key, String uploadId, int partNumber, InputStream inputStream, long size) throws ObjectStoreException {
    try {
      blob(key).uploadBlock(blockId(uploadId, partNumber), inputStream, size, null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  /**
   * Returns this upload's staged blocks in part order: those whose decoded id starts with the
   * upload id and a dash, sorted by that id.
   */
  private List<BlockEntry> uncommittedBlocks(String key, String uploadId) throws ObjectStoreException {
    List<BlockEntry> blocks = new ArrayList<BlockEntry>();
    try {
      for (BlockEntry b : blob(key).downloadBlockList(BlockListingFilter.UNCOMMITTED, null, reqOptions, operationContext)) {
        if (decodedId(b).startsWith(uploadId + "-")) {
          blocks.add(b);
        }
      }
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      // A 404 means the blob has no blocks yet, which gives an empty list instead of an error.
      if (!notFound(e)) {
        throw new ObjectStoreException(key, e);
      }
    }
    // Text order equals part order only because of blockId's padding: "u-000002" sorts before
    // "u-000010", whereas "u-10" would come before "u-2".
    blocks.sort(Comparator.comparing(AzureObjectStore::decodedId));
    return blocks;
  }

  /**
   * Returns part numbers in ascending order, empty when nothing is staged. The number is read
   * after the last dash because UUID upload ids contain dashes too, so "…-000007" gives 7.
   */
  @Override
  public int[] getParts(String key, String uploadId) throws ObjectStoreException {
    List<BlockEntry> blocks = uncommittedBlocks(key, uploadId);
    int[] parts = new int[blocks.size()];
    for (int i = 0; i < parts.length; i++) {
      String id = decodedId(blocks.get(i));
      parts[i] = Integer.parseInt(id.substring(id.lastIndexOf('-') + 1));
    }
    return parts;
  }

  @Override
  public void commit(String key, String uploadId) throws ObjectStoreException {
    try {
      blob(key).commitBlockList(uncommittedBlocks(key, uploadId), null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  /**
   * Makes no service call, so getParts still lists this upload's parts until the service drops
   * them.
   */
  @Override
  public void cancel(String key, String uploadId) throws ObjectStoreException {
    // uncommitted blocks are discarded by the service
  }

  /**
   * Reads through getAsInputStream, so a missing key stays ObjectNotFoundException. Content not
   * written by put(key, Object), or a class that cannot be loaded, becomes ObjectStoreException.
   */
  @Override
  public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException {
    try (ObjectInputStream in = new ObjectInputStream(getAsInputStream(key))) {
      return in.readObject();
    } catch (ObjectStoreException | ObjectNotFoundException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  @Override
  public InputStream getAsInputStream(String key) throws ObjectStoreException, ObjectNotFoundException {
    try {
      return blob(key).openInputStream(null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw failure(key, e);
    }
  }

  @Override
  public InputStream getRangeInputStream(String key, long from, long to) throws ObjectStoreException, ObjectNotFoundException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // from and to are both inclusive: from 100 to 199 reads 100 bytes, all held in memory before
      // the stream is returned.
      blob(key).downloadRange(from, to - from + 1, out, null, reqOptions, operationContext);
      return new ByteArrayInputStream(out.toByteArray());
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw failure(key, e);
    }
  }

  /**
   * One attributes call fills the properties copied below. An error from blob itself comes before
   * the try and passes through unchanged.
   */
  @Override
  public ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException, ObjectNotFoundException {
    CloudBlockBlob b = blob(key);
    try {
      b.downloadAttributes(null, reqOptions, operationContext);
    } catch (Exception e) {
      throw failure(key, e);
    }
    return new ObjectStoreObjectInfo().setLastModified(b.getProperties().getLastModified())
        .setEtag(b.getProperties().getEtag()).setSize(b.getProperties().getLength());
  }

  /**
   * Snapshots are deleted too. A false result, meaning no blob was there, becomes
   * ObjectNotFoundException after the try, so it is not wrapped.
   */
  @Override
  public void delete(String key) throws ObjectStoreException, ObjectNotFoundException {
    boolean deleted;
    try {
      deleted = blob(key).deleteIfExists(com.microsoft.azure.storage.blob.DeleteSnapshotsOption.INCLUDE_SNAPSHOTS, null,
          reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
    if (!deleted) {
      throw new ObjectNotFoundException(key);
    }
  }

  /**
   * Deletes every blob under prefix, from a flat listing, on a pool of ten threads; a prefix with
   * no blobs schedules nothing and returns normally.
   */
  @Override
  public void deleteTree(String prefix) throws ObjectStoreException, ObjectNotFoundException {
    ExecutorService executor = Executors.newFixedThreadPool(10);
    try {
      // The listing is fetched while iterating, so it can fail after some deletions were
      // scheduled; the finally block still waits for those.
      for (ListBlobItem item : container.listBlobs(prefix, true, EnumSet.noneOf(com.microsoft.azure.storage.blob.BlobListingDetails.class),
          reqOptions, operationContext)) {
        executor.execute(new BlobDeleteTask(this, item));
      }
    } catch (Exception e) {
      throw new ObjectStoreException(prefix, e);
    } finally {
      executor.shutdown();
      try {
        // Waits up to 60 seconds. On timeout the queued deletions keep running while a
        // TimeoutException is reported; an interrupt restores the thread's flag and returns
        // without error.
        if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
          throw new ObjectStoreException(prefix, new TimeoutException(prefix));
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public boolean exists(String key) throws ObjectStoreException {
    try {
      return blob(key).exists(null, reqOptions, operationContext);
    } catch (ObjectStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }

  @Override
  public long length(String key) throws ObjectStoreException, ObjectNotFoundException {
    return getInfo(key).getSize();
  }

  /**
   * Returns full blob names, prefix included; only CloudBlob entries count, and no match gives an
   * empty array.
   */
  @Override
  public String[] keys(String prefix) throws ObjectStoreException {
    List<String> keys = new ArrayList<String>();
    try {
      for (ListBlobItem item : container.listBlobs(prefix, true, EnumSet.noneOf(com.microsoft.azure.storage.blob.BlobListingDetails.class),
          reqOptions, operationContext)) {
        if (item instanceof CloudBlob) {
          keys.add(((CloudBlob) item).getName());
        }
      }
    } catch (Exception e) {
      throw new ObjectStoreException(prefix, e);
    }
    return keys.toArray(new String[0]);
  }

  /**
   * Not atomic: a server-side copy to newKey, overwriting any blob there, followed by deletion of
   * oldKey. Checking first makes a missing source an ObjectNotFoundException rather than a copy
   * error.
   */
  @Override
  public void rename(String oldKey, String newKey) throws ObjectStoreException, ObjectNotFoundException {
    CloudBlockBlob from = blob(oldKey);
    try {
      if (!from.exists(null, reqOptions, operationContext)) {
        throw new ObjectNotFoundException(oldKey);
      }
      CloudBlockBlob to = blob(newKey);
      to.startCopy(from, null, null, reqOptions, operationContext);
      // Polls with back-to-back attribute calls until the copy leaves PENDING; any end state other
      // than SUCCESS is reported with the service's status description.
      do {
        to.downloadAttributes(null, reqOptions, operationContext);
      } while (to.getCopyState().getStatus() == CopyStatus.PENDING);
      if (to.getCopyState().getStatus() != CopyStatus.SUCCESS) {
        throw new ObjectStoreException(oldKey, new IllegalStateException(String.valueOf(to.getCopyState().getStatusDescription())));
      }
    } catch (ObjectStoreException | ObjectNotFoundException e) {
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException(oldKey, e);
    }
    // Runs only after a successful copy and outside the try, so its errors pass through unwrapped;
    // if it fails, the object exists under both keys.
    delete(oldKey);
  }

  /**
   * Builds the plain blob URI without a service call, so the key's existence is not checked and no
   * signature is added.
   */
  @Override
  public String getUrl(String key) throws ObjectStoreException, ObjectNotFoundException {
    return blob(key).getUri().toString();
  }

  /**
   * Appends a read-only shared access signature that expires after the given minutes and is tied
   * to the urlAccessPolicy stored policy; signing errors are wrapped with the key.
   */
  @Override
  public String getUrl(String key, int minutes) throws ObjectStoreException, ObjectNotFoundException {
    CloudBlockBlob b = blob(key);
    try {
      SharedAccessBlobPolicy policy = new SharedAccessBlobPolicy();
      policy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.READ));
      // 60000L makes the product a long, which avoids int overflow: 30 minutes adds 1,800,000 ms.
      policy.setSharedAccessExpiryTime(new Date(System.currentTimeMillis() + minutes * 60000L));
      return b.getUri() + "?" + b.generateSharedAccessSignature(policy, urlAccessPolicy);
    } catch (Exception e) {
      throw new ObjectStoreException(key, e);
    }
  }
}
