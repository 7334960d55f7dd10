/*
 * Forwards index operations (searches, document create, update and delete, pause and resume,
 * counts and return-code lookups) to a delegate IndexService that is set after construction. The
 * delegate must be set through setIndexService before any forwarding call. The index type and the
 * count by index type are answered by the proxy itself, not by the delegate.
 */
package com.esri.gw.index.service;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.search.SearchFetchSourceContext;

/**
 *  Delegates the index operations to a configured IndexService.
 */


public class IndexServiceProxy implements IndexService {
    /**
     * Service that the calls are delegated to
     */
    IndexService indexService = null;
    /**
     * Kept on the proxy, not read from the delegate, so it can differ from the delegate's own
     * type.
     */
    private IndexType indexType;

    /**
     * Leaves the delegate null, so any forwarding call made before setIndexService throws
     * NullPointerException.
     */
    public IndexServiceProxy () {
    }
    
    /**
     * Swaps the target of every later forwarded call. Calls already running on the old delegate
     * are not affected.
     */
    public void setIndexService(IndexService indexService) {
        this.indexService = indexService;
    }

    /**
     * Passes the string through and returns the delegate's reply unchanged.
     */
    @Override
    public String test(String testStr) {
        return this.indexService.test(testStr);
    }

    @Override
    public SearchResults search(QueryDescription queryDescription) {
        return indexService.search(queryDescription);
    }

    @Override
    public SearchResults search(QueryDescription queryDescription, SearchFetchSourceContext source) {
        return indexService.search(queryDescription, source);
    }

    /**
     * Paging values start and num reach the delegate as given. This method does no range checks.
     */
    @Override
    public SearchResults search(QueryDescription queryDescription, int start, int num) {
        return indexService.search(queryDescription, start, num);
    }

    @Override
    public SearchResults search(QueryDescription queryDescription, int start, int num, SearchFetchSourceContext source) {
        return indexService.search(queryDescription, start, num, source);
    }

    @Override
    public SearchResults search(QueryDescription queryDescription, int start, int num, SearchFetchSourceContext source, ResultsSort sort) {
        return indexService.search(queryDescription, start, num, source, sort);
    }

    @Override
    public GwIndexDocument getDocument(String documentName) {
        return indexService.getDocument(documentName);
    }

    /**
     * The clientUuid goes through unchanged, and the ReturnCode is whatever the delegate produces.
     */
    @Override
    public ReturnCode createDocument(String documentName, GwIndexDocument document, String clientUuid) {
        return indexService.createDocument(documentName, document, clientUuid);
    }

    @Override
    public ReturnCode updateDocument(String documentName, GwIndexDocument document, IndexTerm term, String clientUuid) {
        return indexService.updateDocument(documentName, document, term, clientUuid);
    }

    @Override
    public ReturnCode updateDocument(String documentName, GwIndexDocument document, IndexTerm term, String clientUuid, boolean replace) {
        return indexService.updateDocument(documentName, document, term, clientUuid, replace);
    }

    /**
     * The replace and outOfBand flags are forwarded as is. Their meaning is decided by the
     * delegate.
     */
    @Override
    public ReturnCode updateDocument(String documentName, GwIndexDocument document, IndexTerm term, String clientUuid, boolean replace, boolean outOfBand) {
        return indexService.updateDocument(documentName, document, term, clientUuid, replace, outOfBand);
    }

    @Override
    public ReturnCode deleteDocument(String documentName, String clientUuid) {
        return indexService.deleteDocument(documentName, clientUuid);
    }

    @Override
    public ReturnCode deleteDocument(String documentName, IndexTerm term, String clientUuid) {
        return indexService.deleteDocument(documentName, term, clientUuid);
    }

    /**
     * Pause and resume only change the delegate's state. The proxy keeps no paused flag of its
     * own.
     */
    @Override
    public ReturnCode pause() {
        return indexService.pause();
    }

    @Override
    public ReturnCode resume() {
        return indexService.resume();
    }

    @Override
    public long count() {
        return indexService.count();
    }

    /**
     * The callId is looked up only by the delegate, so codes from before a setIndexService swap
     * may not be found.
     */
    @Override
    public ReturnCode getReturnCode(String callId) {
        return indexService.getReturnCode(callId);
    }

    /**
     * Returns null until setIndexType has been called.
     */
    @Override
    public IndexType getIndexType() {
        return this.indexType;
    }

    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    /**
     * Unlike count(), this overload never reaches the delegate and returns 0 for any argument,
     * including null.
     */
    @Override
    public long count(String indexType) {
        return 0;
    }


}
