package com.esri.gw.index.elasticsearch;

/**
 * Where a user's search security filter is kept: as a filtered index alias per user, or in the
 * security cache.
 */
public enum SearchSecurityModel {
  ALIASES, MEMCACHED
}
