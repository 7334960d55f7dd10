package com.esri.gw.data;

public class GWItemResponseData {

  private String item;
  private String iinfo;
  private String version;
  private boolean admin;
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
  private String enrichedInfo;
  private String subscriptionType;
  private String subscriptionOptions;
  private boolean hfsTierEnabled;
  private boolean reqUserOrgCollab;

  public String getItem() {
    return item;
  }

  public String getIinfo() {
    return iinfo;
  }

  public String getVersion() {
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

  public String getEnrichedInfo() {
    return enrichedInfo;
  }

  public String getSubscriptionType() {
    return subscriptionType;
  }

  public String getSubscriptionOptions() {
    return subscriptionOptions;
  }

  public boolean ishfsTierEnabled() {
    return hfsTierEnabled;
  }

  public boolean isReqUserOrgCollab() {
    return reqUserOrgCollab;
  }
}
