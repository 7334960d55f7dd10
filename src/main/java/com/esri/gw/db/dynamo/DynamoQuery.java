package com.esri.gw.db.dynamo;

import java.util.List;

public class DynamoQuery {

  private String tableName;
  private String keys;
  private List<DynamoCondition> filters;
  private boolean sortAscending;
  private String attributesToGet;
  private int limit;
  private String exclusiveStartKey;

  public String getTableName() {
    return tableName;
  }

  public String getKeys() {
    return keys;
  }

  public List<DynamoCondition> getFilters() {
    return filters;
  }

  public boolean isSortAscending() {
    return sortAscending;
  }

  public String getAttributesToGet() {
    return attributesToGet;
  }

  public int getLimit() {
    return limit;
  }

  public String getExclusiveStartKey() {
    return exclusiveStartKey;
  }
}
