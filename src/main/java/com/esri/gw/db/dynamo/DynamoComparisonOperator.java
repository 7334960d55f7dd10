package com.esri.gw.db.dynamo;

public class DynamoComparisonOperator {
}
