package com.esri.gw.content.objectstore.azure;

public class AzureObjectStore {

  public static Object reqOptions;
  public static Object operationContext;
  public static Object a;
}
