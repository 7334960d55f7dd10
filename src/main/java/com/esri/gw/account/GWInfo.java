package com.esri.gw.account;

/**
 * The portal's information that the cache manager loads at the start (init) and reloads when its
 * cache is cleared.
 */
public interface GWInfo {

    void init();
}
