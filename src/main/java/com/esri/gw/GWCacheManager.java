/*
 * Declares no methods, so any class may implement it with no code.
 */
package com.esri.gw;

public interface GWCacheManager {
}
