package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hits of one search: the total number of matches, the returned results and the
 * aggregations asked for.
 */
public class SearchResults implements Serializable {
	private static final long serialVersionUID = 1L;

	private int numOfResults;
	private List<SearchResult> results = new ArrayList<SearchResult>();
	private GwAggregations aggregations;
	private Object[] lastKeyset;

	public int getNumOfResults() {
		return numOfResults;
	}

	public void setNumOfResults(int numOfResults) {
		this.numOfResults = numOfResults;
	}

	public List<SearchResult> getResults() {
		return results;
	}

	public void setResults(List<SearchResult> results) {
		this.results = results;
	}

	public GwAggregations getAggregations() {
		return aggregations;
	}

	public void setAggregations(GwAggregations aggregations) {
		this.aggregations = aggregations;
	}

	/** The sort values of the last hit of a full sorted page, to search after; else null. */
	public Object[] getLastKeyset() {
		return lastKeyset;
	}

	public void setLastKeyset(Object[] lastKeyset) {
		this.lastKeyset = lastKeyset;
	}
}
