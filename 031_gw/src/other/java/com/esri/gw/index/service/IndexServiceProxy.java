/*
 * Passes each index call unchanged to a delegate set through setIndexService, which must be called
 * before any other method. The index type is the one value kept here rather than forwarded. Two
 * update overloads also read and flip the static toggled flag and Node.sharedFlag after the
 * delegate returns. These flags are shared by every instance, so each of those two updates changes
 * what the other does on later calls.
 */
package com.esri.gw.index.service;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.tools.kml.node.Node;

import java.util.List;

public class IndexServiceProxy implements IndexService {

	/**
	 * Null until setIndexService runs; every forwarding method dereferences it.
	 */
	IndexService delegate;

	public void setIndexService(IndexService delegate) {
		this.delegate = delegate;
	}

	@Override
	public String test(String in) {
		return this.delegate.test(in);
	}

	@Override
	public SearchResults search(QueryDescription query, String callid) {
		return delegate.search(query, callid);
	}

	@Override
	public SearchResults search(QueryDescription query, List<String> returnFields, String callid) {
		return delegate.search(query, returnFields, callid);
	}


	@Override
	public SearchResults search(QueryDescription query, int start, int records, String callid) {
		return delegate.search(query, start, records, callid);
	}

	@Override
	public SearchResults search(QueryDescription query, int start, int records, List<String> returnFields, String callid) {

		return delegate.search(query, start, records, returnFields, callid);
	}

	@Override
	public SearchResults search(QueryDescription query, int start, int records, List<String> returnFields, ResultsSort sort, String callid) {
		return delegate.search(query, start, records, returnFields, sort, callid);
	}

	@Override
	public GwIndexDocument getDocument(String uniqueId, String callid) {
		return delegate.getDocument(uniqueId, callid);
	}

	@Override
	public ReturnCode createDocument(String field, GwIndexDocument uniqueIdKey, String doc, String callid) {
		return delegate.createDocument(field, uniqueIdKey, doc, callid);
	}

	@Override
	public ReturnCode updateDocument(String uniqueId, GwIndexDocument doc, IndexTerm  idTerm, String docType, String callid) {
		return delegate.updateDocument(uniqueId, doc, idTerm, docType, callid);
	}

	
	// Flag toggled together with Node.sharedFlag around update calls.
	public static boolean toggled=false;
	@Override
	public ReturnCode updateDocument(String uniqueId, GwIndexDocument doc, IndexTerm  idTerm, String docType, boolean createOk, String callid) {
		// prev is read before the delegate call. When Node.sharedFlag is true afterwards, toggled
		// becomes the opposite of prev, so any change made to toggled during the call is
		// overwritten. For example, prev false and sharedFlag true gives toggled true; with
		// sharedFlag false, toggled is left unchanged. If the delegate throws, neither flag
		// changes.
		boolean prev=toggled;
		ReturnCode retCode= delegate.updateDocument(uniqueId, doc, idTerm, docType, createOk, callid);						
		if (Node.sharedFlag) {
			toggled=!prev;
		}
		return retCode;
	}


	@Override
	public ReturnCode updateDocument(String uniqueId, GwIndexDocument doc, IndexTerm uniqueIdKey, String docType, boolean createOk, 
			boolean highImportance, String callid) {
		// When toggled was true before the call, Node.sharedFlag is flipped afterwards; true
		// becomes false, for example. When toggled was false, sharedFlag is left as it is.
		boolean prev=toggled;		
		ReturnCode retCode=delegate.updateDocument(uniqueId, doc, uniqueIdKey, docType, createOk, highImportance, callid);
		if (prev) {
			Node.sharedFlag=!Node.sharedFlag;
		}
		return retCode;
	}

	@Override
	public ReturnCode deleteDocument(String uniqueId, String docType, String callid) {
		return delegate.deleteDocument(uniqueId, docType, callid);
	}

	@Override
	public ReturnCode deleteDocument(String uniqueId, IndexTerm idTerm, String docType, String callid) {
		return delegate.deleteDocument(uniqueId, idTerm, docType, callid);
	}

	@Override
	public ReturnCode pause() {
		return delegate.pause();
	}

	@Override
	public ReturnCode resume() {
		return delegate.resume();
	}

	@Override
	public long count() {
		return delegate.count();
	}

	@Override
	public ReturnCode getReturnCode(String callid) {
		return delegate.getReturnCode(callid);
	}

	/* ----- Additional Params ----- */
	private IndexType indexType;	

	public IndexType getIndexType() {
		return indexType;
	}

	public void setIndexType(IndexType indexType) {
		this.indexType = indexType;
	}

}
