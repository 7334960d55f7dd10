/*
 * Builds an AzureObjectStore from settings that are injected through setters. The settings are a
 * connection string that may be stored AES-encrypted, a blob endpoint, a URL access policy, and
 * the SDK's request options and operation context. make() decrypts the connection string only when
 * the encrypted flag is set and the string is non-empty. It then passes all five values to the
 * AzureObjectStore constructor, so each call returns a new store built from the setters' current
 * values.
 */
package com.esri.gw.content.objectstore.azure;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreMaker;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.util.GWStringUtil;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.blob.BlobRequestOptions;

/**
 * Holds the configuration of an {@link AzureObjectStore} and creates instances from it.
 */
public class AzureObjectStoreMaker implements ObjectStoreMaker{
	/**
	 * When true, make() treats connectionString as AESCryptographer ciphertext; when false, the
	 * string reaches the store as written.
	 */
	protected boolean isConnectionStringEncrypted;
	protected String connectionString;
	protected String blobStoreEndpoint;
	protected String urlAccessPolicy;
	protected BlobRequestOptions blobRequestOptions;
	protected OperationContext operationContext;

	@Override
	public IObjectStore make() throws ObjectStoreException{
		String connStr = connectionString;
		try{
			// A null or empty connection string skips decryption even when flagged as encrypted,
			// and it is passed on unchanged. Any decryption failure is rewrapped as
			// ObjectStoreException, with its message and cause kept.
			if(isConnectionStringEncrypted && !GWStringUtil.isEmpty(connectionString))
				connStr = new AESCryptographer().decrypt(connectionString);
		}catch(Exception e){
			throw new ObjectStoreException(e.getMessage(), e);
		}
		AzureObjectStore objStore = null;
		try{
			// Exceptions from the constructor reach the caller unchanged, because the catch below
			// only rethrows them.
			objStore = new AzureObjectStore(connStr, blobStoreEndpoint, urlAccessPolicy, blobRequestOptions, operationContext);
			return objStore;
		}catch(Exception e){
			throw e;
		}
	}

	public void setBlobStoreEndpoint(String blobStoreEndpoint) {
		this.blobStoreEndpoint = blobStoreEndpoint;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getBlobStoreEndpoint() {
		return blobStoreEndpoint;
	}

	public String getUrlAccessPolicy() {
		return urlAccessPolicy;
	}

	public void setUrlAccessPolicy(String urlAccessPolicy) {
		this.urlAccessPolicy = urlAccessPolicy;
	}

	public BlobRequestOptions getBlobRequestOptions() {
		return blobRequestOptions;
	}

	public void setBlobRequestOptions(BlobRequestOptions blobRequestOptions) {
		this.blobRequestOptions = blobRequestOptions;
	}

	public boolean isConnectionStringEncrypted() {
		return isConnectionStringEncrypted;
	}

	public void setConnectionStringEncrypted(boolean isConnectionStrEncrypted) {
		this.isConnectionStringEncrypted = isConnectionStrEncrypted;
	}

	public OperationContext getOperationContext() {
		return operationContext;
	}

	public void setOperationContext(OperationContext operationContext) {
		this.operationContext = operationContext;
	}
}
