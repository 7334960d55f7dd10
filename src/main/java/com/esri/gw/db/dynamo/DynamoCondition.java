package com.esri.gw.db.dynamo;

public class DynamoCondition {

  private String key;
  private String values;
  private String operator;

  public String getKey() {
    return key;
  }

  public String getValues() {
    return values;
  }

  public String getOperator() {
    return operator;
  }
}
