/*
 * Serves one Elasticsearch index through the IndexService calls. The constructor lowercases the
 * name, registers the client with ElasticSearchUtil and creates the index if it is absent. A
 * search is turned into a QueryBuilder by ElasticSearchUtil, run with paging, source filtering,
 * sorting and an optional search-after key, then mapped back to SearchResults. Creates and updates
 * pass through one private index method that honours the paused flag and the refresh choice, while
 * deletes skip that flag and always refresh at once. Each call that reaches the server waits for
 * its response before it returns.
 */
package com.esri.gw.index.elasticsearch;

import com.esri.gw.config.IndexType;
import com.esri.gw.config.QueryConfigurer;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ResultsSortField;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.ReturnCodeType;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.service.IndexService;
import com.esri.gw.index.service.IndexServiceSecurity;
import com.esri.gw.index.util.IndexUtilities;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest.RefreshPolicy;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

/**
 * The index service of one Elasticsearch index (items, users or groups), reached through the
 * transport client: documents are indexed under their id, searches are built from a
 * QueryDescription by ElasticSearchUtil.
 */
public class ElasticSearchClient implements IndexService, IndexServiceSecurity {

  private static final Log log = LogFactory.getLog(ElasticSearchClient.class);

  /** Read by SearchSecurityData; stays false. */
  public static boolean flowFlag = false;

  private final String name;
  private final IndexType indexType;
  private final Client client;
  private final ElasticSearchUtil elasticSearchUtil;
  /**
   * This mapping type is named on every get, index and delete request; searches name only the
   * index.
   */
  private String typeName = "_doc";
  /**
   * Only handed on to ElasticSearchUtil.updateSecurity, and it stays null until setDatabase is
   * called.
   */
  private GWDatabase database;
  private QueryConfigurer queryConfigurer = new QueryConfigurer("");
  private Analyzer searchAnalyzer = new IndexUtilities("").getSearchAnalyzer();
  private IndexTerm publicAccessTerm;
  private String securityGroupDiscriminator;
  private String securityLicensedItemDiscriminator;
  /**
   * While true, creates and updates answer NOP and send nothing to the server; deletes and
   * searches still run.
   */
  private boolean paused;

  /**
   * @param name the index name
   * @param indexType what the index holds
   * @param hostAndPort the transport address of the index server, host:port
   * @param clusterName the index server's cluster name
   * @param elasticSearchUtil builds the queries; this client registers itself there under its name
   */
  public ElasticSearchClient(String name, IndexType indexType, String hostAndPort, String clusterName,
      ElasticSearchUtil elasticSearchUtil) throws java.io.IOException {
    // connect runs before the delegated constructor, so an unparsable address throws before
    // anything is registered or created.
    this(name, indexType, connect(hostAndPort, clusterName), elasticSearchUtil);
  }

  public ElasticSearchClient(String name, IndexType indexType, Client client, ElasticSearchUtil elasticSearchUtil) {
    // Elasticsearch accepts only lowercase index names, so "Items" becomes "items", and that
    // lowercased name is used for registration, every request and getName.
    this.name = name.toLowerCase();
    this.indexType = indexType;
    this.client = client;
    this.elasticSearchUtil = elasticSearchUtil;
    // The client is registered under its name before the index is created, so ElasticSearchUtil
    // already holds it even if the create request throws.
    elasticSearchUtil.addIndexElasticSearchClient(this.name, this);
    createIndex();
  }

  /** Creates the index on the server unless it is there. */
  public void createIndex() {
    // Checking first lets a restart, or a second client on the same index, start without asking
    // the server to create an index that exists.
    if (!client.admin().indices().prepareExists(name).get().isExists()) {
      client.admin().indices().prepareCreate(name).get();
    }
  }

  /** Drops the index with all its documents, when it is there. */
  public void deleteIndex() {
    if (client.admin().indices().prepareExists(name).get().isExists()) {
      client.admin().indices().prepareDelete(name).get();
    }
  }

  static Client connect(String hostAndPort, String clusterName) throws java.io.IOException {
    // The split uses the last colon, so "localhost:9300" gives host "localhost" and port 9300, any
    // earlier colons stay in the host part, and a value with no colon makes substring throw.
    int colon = hostAndPort.lastIndexOf(':');
    Settings settings = Settings.builder().put("cluster.name", clusterName).build();
    TransportAddress address = new TransportAddress(
        InetAddress.getByName(hostAndPort.substring(0, colon)), Integer.parseInt(hostAndPort.substring(colon + 1)));
    return new PreBuiltTransportClient(settings).addTransportAddress(address);
  }

  @Override
  public String test(String in) {
    // Returns this index's cluster health status, a space and the input, so one round trip shows
    // both that the server answers and what state it is in.
    return client.admin().cluster().prepareHealth(name).get().getStatus() + " " + in;
  }

  @Override
  public IndexType getIndexType() {
    return indexType;
  }

