/*
 * Exercises WebhookManager and GWDatabase together on the webhooks of one account: listing,
 * deactivating and deleting, status records and their cleanup, and lookup by event. Each test
 * registers its webhooks through the helper, acts through the manager or the database, and deletes
 * what it made.
 */
package com.esri.gw.webhooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.data.GWPagedResults;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.util.GWUtil;
import com.esri.testsupport.TestDatabase;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Webhooks of an account through WebhookManager on the PostgreSQL GWDatabase (gw.test.db.*,
 * default jdbc:postgresql://localhost:5432/gwdb, gw/gw). WebhookManager.createWebhook validates the url and the
 * events against hidden strings, so the registry is written through the database as createWebhook writes it.
 */
class WebhookManagerTest {

  private GWDatabase db;
  private WebhookManager manager;
  /**
   * A fresh id for each test instance. JUnit makes a new instance for each test method, so the
   * tests never see each other's webhooks.
   */
  private final String account = GWUtil.getUniqueId();

  @BeforeEach
  void setUp() {
    db = new GWDatabaseImpl(TestDatabase.dataSource());
    manager = new WebhookManager();
    manager.setDatabase(db);
  }

  /**
   * Writes one registry row for the account and then one event row per uri, getting or creating
   * each event first. The returned Webhook holds only the registry.
   */
  private Webhook register(String name, String... uris) {
    WebhookRegistry registry = db.addWebhookRegistry(account, name, "https://hooks.example/" + name, "secret", true,
        new WebhookConfig(), "admin", null, "admin");
    Webhook webhook = new Webhook().setWebhookRegistry(registry);
    for (String uri : uris) {
      db.addWebhook(registry, manager.getOrCreateWebhookEvent(uri), webhook);
    }
    return webhook;
  }

  @Test
  void webhookIsListedDeactivatedAndDeletedWithinItsAccount() {
    Webhook webhook = register("first", "/items", "/groups");
    String id = webhook.getWebhookRegistry().getWebhookId();

    GWPagedResults<Webhook> page = manager.getWebhooksForAccount(account, false, 1, 10, "name", true);
    assertEquals(1, page.getTotal());
    // The events come back sorted, /groups before /items, though they were registered the other
    // way round.
    assertEquals(Arrays.asList("/groups", "/items"), page.getResults().get(0).getWebhookEventsUriList());
    assertEquals(account, manager.getWebhookSettingsForAccount(account).getAccountId());

    assertTrue(manager.activateOrDeactivateWebhook(webhook, false, account, "admin"));
    assertFalse(manager.getWebhook(id).getWebhookRegistry().isActive());
    assertTrue(manager.getAccountIdsForAllWebhooks().contains(account));

    // Deleting under another account id fails and leaves the webhook in place, and the next line
    // deletes it.
    assertFalse(manager.deleteWebhook("another" + account, webhook));
    assertTrue(manager.deleteWebhook(account, webhook));
    assertNull(manager.getWebhook(id));
  }

  @Test
  void reactivationClearsTheStatusesAndCleanupKeepsRecentFailures() {
    Webhook webhook = register("statuses", "/items");
    String id = webhook.getWebhookRegistry().getWebhookId();
    // Three days ago: 3 * 86400000 ms = 259200000 ms before now.
    Date old = new Date(System.currentTimeMillis() - 3 * 86400000L);
    manager.addWebhookStatus(id, true, old, "200", "{}", "ok");
    manager.addWebhookStatus(id, false, old, "500", "{}", "failed");
    manager.addWebhookStatus(id, false, new Date(), "500", "{}", "failed");

    // The cutoff is one day ago. With true, the old success goes and the old failure stays,
    // leaving 2. With false, the old failure goes too, leaving only the recent failure.
    assertTrue(manager.cleanupWebhookStatuses(LocalDateTime.now().minusDays(1), true));
    assertEquals(2, manager.getWebhookStatuses(id, 1, 10, "created", false).getTotal());
    assertTrue(manager.cleanupWebhookStatuses(LocalDateTime.now().minusDays(1), false));
    List<WebhookStatus> left = manager.getWebhookStatuses(id);
    assertEquals(1, left.size());
    assertFalse(left.get(0).isSuccess());
    assertEquals(1, db.getNumberOfWebhookNotificationFailures(id, 1));

    // Deactivating keeps the status list as it is.
    assertTrue(manager.activateOrDeactivateWebhook(webhook, false, account, "admin"));
    assertEquals(1, manager.getWebhookStatuses(id).size());
    webhook.getWebhookRegistry().setActive(false);
    // With the in-memory registry also marked inactive, activating clears every status of the
    // webhook.
    assertTrue(manager.activateOrDeactivateWebhook(webhook, true, account, "admin"));
    assertTrue(manager.getWebhookStatuses(id).isEmpty());
    manager.deleteWebhook(account, webhook);
  }

  @Test
  void onlyActiveWebhooksOfTheAccountListeningToAnEventAreFound() {
    Webhook items = register("items", "/items");
    Webhook groups = register("groups", "/groups");
    Webhook inactive = register("inactive", "/items");
    // Deactivated in the database directly, not through the manager.
    db.activateOrDeactivateWebhook(inactive.getWebhookRegistry().getWebhookId(), false);

    // The database lookup returns only the active webhook that listens to /items. The empty event
    // name adds nothing, and the /groups webhook is not listed.
    List<Webhook> found = db.getWebhooksForEventForAccount(account, Arrays.asList("", "/items"));
    assertEquals(1, found.size());
    assertEquals("items", found.get(0).getWebhookRegistry().getName());
    // The cache lookup is expected to give 2 for /items, the inactive registry included.
    assertEquals(2, manager.getWebhookRegistryFromCacheForEventsForAccount(account, Arrays.asList("/items")).size());
    assertNotNull(manager.getWebhook(groups.getWebhookRegistry().getWebhookId()));
    for (Webhook webhook : Arrays.asList(items, groups, inactive)) {
      manager.deleteWebhook(account, webhook);
    }
  }
}
