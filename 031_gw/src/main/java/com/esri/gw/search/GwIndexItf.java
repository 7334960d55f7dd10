/*
 * Contract for an index backend. Callers add, replace and delete documents within a named index
 * context, and run searches that can page, limit the returned fields and sort. They can also
 * pause, resume and close the backend and ask for overall or per-type document counts.
 */
package com.esri.gw.search;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.SearchResults;

import java.util.List;

public interface GwIndexItf {
	
	public IndexType getIndexType();
	public void setIndexType(IndexType indexType);
	
	/**
	 * 
	 * @param indexCtx
	 * @param document
	 * @param deleteTerm optional for update
	 */
	public void index(String indexCtx, GwIndexDocument document, IndexTerm deleteTerm);
	
	public void delete(String indexCtx, IndexTerm term);
	
	
	public SearchResults search(QueryDescription query);
	

	public SearchResults search(QueryDescription query, List<String> returnFlds);
	
	
	public SearchResults search(QueryDescription query, int start, int num);
	
	public SearchResults search(QueryDescription query, int start, int num, List<String> returnFlds);

	/**
	 * The widest search form; each shorter overload takes a subset of these arguments.
	 */
	public SearchResults search(QueryDescription searchQuery, int start, int num, List<String> returnFlds, ResultsSort sort);
	
	public void close();
	
	public void pause();
	
	public void resume();
	

	public long count();

	public long count(String indexType);

	

}
