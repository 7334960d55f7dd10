package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The aggregations asked of a search, or answered by it.
 */
public class GwAggregations<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<T> aggregations = new ArrayList<T>();

	public GwAggregations<T> addAggregation(T aggregation) {
		aggregations.add(aggregation);
		return this;
	}

	public List<T> asList() {
		return aggregations;
	}
}
