/*
 * Runs the Indexer's full reindex, status, mismatch and upgrade calls, and the searches that read
 * what those calls wrote. makeContent first stores an account, two users, a group and three items
 * in the database. It then creates four uniquely named indexes, wraps each in its search service,
 * and hands the indexes and services to the shared Indexer through setters. Each test rebuilds the
 * indexes it reads before asserting, since all tests share the indexes and the one Indexer.
 * dropContent deletes the indexes first and then the rows, including the extra user that one test
 * adds.
 */
package com.esri.gw.index.reindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.admin.GWConfigRequestHandler;
import com.esri.gw.cache.MemoryCacheHashImpl;
import com.esri.gw.config.IndexType;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.index.common.Clause;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.TermQueryInfo;
import com.esri.gw.index.elasticsearch.ElasticSearchClient;
import com.esri.gw.index.elasticsearch.ElasticSearchSecurity;
import com.esri.gw.index.elasticsearch.ElasticSearchUtil;
import com.esri.gw.index.elasticsearch.SearchSecurityModel;
import com.esri.gw.index.reindex.util.IndexStatus;
import com.esri.gw.search.GWGroupSearch;
import com.esri.gw.search.GWRelationSearch;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWSearchResult;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.search.GWUserSearch;
import com.esri.gw.search.GwRemoteIndexProxy;
import com.esri.gw.util.GWUtil;
import com.esri.testsupport.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.util.Version;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The reindex, index status and upgrade jobs of GWConfigRequestHandler through the Indexer, joined
 * as sharing-context.xml joins it, over the users, groups and items made in PostgreSQL (see
 * GWDatabaseImplTest) and the indexes of the running index server (see ElasticSearchClientTest).
 */
class IndexerTest {

  static final String ID = GWUtil.getUniqueId();
  /**
   * All names carry the run id, so the rows and index entries of different runs stay apart.
   */
  static final String OWNER = "ann" + ID, MEMBER = "ben" + ID, GROUP = "g" + ID;
  /**
   * Listed in ascending id order, which is the order the id.keyword sort returns them in.
   */
  static final List<String> ITEMS = Arrays.asList("i1" + ID, "i2" + ID, "i3" + ID);
  static GWDatabase db;
  static ElasticSearchClient items, users, groups, relations;
  static GWSearch search;
  static GWUserSearch userSearch;
  static GWGroupSearch groupSearch;
  static GWRelationSearch relationSearch;
  static Indexer indexer = new Indexer();

  @BeforeAll
  static void makeContent() throws Exception {
    // db must be set before the index() calls below, because each client is given db when it is
    // made. With the order swapped, the clients would get null.
    db = new GWDatabaseImpl(TestDatabase.dataSource());
    db.createAccount(new GWAccount().setId(ID).setName("Org").setUrlKey("org" + ID).setSubscriptionId("sub" + ID), null);
    for (String name : Arrays.asList(OWNER, MEMBER)) {
      db.createUser(new GWUser().setUsername(name).setEmail(name + "@example.com").setFullName("Harbor " + name)
          .setAccountId(ID));
    }
    db.createGroup(new GWGroup().setGroupId(GROUP).setTitle("Harbor pilots").setOwner(OWNER).setAccountId(ID));
    // OWNER goes in the first list and MEMBER in the second; the relations index later lists GROUP
    // for both of them.
    db.addGroupUsers(GROUP, Collections.singletonList(OWNER), Collections.singletonList(MEMBER));
    for (String item : ITEMS) {
      db.createItem(new GWItem().setId(item).setItem(item + ".csv").setItemType(GWItemType.file).setOwner(OWNER)
          .setAccess(GWItemAccess.Private).setAccountId(ID));
    }

    ElasticSearchSecurity security = new ElasticSearchSecurity();
    // Search security uses the MEMCACHED model backed by an in-memory hash cache, shared by all
    // four clients through util.
    security.setSearchSecurityModel(SearchSecurityModel.MEMCACHED);
    security.setCache(new MemoryCacheHashImpl());
    ElasticSearchUtil util = new ElasticSearchUtil(Version.LATEST, "", null, security);
    items = index("items", IndexType.SEARCH, util);
    users = index("users", IndexType.USERS, util);
    groups = index("groups", IndexType.GROUPS, util);
    // The relations index is made with the GROUPS index type.
    relations = index("relations", IndexType.GROUPS, util);
    search = new GWSearch(new GwRemoteIndexProxy(items, items), db);
    userSearch = new GWUserSearch(new GwRemoteIndexProxy(users, users), db);
    groupSearch = new GWGroupSearch(new GwRemoteIndexProxy(groups, groups), db);
    relationSearch = new GWRelationSearch(new GwRemoteIndexProxy(relations, relations), db);
    indexer.setDatabase(db);
    indexer.setUserSearch(userSearch);
    indexer.setGroupSearch(groupSearch);
    indexer.setRelationSearch(relationSearch);
    indexer.setItemsIndex(items);
    indexer.setUsersIndex(users);
    indexer.setGroupsIndex(groups);
    indexer.setRelationsIndex(relations);
  }

