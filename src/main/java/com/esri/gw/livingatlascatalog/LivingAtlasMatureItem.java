/*
 * Exposes an item id and a retire date held as a long, both read-only here.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasMatureItem {

  private String itemId;
  private long retireDate;

  public String getItemId() {
    return itemId;
  }

  public long getRetireDate() {
    return retireDate;
  }
}
