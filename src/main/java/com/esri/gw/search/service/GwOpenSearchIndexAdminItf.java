/*
 * Declares the index administration operations: a scripted update applied to documents by id, bulk
 * writes of field maps under one operation type with a retryer, and paging that resumes after
 * given sort values.
 */
package com.esri.gw.search.service;

import com.esri.gw.async.processors.OpenSearchBulkRequestRetryer;
import com.esri.gw.data.GWIndexType;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.elasticsearch.SearchAfterResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opensearch.client.opensearch.core.bulk.OperationType;

/**
 * Administration of the search indices: scripted updates by id, bulk writes and search-after paging.
 */
public interface GwOpenSearchIndexAdminItf {
    boolean bulkUpdateByIds(String idxname, Iterator<String> idIterator, String script, Map<String, Object> scriptParams);

    /**
     * Callers must handle interruption, since bulk writes declare InterruptedException.
     */
    void bulkWrite(GWIndexType index, List<Map<String, Object>> docs, OperationType op, OpenSearchBulkRequestRetryer retryer)
            throws InterruptedException;

    SearchAfterResponse searchAfter(QueryDescription qd, GWIndexType index, int size, Object[] sortValues, ResultsSort sort,
            List<String> returnFields, String tieBreakerField);
}
