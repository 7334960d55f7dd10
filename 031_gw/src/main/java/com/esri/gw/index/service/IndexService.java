package com.esri.gw.index.service;

import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;

import java.util.List;

public interface IndexService {
 String test(String in);
 SearchResults search(QueryDescription query, String callid);
 SearchResults search(QueryDescription query, List<String> returnFields, String callid);
 SearchResults search(QueryDescription query, int start, int records, String callid);
 SearchResults search(QueryDescription query, int start, int records, List<String> returnFields, String callid);
 SearchResults search(QueryDescription query, int start, int records, List<String> returnFields, ResultsSort sort, String callid);
 GwIndexDocument getDocument(String uniqueId, String callid);
 ReturnCode createDocument(String uniqueId, GwIndexDocument doc, String crs, String callid);
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String crs, String callid);
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String crs, boolean createOk, String callid);
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String crs, boolean createOk, boolean autocommit, String callid);
 ReturnCode deleteDocument(String uniqueId, String crs, String callid);
 ReturnCode deleteDocument(String field, IndexTerm idTerm, String crs, String callid);
 ReturnCode pause();
 ReturnCode resume();
 long count();
 ReturnCode getReturnCode(String callid);
}
