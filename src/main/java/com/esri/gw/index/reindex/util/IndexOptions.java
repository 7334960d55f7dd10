package com.esri.gw.index.reindex.util;

/**
 * The reindex modes a reindex request names.
 */
public enum IndexOptions {
  USER_MODE, GROUP_MODE, SEARCH_MODE, FULL_MODE, FILE_MODE
}
