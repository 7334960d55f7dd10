package com.esri.gw.content.objectstore.azure;

public class AzureObjectStore {

  public com.microsoft.azure.storage.blob.BlobRequestOptions reqOptions;
  public com.microsoft.azure.storage.OperationContext operationContext;
  public static Object a;
}
