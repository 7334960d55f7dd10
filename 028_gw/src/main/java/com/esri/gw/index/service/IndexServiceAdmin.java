/*
 * Declares Elasticsearch-backed index maintenance operations: updating documents chosen by id,
 * writing batches of field maps under a given write operation type, and fetching result pages with
 * search_after paging.
 */
package com.esri.gw.index.service;

import com.esri.gw.async.processors.ElasticBulkRequestRetryer;
import com.esri.gw.data.GWIndexType;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.elasticsearch.SearchAfterResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.DocWriteRequest;

public interface IndexServiceAdmin {
    
    /**
     * The ids come through an Iterator, which can be traversed only once, so callers pass a fresh
     * iterator for each call.
     */
    boolean bulkUpdateByIds(String s, Iterator<String> iter, String fld, Map<String, Object> params);
    
    void bulkWrite(GWIndexType indexType, List<Map<String,Object>> jsonList, DocWriteRequest.OpType opType, ElasticBulkRequestRetryer retryer) throws InterruptedException;
    
    /**
     * searchAfter takes sort values from the previous page's last hit, and pitID names an
     * Elasticsearch point-in-time so paging stays consistent.
     */
    public SearchAfterResponse searchAfter(QueryDescription queryDescription, GWIndexType indexType, int max, Object[] searchAfter, ResultsSort sort, List<String> returnFields, String pitID);
}
