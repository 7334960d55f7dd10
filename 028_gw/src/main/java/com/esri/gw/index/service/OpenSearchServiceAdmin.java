package com.esri.gw.index.service;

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
 * Operations to support OpenSearch service administration
 */
public interface OpenSearchServiceAdmin {
    /**
     * Update records in the index that have ids provided.
     * @param indexName
     * @param ids
     * @param token
     * @param updateFields
     * @return true if the update was a success
     */
    boolean bulkUpdateByIds (final String indexName, final Iterator <String> ids,
                             String token, final Map <String,Object> updateFields);



    /**
     * Runs a search-after query against the index.
     * @return search after response
     */
    SearchAfterResponse searchAfter(
            QueryDescription query,
            GWIndexType idxType,
            int numberOfDocs,
            Object[] searchAfterKeys,
            ResultsSort sort,
            List<String> searchAfterColumns,
            String pitId);


    /**
     * Batch writes documents to the index
     * @param idxType index type
     * @param docs to write to index
     * @throws InterruptedException when the thread has been interrupted
     */
    void bulkWrite(GWIndexType idxType, List<Map<String, Object>> docs, OperationType indexOperationType,
                   OpenSearchBulkRequestRetryer bulkRequestRetryer) throws InterruptedException;
}
