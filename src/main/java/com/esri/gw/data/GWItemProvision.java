/*
 * Records a provision made of an account id, a purchaser account id, a provisioned item id, an
 * item id and three flags: purchased, interested and trial. The ids are set through setters that
 * return this, and toJson copies all seven fields into a JSONObject under their field names.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

public class GWItemProvision {

  private String accountId;
  private String purchaserAccountId;
  private String provisionedItemId;
  private String itemId;
  /**
   * purchased, interested and trial have getters but no setters here, so on a new instance they
   * are false, and toJson writes false for them.
   */
  private boolean purchased;
  private boolean interested;
  private boolean trial;

  public GWItemProvision setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWItemProvision setPurchaserAccountId(String purchaserAccountId) {
    this.purchaserAccountId = purchaserAccountId;
    return this;
  }

  public GWItemProvision setProvisionedItemId(String provisionedItemId) {
    this.provisionedItemId = provisionedItemId;
    return this;
  }

  /**
   * Returns false for every instance, whatever the fields hold.
   */
  public boolean canShare() {
    return false;
  }

  /**
   * Each call builds a new JSONObject, so it captures the field values at that moment; later
   * setter calls do not change it.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("accountId", accountId);
    obj.put("purchaserAccountId", purchaserAccountId);
    obj.put("provisionedItemId", provisionedItemId);
    obj.put("itemId", itemId);
    obj.put("purchased", purchased);
    obj.put("interested", interested);
    obj.put("trial", trial);
    return obj;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getItemId() {
    return itemId;
  }

  public Object toListingPusrchasesJson() {
    throw new UnsupportedOperationException("toListingPusrchasesJson");
  }

  public boolean isPurchased() {
    return purchased;
  }

  public boolean isInterested() {
    return interested;
  }

  public boolean isTrial() {
    return trial;
  }

  public String getPurchaserAccountId() {
    return purchaserAccountId;
  }

  public GWItemProvision setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }
}
