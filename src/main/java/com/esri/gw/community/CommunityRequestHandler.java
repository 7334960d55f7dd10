/*
 * Holds a public, mutable identityProvider field that any caller may read or replace.
 */
package com.esri.gw.community;

import com.esri.gw.security.GWIdentityStoreProvider;

public class CommunityRequestHandler {

  public com.esri.gw.security.GWIdentityStoreProvider identityProvider;
}
