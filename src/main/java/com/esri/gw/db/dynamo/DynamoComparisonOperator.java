package com.esri.gw.db.dynamo;

public enum DynamoComparisonOperator {

  EQ, LT, GT, LE, GE, BETWEEN;
}
