/*
 * Exposes the index-administration interface by passing every call straight through to an injected
 * OpenSearchServiceAdmin, with no state besides that delegate and no logic of its own. Results and
 * exceptions therefore come unchanged from the delegate.
 */
package com.esri.gw.search.service;

import com.esri.gw.async.processors.OpenSearchBulkRequestRetryer;
import com.esri.gw.data.GWIndexType;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.elasticsearch.SearchAfterResponse;
import com.esri.gw.index.service.OpenSearchServiceAdmin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opensearch.client.opensearch.core.bulk.OperationType;

public class GWOpenSearchRemoteIndexAdminService implements GwOpenSearchIndexAdminItf {

    /**
     * Every method dereferences this delegate, so constructing with null makes each call throw
     * NullPointerException.
     */
    OpenSearchServiceAdmin indexServiceAdmin;

    public GWOpenSearchRemoteIndexAdminService(OpenSearchServiceAdmin indexServiceAdmin) {
        this.indexServiceAdmin = indexServiceAdmin;
    }

    @Override
    public boolean bulkUpdateByIds(String idxname, Iterator<String> idIterator, String script, Map<String, Object> scriptParams) {
        // The id iterator is handed over unread, so the delegate decides how far it is consumed.
        return indexServiceAdmin.bulkUpdateByIds(idxname, idIterator, script,scriptParams);
    }

    @Override
    public void bulkWrite(GWIndexType index, List<Map<String, Object>> docs, OperationType op, OpenSearchBulkRequestRetryer retryer) throws InterruptedException {
       // InterruptedException is declared only so that the delegate's can propagate.
       indexServiceAdmin.bulkWrite(index, docs, op, retryer);
    }

    @Override
    public SearchAfterResponse searchAfter(QueryDescription qd, GWIndexType index,   int size, Object[] sortValues,  ResultsSort sort, List<String> returnFields, String tieBreakerField) {
        // All seven arguments are forwarded in the same order, and the delegate's response is
        // returned as is.
        return indexServiceAdmin.searchAfter( qd,  index,  size,  sortValues,   sort,  returnFields,  tieBreakerField);
    }
}
