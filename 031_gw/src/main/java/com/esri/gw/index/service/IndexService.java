/*
 * Declares the operations of a document index, which callers use through this type rather than
 * through a concrete class. It covers searching, with overloads that add a start offset and record
 * count, a list of fields to return, and a sort order; reading, creating, updating and deleting
 * single documents; pausing and resuming; counting documents; and looking up a ReturnCode by call
 * id. Write operations take a client UUID. Creates and updates return a ReturnCode.
 */
package com.esri.gw.index.service;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;

import java.util.List;

public interface IndexService {
 String test(String in);
 IndexType getIndexType();
 SearchResults search(QueryDescription query);
 SearchResults search(QueryDescription query, List<String> returnFields);
 SearchResults search(QueryDescription query, int start, int records);
 SearchResults search(QueryDescription query, int start, int records, List<String> returnFields);
 /**
  * Takes every search option at once: query, start offset, record count, return fields and sort.
  */
 SearchResults search(QueryDescription query, int start, int records, List<String> returnFields, ResultsSort sort);
 GwIndexDocument getDocument(String uniqueId);
 ReturnCode createDocument(String uniqueId, GwIndexDocument doc, String clientUuid);
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid);
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid, boolean createOk);
 /**
  * Same as the update above, with an autocommit flag added.
  */
 ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid, boolean createOk, boolean autocommit);
 ReturnCode deleteDocument(String uniqueId, String clientUuid);
 ReturnCode deleteDocument(String field, IndexTerm idTerm, String clientUuid);
 ReturnCode pause();
 ReturnCode resume();
 long count();
 long count(String indexType);
 ReturnCode getReturnCode(String callid);
}
