/*
 * Wires the sync processor by hand over a PostgreSQL-backed GWDatabase, a content service and a
 * community service whose user search runs on a new Elasticsearch users index. It registers the
 * processor with the job broadcaster and broadcasts an update that sets a user's provider to
 * FORGOTTEN. The test then polls the stored provider before asserting, so the handling may finish
 * after broadcastMessage returns. The user must still exist, with that provider and private
 * access, and the protected item must be gone. The finally block removes the test rows and the
 * index whatever the outcome.
 */
package com.esri.gw.async.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.config.IndexType;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.index.elasticsearch.ElasticSearchClient;
import com.esri.gw.index.elasticsearch.ElasticSearchSecurity;
import com.esri.gw.index.elasticsearch.ElasticSearchUtil;
import com.esri.gw.search.GWUserSearch;
import com.esri.gw.search.GwRemoteIndexProxy;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;
import com.esri.testsupport.TestDatabase;
import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

/**
 * An ESRI_ID_SYNC message that marks a public user as forgotten, through EsriIdSyncProcessor registered with the
 * broadcaster as sharing-context.xml registers it, on PostgreSQL (gw.test.db.*) and the index server (es.transport):
 * the user's protected items are unprotected and deleted, and the user is kept as a private, forgotten user.
 */
class EsriIdSyncProcessorTest {

  @Test
  void forgottenUserLosesContent() throws Exception {
    // TestDatabase supplies the data source behind every database call in this test.
    GWDatabase db = new GWDatabaseImpl(TestDatabase.dataSource());
    // The nanoTime suffix gives each run its own index name; the transport address comes from
    // es.transport, with a localhost default.
    ElasticSearchClient usersIndex = new ElasticSearchClient("esridsynctest" + System.nanoTime(), IndexType.USERS,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch",
        new ElasticSearchUtil(Version.LATEST, "", null, new ElasticSearchSecurity()));
    GWContent content = new GWContent();
    content.setDatabase(db);
    // Content and community share one database, and the community's user search reads and writes
    // through the same index client, passed twice.
    GWCommunity community = new GWCommunity();
    community.setContent(content);
    community.setDatabase(db);
    community.setUserSearch(new GWUserSearch(new GwRemoteIndexProxy(usersIndex, usersIndex), db));
    // The processor gets the same three collaborators, so it sees the rows the test creates.
    EsriIdSyncProcessor processor = new EsriIdSyncProcessor();
    processor.setCommunity(community);
    processor.setDatabase(db);
    processor.setContent(content);
    // register is a static call, so the registration is not tied to the broadcaster instance
    // created for the send below.
    GWJobMessageBroadcaster.register(JobMessageType.ESRI_ID_SYNC, processor);

    // Unique suffixes keep this user and item apart from rows of other runs on the same database.
    String username = "forgotten" + GWUtil.getUniqueId();
    db.createUser(new GWUser().setUsername(username).setEmail("forgotten@example.com").setUserType(GWUserType.both)
        .setAccess(GWUserAccess.Public));
    // The item is public and protected, and the test expects it to be deleted anyway once its
    // owner is forgotten.
    GWItem item = new GWItem().setId("item" + GWUtil.getUniqueId()).setItem("notes.txt").setItemType(GWItemType.file)
        .setOwner(username).setAccess(GWItemAccess.Public).setProtected(true);
    db.createItem(item);

    JSONObject body = new JSONObject();
    body.put("syncType", "update_user");
    body.put("username", username);
    body.put("provider", "FORGOTTEN");
    new GWJobMessageBroadcaster().broadcastMessage(new SimpleJobMessage(JobMessageType.ESRI_ID_SYNC, body));

    // Up to 100 polls 100 ms apart, about ten seconds; the loop ends early once the provider reads
    // FORGOTTEN, and the assertions below report any failure.
    for (int i = 0; i < 100 && !"FORGOTTEN".equals(db.getUser(username).getProvider()); i++) {
      Thread.sleep(100);
    }
    try {
      GWUser user = db.getUser(username);
      assertNotNull(user);
      assertEquals("FORGOTTEN", user.getProvider());
      assertEquals(GWUserAccess.Private, user.getAccess());
      // A null from getItem means the protected item was removed.
      assertNull(db.getItem(item.getId()));
    } finally {
      // Cleanup runs even when an assertion fails: the rows go first, then the test index is
      // deleted and its client closed.
      db.deleteItem(item.getId());
      db.deleteUser(username);
      usersIndex.getClient().admin().indices().prepareDelete(usersIndex.getName()).get();
      usersIndex.getClient().close();
    }
  }
}
