/*
 * Builds three search wrappers, each on its own freshly named index, over a GWDatabase stub made
 * as a dynamic proxy, so indexing reads users, groups and memberships from fixed answers. Each
 * index client is recorded so that all indexes are deleted and all clients closed after the tests.
 * Each test adds records, searches, deletes and searches again.
 */
package com.esri.gw.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.gw.config.IndexType;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.elasticsearch.ElasticSearchClient;
import com.esri.gw.index.elasticsearch.ElasticSearchSecurity;
import com.esri.gw.index.elasticsearch.ElasticSearchUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.util.Version;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user, group and membership indexes as GWCommunity keeps them (addUser, addGroup,
 * deleteUser, deleteGroup) and searches them. Needs the index server (see ElasticSearchClientTest).
 */
class GWCommunitySearchTest {

  /**
   * Filled by proxy so that dropIndexes can delete every index created here.
   */
  static final List<ElasticSearchClient> clients = new ArrayList<ElasticSearchClient>();
  static GWUserSearch users;
  static GWGroupSearch groups;
  static GWRelationSearch relations;

  @BeforeAll
  static void connect() throws Exception {
    // The stub answers getUser, getGroup and getGroupUsers; every other call returns null.
    GWDatabase db = (GWDatabase) Proxy.newProxyInstance(GWDatabase.class.getClassLoader(),
        new Class<?>[] { GWDatabase.class }, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getUser":
              GWUser u = new GWUser();
              u.setUsername((String) args[0]);
              // Each full name ends in Shore, so a search for shore matches every added user.
              u.setFullName(args[0] + " Shore");
              return u;
            case "getGroup":
              GWGroup g = new GWGroup();
              g.setGroupId((String) args[0]);
              // g1 is titled Water quality; any other id gets Road works.
              g.setTitle(args[0].equals("g1") ? "Water quality" : "Road works");
              return g;
            case "getGroupUsers": // admins, then the other members
              // In g1, ann is the admin and ben and cy are members. Any other group has cy as its
              // only admin, so cy belongs to both g1 and g2.
              return args[0].equals("g1") ? new String[][] { { "ann" }, { "ben", "cy" } }
                  : new String[][] { { "cy" }, {} };
            default:
              return null;
          }
        });
    ElasticSearchUtil util = new ElasticSearchUtil(Version.LATEST, "", null, new ElasticSearchSecurity());
    users = new GWUserSearch(proxy(IndexType.USERS, util), db);
    groups = new GWGroupSearch(proxy(IndexType.GROUPS, util), db);
    // Relations use the GROUPS index type but still get an index of their own, because proxy
    // creates a new client for each call.
    relations = new GWRelationSearch(proxy(IndexType.GROUPS, util), db);
  }

  static GwRemoteIndexProxy proxy(IndexType type, ElasticSearchUtil util) throws Exception {
    // The nanoTime suffix gives each client a separate index. The transport address comes from the
    // es.transport property and defaults to localhost:9300.
    ElasticSearchClient client = new ElasticSearchClient("gwcommunitytest" + System.nanoTime(), type,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch", util);
    clients.add(client);
    // The same client fills both constructor roles.
    return new GwRemoteIndexProxy(client, client);
  }

  @AfterAll
  static void dropIndexes() {
    for (ElasticSearchClient client : clients) {
      client.getClient().admin().indices().prepareDelete(client.getName()).get();
      client.getClient().close();
    }
  }

  @Test
  void usersAreFoundUntilDeleted() {
    users.addUser("ann");
    users.addUser("ben");
    // Only ann matches her own name, while both users match shore through their full names.
    assertEquals(1, users.search("ann", 1, 10, null, null, null, false).getTotal());
    assertEquals(2, users.search("shore", 1, 10, null, null, null, false).getTotal());
    users.deleteUser("ann");
    assertEquals(List.of("ben"), users.search("shore", 1, 10, null, null, null, false).getResults().stream()
        .map(GWUser::getUsername).toList());
  }

  @Test
  void groupsAreFoundUntilDeleted() {
    groups.addGroup("g1");
    groups.addGroup("g2");
    assertEquals("g1", groups.search("water", 1, 10, null, null, null, false).getResults().get(0).getGroupId());
    groups.deleteGroup("g1");
    // g2's title does not contain water, so once g1 is deleted the total is 0.
    assertEquals(0, groups.search("water", 1, 10, null, null, null, false).getTotal());
  }

  @Test
  void everyAdminAndMemberBelongsToTheGroup() {
    relations.addGroup("g1");
    relations.addGroup("g2");
    assertEquals(List.of("g1"), relations.getUserGroups("ann"));
    assertEquals(List.of("g1"), relations.getUserGroups("ben"));
    // Copied and sorted, because cy's groups can come back in any order.
    List<String> cy = new ArrayList<String>(relations.getUserGroups("cy"));
    cy.sort(null);
    assertEquals(List.of("g1", "g2"), cy);
    relations.deleteGroup("g1");
    // Deleting g1 removes its memberships too, which leaves cy only in g2.
    assertEquals(List.of("g2"), relations.getUserGroups("cy"));
  }
}