  @Override
  public SearchResults search(QueryDescription query) {
    // The overloads without paging start at hit 0 and take the page size from the query's own hit
    // count; each overload ends in the six-argument search.
    return search(query, 0, query.getNumOfHits(), null, null);
  }

  @Override
  public SearchResults search(QueryDescription query, List<String> returnFields) {
    return search(query, 0, query.getNumOfHits(), returnFields, null);
  }

  @Override
  public SearchResults search(QueryDescription query, int start, int records) {
    return search(query, start, records, null, null);
  }

  @Override
  public SearchResults search(QueryDescription query, int start, int records, List<String> returnFields) {
    return search(query, start, records, returnFields, null);
  }

  @Override
  public SearchResults search(QueryDescription query, int start, int records, List<String> returnFields,
      ResultsSort sort) {
    return search(query, start, records, returnFields, sort, null);
  }

  /**
   * Runs the query; a query that builds to nothing (say, only excluded terms) finds nothing.
   * With searchAfter (the last keyset of the page before, same sort) the page starts after it.
   */
  public SearchResults search(QueryDescription query, int start, int records, List<String> returnFields,
      ResultsSort sort, Object[] searchAfter) {
    QueryBuilder qb = elasticSearchUtil.toDescriptionQueryBuilder(query, this);
    // A null builder yields an empty SearchResults (zero matches, no hits, no keyset) without any
    // request to the server.
    if (qb == null) {
      return new SearchResults();
    }
    SearchRequestBuilder request = client.prepareSearch(name).setQuery(qb).setFrom(start).setSize(records);
    // Only the listed source fields are fetched; a null or empty list returns the whole source.
    if (returnFields != null && !returnFields.isEmpty()) {
      request.setFetchSource(returnFields.toArray(new String[0]), null);
    }
    if (sort != null && sort.getFields() != null) {
      // Sort fields are added in list order, so the first is the primary key and the later ones
      // break ties; a reversed field sorts descending.
      for (ResultsSortField field : sort.getFields()) {
        request.addSort(field.getField(), field.isReverse() ? SortOrder.DESC : SortOrder.ASC);
      }
    }
    if (searchAfter != null) {
      request.searchAfter(searchAfter);
    }
    SearchResponse response = request.get();
    SearchHit[] hits = response.getHits().getHits();
    SearchResults results = ElasticSearchUtil.searchResponseToSearchResults(response, hits.length);
    // The keyset is kept only for a full page whose hits carry sort values, which they have only
    // when a sort was added: with 20 records asked and 20 sorted hits returned, the 20th hit's
    // values are kept, while 13 hits or an unsorted page leave it null.
    if (hits.length > 0 && hits.length == records && hits[hits.length - 1].getSortValues().length > 0) {
      results.setLastKeyset(hits[hits.length - 1].getSortValues());
    }
    return results;
  }

  @Override
  public GwIndexDocument getDocument(String uniqueId) {
    // The document is found through an ids query, not a get, so it goes through the same
    // conversion as search hits; when nothing matches, the method returns null.
    SearchResponse response = client.prepareSearch(name).setQuery(QueryBuilders.idsQuery().addIds(uniqueId)).get();
    List<SearchResult> results = ElasticSearchUtil.searchResponseToSearchResults(response,
        response.getHits().getHits().length).getResults();
    return results.isEmpty() ? null : results.get(0).getDoc();
  }

  @Override
  public ReturnCode createDocument(String uniqueId, GwIndexDocument doc, String clientUuid) {
    return index(uniqueId, doc, clientUuid, true);
  }

