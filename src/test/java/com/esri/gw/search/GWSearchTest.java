/*
 * Indexes five item documents into a fresh index and searches them through GWSearch. The index
 * uses memcached-model security backed by an in-memory cache and a public access term. GWSearch
 * fetches each hit's item from a database stub that knows only four of the ids. An indexed id the
 * stub lacks is left out of the results but still counted in the total. The index is deleted and
 * its client closed after all tests.
 */
package com.esri.gw.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.esri.gw.cache.MemoryCacheHashImpl;
import com.esri.gw.config.IndexType;
import com.esri.gw.data.GWItem;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.elasticsearch.ElasticSearchClient;
import com.esri.gw.index.elasticsearch.ElasticSearchSecurity;
import com.esri.gw.index.elasticsearch.ElasticSearchUtil;
import com.esri.gw.index.elasticsearch.SearchSecurityModel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.util.Version;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Item search as SearchServlet runs it: a query string, paging from 1, an owner filter, only
 * the public items for an anonymous user, answered with the items the database holds.
 * Needs the index server (see ElasticSearchClientTest).
 */
class GWSearchTest {

  static ElasticSearchClient client;
  static GWSearch search;
  /**
   * gone is indexed but absent from this set, so the stub returns null for it.
   */
  static final Set<String> IN_DATABASE = Set.of("p1", "p2", "p3", "x1");

  @BeforeAll
  static void indexItems() throws Exception {
    ElasticSearchSecurity security = new ElasticSearchSecurity();
    security.setSearchSecurityModel(SearchSecurityModel.MEMCACHED);
    security.setCache(new MemoryCacheHashImpl());
    ElasticSearchUtil util = new ElasticSearchUtil(Version.LATEST, "", null, security);
    client = new ElasticSearchClient("gwsearchtest" + System.nanoTime(), IndexType.SEARCH,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch", util);
    // Documents whose access field is public are the ones a search without a user may see.
    client.setPublicAccessTerm(new IndexTerm("access", "public"));
    GWDatabase db = (GWDatabase) Proxy.newProxyInstance(GWDatabase.class.getClassLoader(),
        new Class<?>[] { GWDatabase.class }, (proxy, method, args) -> method.getName().equals("getItem")
            && IN_DATABASE.contains(args[0]) ? new GWItem().setId((String) args[0]).setOwner("ann") : null);
    client.setDatabase(db);
    GwRemoteIndexProxy index = new GwRemoteIndexProxy(client, client);
    search = new GWSearch(index, db);
    // Each document is indexed under its id with a matching ID term. Every title contains Harbor,
    // so a harbor query matches all of them before filtering.
    index.index("p1", item("p1", "Harbor depth survey", "ann", "public", "bathymetry"), new IndexTerm(GWSearch.ID, "p1"));
    index.index("p2", item("p2", "Harbor traffic", "ann", "public", "shipping"), new IndexTerm(GWSearch.ID, "p2"));
    index.index("p3", item("p3", "Harbor parking", "ben", "public", "parking"), new IndexTerm(GWSearch.ID, "p3"));
    index.index("x1", item("x1", "Harbor secrets", "ann", "private", "bathymetry"), new IndexTerm(GWSearch.ID, "x1"));
    index.index("gone", item("gone", "Harbor ghosts", "ann", "public", "ghosts"), new IndexTerm(GWSearch.ID, "gone"));
  }

  @AfterAll
  static void dropIndex() {
    client.getClient().admin().indices().prepareDelete(client.getName()).get();
    client.getClient().close();
  }

  /**
   * Builds a document from id, title, owner, access and tags fields; tags holds one value.
   */
  static GwIndexDocument item(String id, String title, String owner, String access, String tags) {
    GwIndexDocument doc = new GwIndexDocument();
    doc.add(new GwIndexField(GWSearch.ID, id));
    doc.add(new GwIndexField(GWSearch.TITLE, title));
    doc.add(new GwIndexField(GWSearch.OWNER, owner));
    doc.add(new GwIndexField("access", access));
    doc.add(new GwIndexField(GWSearch.TAGS, tags));
    return doc;
  }

  /**
   * Sorted so the assertions do not depend on ranking.
   */
  static List<String> ids(GWSearchResults<GWSearchResult> results) {
    List<String> ids = new ArrayList<String>();
    results.getResults().forEach(r -> ids.add(r.getItem().getId()));
    ids.sort(null);
    return ids;
  }

  @Test
  void anonymousSearchFindsPublicItemsTheDatabaseHolds() {
    // No user is given, so only public items are searched.
    GWSearchResults<GWSearchResult> results = search.search("harbor", 1, 10, null, null, null, null, null);
    assertEquals(List.of("p1", "p2", "p3"), ids(results));
    // The four public hits p1, p2, p3 and gone make the total, though gone has no item to return.
    // A next start of -1 means there is no further page.
    assertEquals(4, results.getTotal());
    assertEquals(-1, results.getNextStart());
    // The title is read from the result's item info; the stub item has only an id and an owner.
    assertEquals("Harbor depth survey",
        results.getResults().stream().filter(r -> r.getItem().getId().equals("p1")).findFirst().get().getItemInfo().getTitle());
  }

  @Test
  void ownerFilterAndPaging() {
    // The filter matches the indexed owner ben, even though the stub gives every item ann as its
    // owner.
    assertEquals(List.of("p3"), ids(search.search("harbor", 1, 10, null, "ben", null, null, null)));
    // With a page size of 2 from start 1, the next start is 3, and the total stays 4 whatever the
    // paging.
    GWSearchResults<GWSearchResult> first = search.search("harbor", 1, 2, null, null, null, null, null);
    assertEquals(2, first.getResults().size());
    assertEquals(3, first.getNextStart());
    assertEquals(4, first.getTotal());
  }

  @Test
  void userTagsCountTheOwnersItems() {
    // The count includes ann's private x1, so bathymetry is 2; ben's parking tag does not appear.
    Map<String, Integer> tags = search.getUserTags("ann");
    assertEquals(2, tags.get("bathymetry"));
    assertEquals(1, tags.get("shipping"));
    assertNull(tags.get("parking"));
  }
}
