package com.esri.gw.community;

public class CommunityRequestHandler {

  public static Object identityProvider;
}
