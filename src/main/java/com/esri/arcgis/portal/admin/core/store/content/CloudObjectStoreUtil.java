/*
 * Builds an IObjectStore for a content store's JSON. getCloudObjectStore reads the provider, the
 * bucket name or container URL, and the optional connection object. It checks an Azure container
 * name up front, then wraps either an Amazon S3 client or an Azure CloudBlobContainer in a private
 * adapter. Both adapters turn SDK errors into ObjectStoreException, report an absent key as
 * ObjectNotFoundException, and test writability by writing and then deleting an empty object under
 * a random key.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.persistence.objectstore.IObjectStore;
import com.esri.arcgis.discovery.persistence.objectstore.ObjectNotFoundException;
import com.esri.arcgis.discovery.persistence.objectstore.ObjectStoreException;
import com.esri.arcgis.discovery.persistence.objectstore.azure.InvalidContainerNameException;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.microsoft.azure.storage.NameValidator;
import com.microsoft.azure.storage.StorageCredentialsAccountAndKey;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.net.URI;
import java.util.UUID;

/**
 * Opens the cloud object store that a content store's JSON names: an Amazon S3 bucket ("objectStore"
 * is the bucket) or an Azure Blob container ("objectStore" is the container URL), with the keys of
 * its "connectionString".
 */
public class CloudObjectStoreUtil {

    public static IObjectStore getCloudObjectStore(JSONObject contentStoreJson) throws ObjectStoreException, InvalidContainerNameException {
        String objectStore = contentStoreJson.getString(ConfigUtil.CONTENT_STORE_OBJECT_STORE);
        // The provider is matched on the enum constant name, not its value, so "AzureBlob" or
        // "azureblob" selects Azure; an unknown name makes fromName throw IllegalArgumentException
        // outside the try below, so it is not wrapped. Any provider other than AzureBlob,
        // FileSystem included, takes the S3 branch.
        boolean azure = ProviderType.fromName(contentStoreJson.getString(ConfigUtil.CONTENT_STORE_PROVIDER)) == ProviderType.AzureBlob;
        if (azure) {
            String container = objectStore.substring(objectStore.lastIndexOf('/') + 1);
            try {
                NameValidator.validateContainerName(container);
            } catch (IllegalArgumentException e) {
                throw new InvalidContainerNameException(container);
            }
        }
        // A missing connection object becomes an empty one, so the lookups below use their
        // defaults instead of dereferencing null.
        JSONObject connection = contentStoreJson.optJSONObject(ConfigUtil.CONTENT_STORE_CONNECTION_STRING);
        if (connection == null) {
            connection = new JSONObject();
        }
        try {
            if (azure) {
                // URI.create rejects a malformed container URL with IllegalArgumentException,
                // which the catch below wraps with the rest.
                return new AzureStore(new CloudBlobContainer(URI.create(objectStore), new StorageCredentialsAccountAndKey(
                        connection.optString(ConfigUtil.CONTENT_STORE_ACCOUNT_NAME), connection.optString(ConfigUtil.CONTENT_STORE_ACCOUNT_KEY))));
            }
            AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard();
            String accessKeyId = connection.optString(ConfigUtil.CONTENT_STORE_ACCESS_KEY_ID, null);
            // With no access key ID the SDK's default credential provider chain is used; with one,
            // it is paired with the secret access key as static credentials.
            builder.withCredentials(accessKeyId == null ? DefaultAWSCredentialsProviderChain.getInstance()
                    : new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKeyId, connection.optString(ConfigUtil.CONTENT_STORE_SECRET_ACCESS_KEY))));
            String region = connection.optString(ConfigUtil.CONTENT_STORE_REGION, null);
            String endpoint = connection.optString(ConfigUtil.CONTENT_STORE_ENDPOINT, null);
            // An explicit endpoint wins and carries the region only as its signing region, which
            // may be null; the region alone is applied only when no endpoint is set, and with
            // neither the builder resolves a region itself.
            if (endpoint != null && !endpoint.isEmpty()) {
                builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, region));
            } else if (region != null && !region.isEmpty()) {
                builder.withRegion(region);
            }
            return new S3Store(builder.build(), objectStore);
        } catch (Exception e) {
            // Every failure in building a client becomes an ObjectStoreException that names the
            // bucket or container URL.
            throw new ObjectStoreException(e.getMessage(), objectStore, e);
        }
    }

    /**
     * S3 adapter bound to one bucket for object calls; only bucketExists takes its own bucket
     * name.
     */
    private static class S3Store implements IObjectStore {
        private final AmazonS3 client;
        private final String bucket;

        S3Store(AmazonS3 client, String bucket) {
            this.client = client;
            this.bucket = bucket;
        }

        @Override
        public boolean bucketExists(String name) throws ObjectStoreException {
            try {
                return client.doesBucketExistV2(name);
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), name, e);
            }
        }

        @Override
        public void checkForWritePermissions() throws ObjectStoreException {
            // A fresh UUID key keeps the probe from overwriting real content; if delete fails
            // after put succeeds, the empty probe object is left behind.
            String key = UUID.randomUUID().toString();
            put("", key);
            delete(key);
        }

        @Override
        public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException {
            try {
                // Checks existence first, at the cost of a second request, so an absent key gives
                // ObjectNotFoundException rather than an SDK error.
                if (!client.doesObjectExist(bucket, key)) {
                    throw new ObjectNotFoundException(key);
                }
                return client.getObjectAsString(bucket, key);
            } catch (ObjectNotFoundException e) {
                // Rethrown as it is, so the general catch below doesn't turn a missing key into a
                // plain ObjectStoreException.
                throw e;
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), bucket, e);
            }
        }

        @Override
        public void put(String data, String key) throws ObjectStoreException {
            try {
                client.putObject(bucket, key, data);
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), bucket, e);
            }
        }

        @Override
        public void delete(String key) throws ObjectStoreException {
            try {
                client.deleteObject(bucket, key);
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), bucket, e);
            }
        }
    }

    /**
     * Azure adapter bound to one container; keys address block blobs in it, and errors name the
     * container.
     */
    private static class AzureStore implements IObjectStore {
        private final CloudBlobContainer container;

        AzureStore(CloudBlobContainer container) {
            this.container = container;
        }

        @Override
        public boolean bucketExists(String name) throws ObjectStoreException {
            try {
                // Looks up the named container through the same service client and credentials,
                // which need not be the bound container.
                return container.getServiceClient().getContainerReference(name).exists();
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), name, e);
            }
        }

        @Override
        public void checkForWritePermissions() throws ObjectStoreException {
            String key = UUID.randomUUID().toString();
            put("", key);
            delete(key);
        }

        @Override
        public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException {
            try {
                CloudBlockBlob blob = container.getBlockBlobReference(key);
                if (!blob.exists()) {
                    throw new ObjectNotFoundException(key);
                }
                return blob.downloadText();
            } catch (ObjectNotFoundException e) {
                throw e;
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), container.getName(), e);
            }
        }

        @Override
        public void put(String data, String key) throws ObjectStoreException {
            try {
                container.getBlockBlobReference(key).uploadText(data);
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), container.getName(), e);
            }
        }

        @Override
        public void delete(String key) throws ObjectStoreException {
            try {
                // deleteIfExists makes deleting an absent key a no-op, so the write probe and
                // other callers need not check first.
                container.getBlockBlobReference(key).deleteIfExists();
            } catch (Exception e) {
                throw new ObjectStoreException(e.getMessage(), container.getName(), e);
            }
        }
    }
}
