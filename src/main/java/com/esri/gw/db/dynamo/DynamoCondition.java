package com.esri.gw.db.dynamo;

import java.util.List;

public class DynamoCondition {

  private String key;
  private List<String> values;
  private DynamoComparisonOperator operator;

  public String getKey() {
    return key;
  }

  public List<String> getValues() {
    return values;
  }

  public DynamoComparisonOperator getOperator() {
    return operator;
  }
}
