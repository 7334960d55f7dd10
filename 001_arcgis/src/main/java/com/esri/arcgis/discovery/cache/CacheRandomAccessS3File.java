/*
 * Reads byte ranges or whole objects of a tile cache from Amazon S3. open picks or builds an S3
 * client and splits the filename into bucket and object key, so it must run before read,
 * lastModified or exists. Clients are shared through a static map keyed by the credentials' string
 * form. Ranged reads that fall within the first 131145 bytes of an object are served from a static
 * Guava cache holding that prefix, so many small reads of one object cost a single request. Every
 * fetched object body passes through readObjectBytes, and clearAllCache empties both static caches
 * together.
 */
package com.esri.arcgis.discovery.cache;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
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
 * Implements {@link com.esri.arcgis.discovery.cache.CacheRandomAccessFile}
 * to read images from a tile cache stored in Amazon S3.
 */
public class CacheRandomAccessS3File implements CacheRandomAccessFile {
    private String bucketName;
    private String objectKey;
    /**
     * -1 means not yet known; both read methods fill it from the response, and open resets it so a
     * new object does not report an old time.
     */
    private long lastModifiedTime = -1;
    /**
     * Overwritten by open and passed on as the provider name for the endpoint lookup.
     */
    private CacheRandomAccessFileType type = CacheRandomAccessFileType.AMAZON_S3;
    private AmazonS3Client s3Client = null;

    /**
     * Connection pool size given to every client that open builds.
     */
    protected static final int MAX_CONNECTIONS = 250;
    protected static final int MAX_STREAM_CLOSER_THREADS = 20;

    /**
     * Clients are reused across all instances whose credentials have the same toString value;
     * clearAllCache empties this map.
     */
    private static final Map<String, AmazonS3Client> clientCache = new HashMap<String, AmazonS3Client>();

    private static final StreamCloser streamCloser = new StreamCloser(MAX_STREAM_CLOSER_THREADS);

    private static final int maxCacheSize = 10000;
    private static final long cacheExpireMinutes = 60;
    /**
     * Holds the leading bytes of up to 10000 objects, keyed by bucket, separator and key; an entry
     * is dropped 60 minutes after its last access. Keys do not include credentials, so instances
     * with different credentials share the entry for the same path.
     */
    private static final Cache<String, byte[]> contentCache = CacheBuilder.newBuilder()
            .maximumSize(maxCacheSize)
            .expireAfterAccess(cacheExpireMinutes, TimeUnit.MINUTES)
            .build();

    private static final String[] lookupStrings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Reverses the XOR masking of the string table.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void open(String filename, AccessCredentials accessCredentials, CacheRandomAccessFileType type) {
        this.type = type;

            // Only a miss builds a client, so the endpoint or region choice below is made once per
            // credential string.
            if (clientCache.containsKey(accessCredentials.toString())) {
                s3Client = clientCache.get(accessCredentials.toString());
            } else {
                ClientConfiguration clientConfig = new ClientConfiguration();
                clientConfig.setMaxConnections(MAX_CONNECTIONS);
                clientConfig.setUseTcpKeepAlive(true);

                // ACCESS_KEY credentials supply the username and password as the key pair; other
                // credential types build the client from the configuration alone.
                if(accessCredentials.getCredentialType() == AccessCredentials.CredentialType.ACCESS_KEY) {
                    s3Client = new AmazonS3Client(
                            new BasicAWSCredentials(accessCredentials.getUsername(), accessCredentials.getPassword()),
                            clientConfig);
                } else {
                    s3Client = new AmazonS3Client(clientConfig);
                }

            try {
                // If the endpoint lookup throws for any reason, the client falls back to the
                // credential's region when one is set, and otherwise keeps its default.
                s3Client.setEndpoint(CloudEndpointLocator.getProperty(type.getProviderNameInRegionsFile(),
                        accessCredentials.getRegionString(), new String[] {lookupStrings[0]},
                        accessCredentials.getCloudStorageRegionsFilePath()));
            } catch (Exception e) {
                if (accessCredentials.isRegionSet()) {
                    s3Client.setRegion(accessCredentials.getRegion());
                }
            }

                clientCache.put(accessCredentials.toString(), s3Client);
            }


        if (filename.startsWith("") || filename.startsWith(""))
            filename = filename.substring(1);

        // The part before the first File.separator becomes the bucket and the rest becomes the
        // object key; the name must contain a separator, since -1 here would make substring throw.
        final int pos = filename.indexOf(File.separator);
        bucketName = filename.substring(0, pos);
        final String folderName = filename.substring(pos + 1).replace("", "");
        objectKey = folderName;

        lastModifiedTime = -1;
    }

