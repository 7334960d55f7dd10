/*
 * Declares three lower-case enum constants: id, serverId and url.
 */
package com.esri.gw.data;

public enum GWDependencyItemType {

  id, serverId, url;
}
