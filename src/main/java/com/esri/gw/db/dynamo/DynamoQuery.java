package com.esri.gw.db.dynamo;

import java.util.List;

public class DynamoQuery {

  private String tableName;
  private List<DynamoCondition> keys;
  private List<DynamoCondition> filters;
  private boolean sortAscending;
  private String attributesToGet;
  private int limit;
  private DynamoItem exclusiveStartKey;

  public String getTableName() {
    return tableName;
  }

  public List<DynamoCondition> getKeys() {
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

  public DynamoItem getExclusiveStartKey() {
    return exclusiveStartKey;
  }
}