    @Override
    public byte[] read(long start, long endInc) throws IOException {
        // 2 * 65536 + 72 = 131144; S3 ranges are inclusive, so the cached prefix holds bytes 0 to
        // 131144, which is 131145 bytes in all.
        final long REDUCED_CONTENT_OFFSET = 2 * 65536L + 72;
        final String cacheKey = bucketName + File.separator + objectKey;


        // Example: the first read(16, 20) loads the prefix, and later calls return bytes 16 to 20
        // copied from memory with no further S3 call. A range that ends past 131144 skips the
        // cache.
        if (start >= 0 && endInc <= REDUCED_CONTENT_OFFSET) {
            try {
                // The loader runs only on a miss, and concurrent callers for one key wait for a
                // single load.
                byte[] reducedContentArray = contentCache.get(cacheKey, new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        final GetObjectRequest req = new GetObjectRequest(bucketName, objectKey);
                        req.setRange(0, REDUCED_CONTENT_OFFSET);
                        S3Object s3Object = s3Client.getObject(req);
                        return readObjectBytes(s3Object);
                    }
                });

                // endInc is inclusive, hence the +1. If the object is shorter than the requested
                // end, copyOfRange pads the result with zero bytes. This path leaves
                // lastModifiedTime unchanged.
                return Arrays.copyOfRange(reducedContentArray, (int)start, (int)endInc + 1);
            } catch (ExecutionException e) {
                // do nothing
            }
        }

        // Reached for ranges outside the prefix, or when loading the prefix failed with an
        // ExecutionException; the range is then fetched directly.
        final GetObjectRequest req = new GetObjectRequest(bucketName, objectKey);
        req.setRange(start, endInc);
        S3Object s3Object = s3Client.getObject(req);
        // Recording the time here lets lastModified answer without a metadata request.
        lastModifiedTime = s3Object.getObjectMetadata().getLastModified().getTime();
        return readObjectBytes(s3Object);
    }

    @Override
    public byte[] read() throws IOException {
        final GetObjectRequest req = new GetObjectRequest(bucketName, objectKey);
        final S3Object s3Object = s3Client.getObject(req);
        lastModifiedTime = s3Object.getObjectMetadata().getLastModified().getTime();

        return readObjectBytes(s3Object);
    }

    @Override
    public long lastModified() throws IOException {
        // Returns the time seen on the last direct read. Otherwise it asks S3 for the metadata on
        // each call and does not store the result.
        if (lastModifiedTime != -1)
            return lastModifiedTime;

        final ObjectMetadata objectMetadata = s3Client.getObjectMetadata(bucketName, objectKey);
        return objectMetadata.getLastModified().getTime();
    }

    /**
     * Nothing to release per instance: object streams are handed off in readObjectBytes, and the
     * client belongs to the shared map.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public boolean exists() throws IOException {
        return s3Client.doesObjectExist(bucketName, objectKey);
    }

    /**
     * Reads the whole content stream and rethrows any failure, checked or not, as IOException. In
     * either case the object is passed to the stream closer in finally.
     */
    private byte[] readObjectBytes(S3Object s3Object) throws IOException {
        byte[] blob = null;
        try {
            blob = StreamUtil.readBytesFromStream(s3Object.getObjectContent());
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            if (s3Object != null) {
                if (streamCloser != null) {
                    streamCloser.close(s3Object);
                } else {
                    s3Object.close();
                }
            }
        }

        return blob;
    }

    protected void printKeys(String _bucketName) {
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
                .withBucketName(_bucketName);
        ObjectListing objectListing;

        // Listings arrive in pages; the next marker is carried into the following request until a
        // listing reports it is not truncated.
        do {
            objectListing = s3Client.listObjects(listObjectsRequest);
            for(S3ObjectSummary objectSummary: objectListing.getObjectSummaries()) {
                System.out.println(lookupStrings[1] + objectSummary.getKey() + lookupStrings[2] +
                        lookupStrings[3] + objectSummary.getSize() + "");
            }
            listObjectsRequest.setMarker(objectListing.getNextMarker());
        } while (objectListing.isTruncated());
    }

    /**
     * Empties both static caches for every instance. Instances that already hold a client keep
     * using it, and the next open builds new clients.
     */
    public static void clearAllCache() {
        if (contentCache != null) {
            contentCache.invalidateAll();
        }
        if (clientCache != null) {
            clientCache.clear();
        }
    }

    @Override
    public void clearCache() {
        clearAllCache();
    }
}