  @Override
  public ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid) {
    return updateDocument(uniqueIdKey, updatedDoc, idTerm, clientUuid, true, true);
  }

  @Override
  public ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid,
      boolean createOk) {
    return updateDocument(uniqueIdKey, updatedDoc, idTerm, clientUuid, createOk, true);
  }

  /**
   * Replaces the document whose id is the term's value; without createOk a missing document
   * is left missing.
   */
  @Override
  public ReturnCode updateDocument(String uniqueIdKey, GwIndexDocument updatedDoc, IndexTerm idTerm, String clientUuid,
      boolean createOk, boolean autocommit) {
    // The term's value, not the key, is the document id whenever a term is given.
    String id = idTerm != null ? idTerm.getFieldValue() : uniqueIdKey;
    // Without createOk, a get that fetches no source checks whether the id exists; a missing id
    // answers NOP and writes nothing.
    if (!createOk && !client.prepareGet(name, typeName, id).setFetchSource(false).get().isExists()) {
      return new ReturnCode(ReturnCodeType.NOP, id, clientUuid);
    }
    return index(id, updatedDoc, clientUuid, autocommit);
  }

  /**
   * With refresh, the write becomes visible to searches before the call returns; without it, the
   * write waits for the server's next periodic refresh.
   */
  private ReturnCode index(String id, GwIndexDocument doc, String clientUuid, boolean refresh) {
    if (paused) {
      return new ReturnCode(ReturnCodeType.NOP, id, clientUuid);
    }
    try {
      Map<String, Object> source = ElasticSearchUtil.gwIndexDocumentToMap(doc);
      source.remove(""); // the server refuses a field without a name (such as a hidden one)
      client.prepareIndex(name, typeName, id).setSource(source)
          .setRefreshPolicy(refresh ? RefreshPolicy.IMMEDIATE : RefreshPolicy.NONE).get();
      return new ReturnCode(ReturnCodeType.SUCCESS, id, clientUuid);
    } catch (RuntimeException e) {
      log.error(name + " " + id, e);
      return new ReturnCode(ReturnCodeType.ERROR, e.getMessage(), clientUuid);
    }
  }

  @Override
  public ReturnCode deleteDocument(String uniqueId, String clientUuid) {
    // Not held back by paused. It answers SUCCESS whether or not the id existed, and server
    // failures surface as exceptions, not as an ERROR code.
    client.prepareDelete(name, typeName, uniqueId).setRefreshPolicy(RefreshPolicy.IMMEDIATE).get();
    return new ReturnCode(ReturnCodeType.SUCCESS, uniqueId, clientUuid);
  }

  /**
   * Deletes every document that holds the term.
   */
  @Override
  public ReturnCode deleteDocument(String field, IndexTerm idTerm, String clientUuid) {
    // At most the first 10000 matching hits are fetched, without their source, and each one is
    // deleted in its own request with an immediate refresh; the description is the number of hits
    // fetched, such as "3".
    SearchResponse response = client.prepareSearch(name).setFetchSource(false)
        .setQuery(QueryBuilders.termQuery(idTerm.getFieldName(), idTerm.getFieldValue())).setSize(10000).get();
    for (SearchHit hit : response.getHits().getHits()) {
      client.prepareDelete(name, typeName, hit.getId()).setRefreshPolicy(RefreshPolicy.IMMEDIATE).get();
    }
    return new ReturnCode(ReturnCodeType.SUCCESS, String.valueOf(response.getHits().getHits().length), clientUuid);
  }

  @Override
  public ReturnCode pause() {
    paused = true;
    return new ReturnCode(ReturnCodeType.SUCCESS, name, null);
  }

  @Override
  public ReturnCode resume() {
    paused = false;
    return new ReturnCode(ReturnCodeType.SUCCESS, name, null);
  }

  @Override
  public long count() {
    // A size of 0 asks only for the total number of hits of an unfiltered search, not for the hits
    // themselves.
    return client.prepareSearch(name).setSize(0).get().getHits().getTotalHits();
  }

  @Override
  public long count(String type) {
    // The type may be either the index type's string form or the index name, compared without
    // regard to case; name "items" with type "ITEMS" counts, and anything else gives 0.
    return indexType.toString().equalsIgnoreCase(type) || name.equalsIgnoreCase(type) ? count() : 0;
  }

  /**
   * Calls are answered at once, so the code of a call is known only as done.
   */
  @Override
  public ReturnCode getReturnCode(String callid) {
    return new ReturnCode(ReturnCodeType.SUCCESS, name, callid);
  }

  @Override
  public void updateSecurity(String userName) {
    updateSecurity(userName, false);
  }

  @Override
  public void updateSecurity(String userName, boolean deleteUser) {
    // Uses whatever database was last set, so setDatabase has to come first.
    elasticSearchUtil.updateSecurity(userName, database, deleteUser);
  }

  public String getName() {
    return name;
  }

  public Client getClient() {
    return client;
  }

  public GWDatabase getDatabase() {
    return database;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public QueryConfigurer getQueryConfigurer() {
    return queryConfigurer;
  }

  public void setQueryConfigurer(QueryConfigurer queryConfigurer) {
    this.queryConfigurer = queryConfigurer;
  }

  public Analyzer getSearchAnalyzer() {
    return searchAnalyzer;
  }

  public void setSearchAnalyzer(Analyzer searchAnalyzer) {
    this.searchAnalyzer = searchAnalyzer;
  }

  public IndexTerm getPublicAccessTerm() {
    return publicAccessTerm;
  }

  public void setPublicAccessTerm(IndexTerm publicAccessTerm) {
    this.publicAccessTerm = publicAccessTerm;
  }

  public String getSecurityGroupDiscriminator() {
    return securityGroupDiscriminator;
  }

  public void setSecurityGroupDiscriminator(String securityGroupDiscriminator) {
    this.securityGroupDiscriminator = securityGroupDiscriminator;
  }

  public String getSecurityLicensedItemDiscriminator() {
    return securityLicensedItemDiscriminator;
  }

  public void setSecurityLicensedItemDiscriminator(String securityLicensedItemDiscriminator) {
    this.securityLicensedItemDiscriminator = securityLicensedItemDiscriminator;
  }
}
