package com.esri.gw.community;

public class CommunityRequestHandler {

  public Object identityProvider;
}
