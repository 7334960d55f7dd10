/*
 * Forwards each IndexService call unchanged to one wrapped IndexService and returns its result.
 * The exceptions are indexType, which is held locally, and count(String), which answers 0 itself.
 * setIndexService must be called before any delegated method, or the call throws a
 * NullPointerException. The static loopGuard counter is shared by every instance in the JVM and is
 * read and incremented by IndexServiceDispatcher.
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

/**
 * Configure a bean with the ability to route through the index proxy.
 */
public class IndexServiceProxy implements IndexService {

  /**
   * Package-private target of every delegated call; it is not checked for null before use.
   */
  IndexService indexService;
  private IndexType indexType;

  // when non-zero, the dispatcher loops stop after the first service
  public static int loopGuard = 0;
  
  public IndexServiceProxy() {

  }

  /**
   * Replaces the target, so any call made after this goes to the new service.
   */
  public void setIndexService(IndexService indexService) {
    this.indexService = indexService;
  }

  @Override
  public String test(String testStr) {
    return indexService.test(testStr);
  }
  
  @Override
  public SearchResults search(QueryDescription queryDescription) {
    return indexService.search(queryDescription);
  }

  @Override
  public SearchResults search(QueryDescription queryDescription,
      List<String> returnFields) {
    return indexService.search(queryDescription, returnFields);
  }

  @Override
  public SearchResults search(QueryDescription queryDescription, int start,
      int num) {
    return indexService.search(queryDescription, start, num);
  }

  @Override
  public SearchResults search(QueryDescription queryDescription, int start,
      int num, List<String> returnFields) {
    return indexService.search(queryDescription, start, num, returnFields);
  }

  @Override
  public SearchResults search(QueryDescription queryDescription, int start,
      int num, List<String> returnFields, ResultsSort sort) {
    return indexService.search(queryDescription, start, num, returnFields, sort);
  }

  @Override
  public GwIndexDocument getDocument(String uui) {
    return indexService.getDocument(uui);
  }

  @Override
  public ReturnCode createDocument(String id, GwIndexDocument doc, String clientUuid) {
    return indexService.createDocument(id, doc, clientUuid);
  }

  @Override
  public ReturnCode updateDocument(String id, GwIndexDocument doc, IndexTerm idTerm, String clientUuid) {
    return indexService.updateDocument(id, doc, idTerm, clientUuid);
  }
  
  @Override
  public ReturnCode updateDocument(String id, GwIndexDocument doc, IndexTerm idTerm, String clientUuid, boolean replace) {
    return indexService.updateDocument(id, doc, idTerm, clientUuid, replace);
  }
  
  @Override
  public ReturnCode updateDocument(String id, GwIndexDocument doc, IndexTerm idTerm, String clientUuid, boolean replace, boolean outOfBand) {
    return indexService.updateDocument(id, doc, idTerm, clientUuid, replace, outOfBand);
  }

  @Override
  public ReturnCode deleteDocument(String id, String clientUuid) {
    return indexService.deleteDocument(id, clientUuid);
  }

  @Override
  public ReturnCode deleteDocument(String id, IndexTerm idTerm, String clientUuid) {
    return indexService.deleteDocument(id, idTerm, clientUuid);
  }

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

  @Override
  public long count(String type) {
    // Answers 0 without consulting the wrapped service.
    return 0;
  }

  @Override
  public ReturnCode getReturnCode(String id) {
    // The id is passed as the call id the wrapped service uses to look up the code.
    return indexService.getReturnCode(id);
  }

  @Override
  public IndexType getIndexType() {
    // Not delegated: it returns the value from setIndexType, or null if that was never called.
    return indexType;
  }

  /**
   * 
   *@param indexType the indexType to set
   */
  public void setIndexType(IndexType indexType) {
    this.indexType = indexType;
  }

  
}
