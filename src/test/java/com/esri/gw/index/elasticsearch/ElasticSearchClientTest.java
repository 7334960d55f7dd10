/*
 * Indexes three small documents into a fresh index on the index server and searches them through
 * GwRemoteIndexProxy, so queries go through the program's own query building. The last test
 * instead searches with the raw client. All tests share one client and one index: indexItems fills
 * a1 to a3 before any test, and a test may add and remove its own documents. dropIndex deletes the
 * index and closes the client at the end.
 */
package com.esri.gw.index.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.Clause;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.QueryInfo;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.TermQueryInfo;
import com.esri.gw.search.GwRemoteIndexProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.util.Version;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Indexes items into the index server (started by .ci/run; transport address from
 * -Des.transport, default localhost:9300) and finds them again through the program's own
 * query building.
 */
class ElasticSearchClientTest {

  /**
   * The free-text fields that query() searches. Owner is not among them, so owner names are
   * matched only through term clauses.
   */
  static final String[] FIELDS = { "title", "tags" };
  static ElasticSearchClient client;
  static GwRemoteIndexProxy index;

  @BeforeAll
  static void indexItems() throws Exception {
    ElasticSearchUtil util = new ElasticSearchUtil(Version.LATEST, "", null, new ElasticSearchSecurity());
    // The nano clock keeps this index name apart from other runs on the same server.
    client = new ElasticSearchClient("gwindextest" + System.nanoTime(), IndexType.SEARCH,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch", util);
    index = new GwRemoteIndexProxy(client, client);
    // The id term identifies the document, so indexing a4 twice in the update test replaces it
    // instead of adding a second copy.
    index.index("a1", item("a1", "Crater Lake trails", "hiking", "alice"), new IndexTerm("id", "a1"));
    index.index("a2", item("a2", "River flood zones", "water", "bob"), new IndexTerm("id", "a2"));
    index.index("a3", item("a3", "Lake shore parcels", "water", "bob"), new IndexTerm("id", "a3"));
  }

  @AfterAll
  static void dropIndex() {
    client.getClient().admin().indices().prepareDelete(client.getName()).get();
    client.getClient().close();
  }

  static GwIndexDocument item(String id, String title, String tags, String owner) {
    GwIndexDocument doc = new GwIndexDocument();
    doc.add(new GwIndexField("id", id));
    doc.add(new GwIndexField("title", title));
    doc.add(new GwIndexField("tags", tags));
    doc.add(new GwIndexField("owner", owner));
    return doc;
  }

  static List<String> ids(SearchResults results) {
    List<String> ids = new ArrayList<String>();
    for (SearchResult r : results.getResults()) {
      ids.add(r.getDoc().get("id"));
    }
    return ids;
  }

  static QueryDescription query(String q) {
    QueryDescription qd = new QueryDescription(null, false);
    qd.addQueryInfo(new QueryInfo(q, Clause.MUST, FIELDS));
    return qd;
  }

  @Test
  void onlyNegatedQueryFindsNothingAndTermsNarrow() {
    // A query made only of a negated word finds nothing, rather than every document without
    // "lake".
    assertEquals(0, index.search(query("-lake"), 0, 10).getNumOfResults());

    QueryDescription qd = query("lake");
    // "lake" matches a1 and a3. A MUST term on owner bob keeps only a3, and the MUST_NOT form
    // below keeps only a1.
    qd.addQueryInfo(new TermQueryInfo(new IndexTerm("owner", "bob"), Clause.MUST));
    assertEquals(List.of("a3"), ids(index.search(qd, 0, 10)));
    qd = query("lake");
    qd.addQueryInfo(new TermQueryInfo(new IndexTerm("owner", "bob"), Clause.MUST_NOT));
    assertEquals(List.of("a1"), ids(index.search(qd, 0, 10)));
  }

  @Test
  void updateReplacesAndDeleteRemoves() {
    index.index("a4", item("a4", "Glacier melt", "ice", "carol"), new IndexTerm("id", "a4"));
    index.index("a4", item("a4", "Glacier retreat", "ice", "carol"), new IndexTerm("id", "a4"));
    assertEquals(List.of("a4"), ids(index.search(query("retreat"), 0, 10)));
    // The old title's word no longer matches, so the second index call replaced the first.
    assertEquals(0, index.search(query("melt"), 0, 10).getNumOfResults());
    // Deletes by the owner term, which removes every carol document.
    index.delete("id", new IndexTerm("owner", "carol"));
    assertEquals(0, index.search(query("glacier"), 0, 10).getNumOfResults());
    // At least the three documents from setup remain.
    assertTrue(index.count() >= 3);
  }

  @Test
  void fewerHitsThanTheMaximum() {
    // Fetches a1 with a raw ids query and converts the response with a maximum of 10, which is
    // more than the single hit.
    SearchResponse response = client.getClient().prepareSearch(client.getName())
        .setQuery(QueryBuilders.idsQuery().addIds("a1")).get();
    assertEquals(List.of("a1"), ids(ElasticSearchUtil.searchResponseToSearchResults(response, 10)));
  }
}
