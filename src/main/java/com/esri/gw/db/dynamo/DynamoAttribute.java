package com.esri.gw.db.dynamo;

public class DynamoAttribute {

  public enum AttributeType {
    STRING, NUMBER
  }

  public enum UpdateClauseType {
    SET, ADD, REMOVE, DELETE
  }

  private final String value;
  private final AttributeType type;
  private UpdateClauseType updateClause = UpdateClauseType.SET;

  public DynamoAttribute(String value, AttributeType type) {
    this.value = value;
    this.type = type;
  }

  public DynamoAttribute withUpdateClause(UpdateClauseType updateClause) {
    this.updateClause = updateClause;
    return this;
  }

  public String getValue() {
    return value;
  }

  public AttributeType getType() {
    return type;
  }

  public UpdateClauseType getUpdateClause() {
    return updateClause;
  }
}
