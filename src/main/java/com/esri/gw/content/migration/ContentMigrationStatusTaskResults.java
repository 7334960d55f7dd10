/*
 * Status result with a public, mutable exportedCount that starts at zero.
 */
package com.esri.gw.content.migration;

public class ContentMigrationStatusTaskResults {

  public int exportedCount;
}
