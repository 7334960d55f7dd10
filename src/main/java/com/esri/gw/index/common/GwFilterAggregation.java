package com.esri.gw.index.common;

/**
 * Counts the documents that hold a term, with sub-aggregations over them.
 */
public class GwFilterAggregation extends GwAggregation {
	private static final long serialVersionUID = 1L;

	private IndexTerm term;
	private long docCount;

	public GwFilterAggregation() {
	}

	public GwFilterAggregation(String name, IndexTerm term) {
		setName(name);
		this.term = term;
	}

	@Override
	public GwAggregationType getType() {
		return GwAggregationType.FILTER_AGGREGATION;
	}

	public IndexTerm getTerm() {
		return term;
	}

	public long getDocCount() {
		return docCount;
	}

	public void setDocCount(long docCount) {
		this.docCount = docCount;
	}
}
