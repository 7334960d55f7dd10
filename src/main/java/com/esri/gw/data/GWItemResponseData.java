/*
 * Bundles nineteen values about an item and a request for it: the item and its GWItemInfo, the API
 * version, admin and public-account flags, comment flags, the item control and private URL
 * strings, a group-categories flag, the requester's and the URL's account ids, the URL key, a
 * search flag, enriched info, the subscription type and options, and two more flags. Every field
 * is read through a getter of its own, and the class declares no setters or constructor. Boolean
 * fields default to false and object fields to null.
 */
package com.esri.gw.data;

import com.esri.gw.GWApiVersion;
import java.util.List;

public class GWItemResponseData {

  private GWItem item;
  private GWItemInfo iinfo;
  private GWApiVersion version;
  private boolean admin;
  /**
   * Both comment flags default to false, so on an instance where neither was set,
   * isCommentsEnabledSet and isCommentsEnabled both return false.
   */
  private boolean commentsEnabledSet;
  private boolean commentsEnabled;
  private boolean publicAccount;
  private String itemControl;
  private String privateUrl;
  private boolean groupCategoriesEnabled;
  private String reqUserAccountId;
  private String reqUrlAccountId;
  private boolean searchResponse;
  private String reqUrlKey;
  private GWEnrichedItemInfo enrichedInfo;
  private String subscriptionType;
  private List<String> subscriptionOptions;
  private boolean hfsTierEnabled;
  private boolean reqUserOrgCollab;

  public GWItem getItem() {
    return item;
  }

  public GWItemInfo getIinfo() {
    return iinfo;
  }

  public GWApiVersion getVersion() {
    return version;
  }

  public boolean isAdmin() {
    return admin;
  }

  public boolean isCommentsEnabledSet() {
    return commentsEnabledSet;
  }

  public boolean isCommentsEnabled() {
    return commentsEnabled;
  }

  public boolean isPublicAccount() {
    return publicAccount;
  }

  public String getItemControl() {
    return itemControl;
  }

  public String getPrivateUrl() {
    return privateUrl;
  }

  public boolean isGroupCategoriesEnabled() {
    return groupCategoriesEnabled;
  }

  public String getReqUserAccountId() {
    return reqUserAccountId;
  }

  public String getReqUrlAccountId() {
    return reqUrlAccountId;
  }

  public boolean isSearchResponse() {
    return searchResponse;
  }

  public String getReqUrlKey() {
    return reqUrlKey;
  }

  public GWEnrichedItemInfo getEnrichedInfo() {
    return enrichedInfo;
  }

  public String getSubscriptionType() {
    return subscriptionType;
  }

  /**
   * Returns the stored list itself, not a copy, so changes a caller makes to the returned list go
   * into this object.
   */
  public List<String> getSubscriptionOptions() {
    return subscriptionOptions;
  }

  public boolean ishfsTierEnabled() {
    return hfsTierEnabled;
  }

  public boolean isReqUserOrgCollab() {
    return reqUserOrgCollab;
  }
}
