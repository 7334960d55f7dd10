package com.esri.gw.index.common;

/**
 * Aggregates the nested documents under a path.
 */
public class GwNestedAggregation extends GwAggregation {
	private static final long serialVersionUID = 1L;

	private String path;
	private long docCount;

	public GwNestedAggregation() {
	}

	public GwNestedAggregation(String name, String path) {
		setName(name);
		this.path = path;
	}

	@Override
	public GwAggregationType getType() {
		return GwAggregationType.NESTED_AGGREGATION;
	}

	public String getPath() {
		return path;
	}

	public long getDocCount() {
		return docCount;
	}

	public void setDocCount(long docCount) {
		this.docCount = docCount;
	}
}
