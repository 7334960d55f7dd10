package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.List;

/**
 * A named aggregation with its sub-aggregations.
 */
public abstract class GwAggregation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private GwAggregations<GwAggregation> aggregations;

	public abstract GwAggregationType getType();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GwAggregations<GwAggregation> getAggregations() {
		return aggregations;
	}

	public GwAggregation addAggregation(GwAggregation aggregation) {
		if (aggregations == null) {
			aggregations = new GwAggregations<GwAggregation>();
		}
		aggregations.addAggregation(aggregation);
		return this;
	}

	public List<GwAggregation> getAggregationsAsList() {
		return aggregations == null ? new java.util.ArrayList<GwAggregation>() : aggregations.asList();
	}
}
