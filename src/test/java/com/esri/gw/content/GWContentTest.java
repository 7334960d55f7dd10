/*
 * Shares a private item with two groups through GWContent and reads the result back from the
 * PostgreSQL GWDatabase. The checks are the item's group list and whether a member of only one of
 * the groups can reach it. Unsharing from that group must drop it from the list and cut the member
 * off, while the other group keeps the share. Every row carries one unique id, so runs on a shared
 * database stay apart.
 */
package com.esri.gw.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.util.GWUtil;
import com.esri.testsupport.TestDatabase;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.jupiter.api.Test;

/**
 * Sharing an item with groups through GWContent, joined to the PostgreSQL GWDatabase as sharing-context.xml joins
 * them (gw.test.db.*, default jdbc:postgresql://localhost:5432/gwdb, gw/gw).
 */
class GWContentTest {

  @Test
  void sharedItemIsSeenByGroupMembersUntilUnshared() {
    GWDatabase db = new GWDatabaseImpl(TestDatabase.dataSource());
    GWContent content = new GWContent();
    content.setDatabase(db);

    String id = GWUtil.getUniqueId();
    db.createAccount(new GWAccount().setId(id).setName("Org").setUrlKey("content" + id), null);
    // The owner is an account admin and the member a plain account user, both in the same account.
    db.createUser(new GWUser().setUsername("owner" + id).setEmail("owner@example.com")
        .setRole(GWUserRole.account_admin).setAccountId(id));
    db.createUser(new GWUser().setUsername("member" + id).setEmail("member@example.com")
        .setRole(GWUserRole.account_user).setAccountId(id));
    // The item starts private, so the member can reach it only through a group share.
    GWItem item = new GWItem().setId("item" + id).setItem("roads.csv").setItemType(GWItemType.file).setOwner("owner" + id)
        .setAccess(GWItemAccess.Private).setAccountId(id);
    db.createItem(item);
    for (String group : Arrays.asList("a" + id, "b" + id)) {
      db.createGroup(new GWGroup().setGroupId(group).setTitle(group).setOwner("owner" + id).setAccess(GWGroupAccess.Private)
          .setAccountId(id));
    }
    // Only group a gets the member; group b has none, so the member's access rests on a alone.
    db.addGroupUsers("a" + id, Collections.emptyList(), Collections.singletonList("member" + id));

    // Both groups are shared in one call; the group ids are compared as sets because the stored
    // order is not checked.
    content.shareItem(item, "owner" + id, Arrays.asList("a" + id, "b" + id), false, false);
    assertEquals(new HashSet<>(Arrays.asList("a" + id, "b" + id)), new HashSet<>(db.getItemGroupsIds(item.getId())));
    assertTrue(db.isItemAccessible("member" + id, item.getId()));

    // Unsharing from a alone leaves b, and the member, who is only in a, loses access even though
    // the item is still shared.
    content.unshareItem(item, "owner" + id, Collections.singletonList("a" + id));
    assertEquals(Collections.singletonList("b" + id), db.getItemGroupsIds(item.getId()));
    assertFalse(db.isItemAccessible("member" + id, item.getId()));

    // Cleanup runs in dependency order: the item, then the groups, then the users, then the
    // account that holds them.
    db.deleteItem(item.getId());
    db.deleteGroup("a" + id);
    db.deleteGroup("b" + id);
    db.deleteUser("owner" + id);
    db.deleteUser("member" + id);
    db.deleteAccount(id);
  }
}
