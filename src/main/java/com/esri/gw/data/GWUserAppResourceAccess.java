/*
 * Lists whether an app resource is Private or Public.
 */
package com.esri.gw.data;

public enum GWUserAppResourceAccess {

  Private, Public;
}
