package com.esri.gw.index.common;

public enum GwAggregationType {
	TERMS_AGGREGATION, NESTED_AGGREGATION, FILTER_AGGREGATION
}
