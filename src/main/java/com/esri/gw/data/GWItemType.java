package com.esri.gw.data;

/**
 * Enumerates three item kinds: file, text and url.
 */
public enum GWItemType {

  file, text, url;
}