  static ElasticSearchClient index(String name, IndexType type, ElasticSearchUtil util) throws Exception {
    ElasticSearchClient c = new ElasticSearchClient("indexertest" + ID + name, type,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch", util);
    c.setDatabase(db);
    return c;
  }

  @AfterAll
  static void dropContent() {
    // The indexes are dropped before the rows they were built from.
    for (ElasticSearchClient c : new ElasticSearchClient[] { items, users, groups, relations }) {
      c.deleteIndex();
      c.getClient().close();
    }
    ITEMS.forEach(db::deleteItem);
    db.deleteGroup(GROUP);
    // cy is the user that the status test adds to the database.
    Arrays.asList(OWNER, MEMBER, "cy" + ID).forEach(db::deleteUser);
    db.deleteAccount(ID);
  }

  static QueryDescription ownersItems() {
    QueryDescription qd = new QueryDescription(null, false);
    // Matches every item whose owner field is OWNER.
    qd.addQueryInfo(new TermQueryInfo(new IndexTerm(GWSearch.OWNER, OWNER), Clause.MUST));
    return qd;
  }

  static List<String> ids(SearchResults found) {
    List<String> ids = new ArrayList<String>();
    for (SearchResult r : found.getResults()) {
      ids.add(r.getDoc().get(GWSearch.ID));
    }
    return ids;
  }

  @Test
  void fullReindexMakesUsersGroupsMembersAndItemsFindable() {
    // A full rebuild of all four indexes from the database.
    indexer.recreateAllIndices(true, null, null, false, null, null, null, null, null);
    assertEquals(Arrays.asList(OWNER), userSearch.search(OWNER, 1, 10, null, null, null, false).getResults()
        .stream().map(GWUser::getUsername).toList());
    assertEquals(GROUP, groupSearch.search(OWNER, 1, 10, null, null, null, false).getResults().get(0).getGroupId());
    // The relations index maps the member to the group it was added to.
    assertEquals(Arrays.asList(GROUP), relationSearch.getUserGroups(MEMBER));
    // Sorted by id, the owner's three items come back in ITEMS order.
    assertEquals(ITEMS, ids(items.search(ownersItems(), 0, 10, null, sortById())));
    GWSearchResult item = search.getItem(ITEMS.get(0));
    assertEquals(OWNER, item.getItem().getOwner());
  }

  @Test
  void indexStatusComparesEachIndexWithItsTableAndUpgradeRefillsThem() {
    GWConfigRequestHandler handler = new GWConfigRequestHandler();
    handler.setIndexer(indexer);
    indexer.recreateAllIndices(true, null, null, false, null, null, null, null, null);
    // With no index name given, one status comes back per index, four in all. Naming the items
    // index narrows this to one.
    List<IndexStatus> statuses = indexer.getIndicesStatus(null, null, null, false, false, 0, 0);
    assertEquals(4, statuses.size());
    assertTrue(statuses.get(0).getIndexCount() >= 2);
    // Right after the rebuild, every index count matches its table.
    assertTrue(handler.indexesInSync(statuses));
    assertEquals(1, indexer.getIndicesStatus(items.getName(), null, null, false, false, 0, 0).size());

    // A user added only to the database leaves the users index one entry behind.
    db.createUser(new GWUser().setUsername("cy" + ID).setEmail("cy@example.com").setAccountId(ID));
    List<IndexStatus> mismatches = indexer.getIndexMismatchInfo(null, null, null, false, false, 0, 0, false, null,
        null, null);
    // Only the users index is reported, and its database count is one above its index count.
    assertEquals(Arrays.asList(users.getName()), mismatches.stream().map(IndexStatus::getName).toList());
    assertEquals(mismatches.get(0).getIndexCount() + 1, mismatches.get(0).getDatabaseCount());
    assertFalse(handler.indexesInSync(indexer.getIndicesStatus(null, null, null, false, false, 0, 0)));

    // Empties the items index, so its count drops to 0.
    indexer.removeSearchIndex(null, false, false);
    assertEquals(0, items.count());
    // the upgrade job's calls, in its order
    indexer.deletePortalIndicesWithVersion("old");
    indexer.recreatePortalIndicesWithVersion("new");
    indexer.recreateUserIndex(null, false, true, false);
    indexer.recreateGroupIndex(null, false, true, false);
    indexer.recreateSearchIndex(false, null, false, true, false, null, false, null, null, null, null, null);
    // After the upgrade calls nothing mismatches, so the user added above is now indexed, and the
    // owner again has the group in the relations index.
    assertTrue(indexer.getIndexMismatchInfo(null, null, null, false, false, 0, 0, false, null, null, null).isEmpty());
    assertEquals(Arrays.asList(GROUP), relationSearch.getUserGroups(OWNER));
  }

  static ResultsSort sortById() {
    ResultsSort sort = new ResultsSort();
    // The false argument gives ascending order, which matches ITEMS.
    sort.setSort("id.keyword", false);
    return sort;
  }

  @Test
  void searchAfterTheLastKeysetGivesTheNextPageWithoutOverlap() {
    indexer.recreateSearchIndex(true, null, false, false, false, null, false, null, null, null, null, null);
    // Pages of two: the first page holds i1 and i2 and returns a keyset for its last hit.
    SearchResults first = items.search(ownersItems(), 0, 2, null, sortById(), null);
    assertEquals(ITEMS.subList(0, 2), ids(first));
    assertNotNull(first.getLastKeyset());
    // Passing that keyset continues after it, giving i3 with no overlap. This page holds one hit
    // for a size of two and returns no keyset.
    SearchResults second = items.search(ownersItems(), 0, 2, null, sortById(), first.getLastKeyset());
    assertEquals(ITEMS.subList(2, 3), ids(second));
    assertNull(second.getLastKeyset());

    // GWSearch sorting by id.keyword ascending yields the same first page and the same keyset as
    // the raw index search.
    GWSearchResults<GWSearchResult> page = search.search(OWNER, 0, 2, null, null, "id.keyword", "asc", null, null);
    assertEquals(ITEMS.subList(0, 2), page.getResults().stream().map(r -> r.getItem().getId()).toList());
    assertEquals(Arrays.asList(first.getLastKeyset()), Arrays.asList(page.getLastKeyset()));
  }
}
